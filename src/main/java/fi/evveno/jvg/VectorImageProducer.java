package fi.evveno.jvg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Drawing that can be replayed onto a Graphics or into an Image.
 */
public abstract class VectorImageProducer 
{
	public abstract int getWidth();
	public abstract int getHeight();
	public void playIt(Graphics g){ playIt(g, null); }
	public abstract void playIt(Graphics g, Component caller);
	/**
	 * Image.getGraphics works only for off-screen images. The Graphics made here is disposed of
	 * once the image is played.
	 */
	public void playIt(Image img, Component caller){ Graphics g = img.getGraphics(); playIt(g, caller); g.dispose(); }
	public abstract int checkImage();
}
