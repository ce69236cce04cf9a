/*
 * Reads the PNG named by the first argument with PNGReader, then draws it on a white field, adding
 * a red frame, a blue disc and a caption, into a RecorderGraphics that records each call. The
 * recording is written as a .jvg file next to the PNG and read back into a new GraphicsRecording,
 * and that copy is the one replayed. ImageShowBean is given the copy as its producer and serves as
 * the image observer. The replay goes into an RGB image, which ImageSaverObject writes as a JPEG.
 * When a display is present, the same bean shows the recording in a window.
 */
import fi.evveno.gui.ImageShowBean;
import fi.evveno.jis.ImageSaverObject;
import fi.evveno.jvg.GraphicsRecording;
import fi.evveno.jvg.PNGReader;
import fi.evveno.jvg.RecorderGraphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Draws a PNG, a few shapes and a line of text into a recording, saves it as a .jvg file, reads
 * it back and saves its replay as a .jpg beside the PNG; under a display it shows the recording.
 */
public class JVGExample
{
  public static void main(String[] args) throws Exception
  {
    PNGReader png = new PNGReader();
    png.setImageFile(args[0]);
    Image picture = png.getImage();
    // getImage gives null for a file PNGReader cannot decode, such as one without the PNG
    // signature, so the program stops with status 1 before drawing anything.
    if (picture == null) {
      System.err.println("Not a PNG file that PNGReader reads: " + args[0]);
      System.exit(1);
    }
    // The margins fit the drawing below: 20 pixels on each side of the picture and 50 extra at the
    // bottom for the disc and text. For example, a 100x80 PNG gives a 140x150 drawing.
    int width = png.getWidth() + 40;
    int height = png.getHeight() + 70;

    RecorderGraphics g = new RecorderGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, width, height);
    g.drawImage(picture, 20, 20, null);
    g.setColor(Color.red);
    // drawRect spans x to x+w, so the frame runs from 10 to width-11 across and from 10 to
    // height-41 down. For 140x150 that is 10..129 by 10..109, 10 pixels outside the picture's
    // 20..119 by 20..99.
    g.drawRect(10, 10, width - 21, height - 51);
    g.setColor(Color.blue);
    // A 30x30 disc 10 pixels in from the bottom right corner; at 140x150 its box starts at
    // 110,110.
    g.fillOval(width - 40, height - 40, 30, 30);
    g.setFont(new Font("SansSerif", Font.BOLD, 16));
    g.drawString("JVG replay", 10, height - 18);

    // Drops a final ".png" in any letter case: "pics/Cat.PNG" becomes "pics/Cat". A name without
    // that ending is kept whole, so "cat.gif" gives "cat.gif.jvg".
    String base = args[0].replaceFirst("(?i)\\.png$", "");
    File jvg = new File(base + ".jvg");
    g.getRecording().saveToFile(jvg);
    GraphicsRecording recording = new GraphicsRecording();
    recording.readFromFile(jvg);

    ImageShowBean bean = new ImageShowBean();
    bean.setProducer(recording);
    // A new TYPE_INT_RGB image starts black; the recorded white fillRect covers all of it.
    BufferedImage replay = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    recording.playIt(replay, bean);
    ImageSaverObject saver = new ImageSaverObject();
    saver.setImage(replay);
    saver.setFileName(base + ".jpg");
    saver.saveImage();
    System.out.println("Wrote " + jvg + " and " + saver.getFileName());

    // Under a headless environment a Frame cannot be created, so only the files are written.
    if (!GraphicsEnvironment.isHeadless()) {
      Frame frame = new Frame("JVG recording");
      // The bean's getPreferredSize returns the producer's size when both sides are positive; only
      // otherwise does it fall back to this size.
      bean.setPreferredSize(new Dimension(width, height));
      frame.add(bean);
      frame.addWindowListener(new WindowAdapter() {
        // An AWT Frame does not close itself, so closing the window ends the program.
        public void windowClosing(WindowEvent e) { System.exit(0); }
      });
      frame.pack();
      frame.setVisible(true);
    }
  }
}
