/*
 * Wraps an optional target Graphics so that drawing calls are both passed on to that target and
 * appended to a GraphicsRecording, which getRecording hands out. Each recording method first
 * forwards to drawGraphics if it is set. It then clears the shared opVector and adds a
 * GraphicsOperation code, followed by the arguments packed into AWT value objects such as Point,
 * Rectangle, Dimension or Polygon. Finally it passes the vector to the recorder. With no target
 * the class records only, and its query methods fall back to locally kept font and clip values or
 * return null.
 */
package fi.evveno.jvg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

public class RecorderGraphics extends Graphics 
{
	private final boolean OBLIGATORY_REGISTRATION = false;
   private final String DEFAULT_FONT_NAME        = "Times";
   private final int INIT_VECTOR_CAPACITY        = 40;
   private final int DEFAULT_VECTOR_INCREMENT    = 20;
   
   /**
    * Target that calls are forwarded to; null means record only. It is assigned once in the
    * constructor and never replaced, so every null check below sees the same value.
    */
   private Graphics drawGraphics;
   /**
    * Controls whether colour, paint-mode, font, text and image calls reach drawGraphics. It starts
    * true. Geometry, translate and clip calls are passed on whenever drawGraphics is set.
    */
   private boolean doDrawing;
    private Rectangle curClipRect;
    /**
     * Only setClip(Shape) writes this, and getClip returns it when there is no target.
     */
    private Shape curClipShape;
    /**
     * Font that getFont reports when there is no target; setFont updates it even when a target
     * exists.
     */
    private Font curFont;
   /**
    * Scratch vector shared by all recording methods: each clears it and refills it before handing
    * it to the recorder. Its layout is always the operation code first, then that operation's
    * arguments in a fixed order.
    */
   private Vector opVector;
   /**
    * Created once in the constructor and returned by getRecording, so it is the same instance for
    * the whole life of this object.
    */
   private GraphicsRecording recorder;
    
	/**
	 * Prints a fixed greeting and exits; it creates no instance of this class.
	 */
	public static void main(String[] argv)
	{
		System.out.println("Hello world!\n");
	}	
	
    /**
     * Builds a pure recorder: drawing calls are only recorded, and getters that need a real device
     * return null.
     */
    public RecorderGraphics(){ this(null); }
    
	/**
	 * g may be null.
	 */
	public RecorderGraphics(Graphics g)
	{
      drawGraphics = g;
      doDrawing = true;
      recorder = new GraphicsRecording();
      opVector = new Vector();
      // Font.decode on a bare name with no style or size gives a plain 12-point font, so getFont
      // has a value before any setFont call.
      curFont = Font.decode(DEFAULT_FONT_NAME);
	}
	
   /**
    * Returns the live recorder object rather than a new one, so operations recorded after this
    * call reach the same instance.
    */
   public GraphicsRecording getRecording(){ return recorder; }
   
    /**
     * The copy comes from the target, so drawing through it bypasses this recorder and nothing is
     * recorded; without a target the result is null.
     */
    public Graphics create()
    { return (drawGraphics == null ? null : drawGraphics.create());
    }
   
    /**
     * Graphics.create(int, int, int, int) calls create() and then translate and clipRect on the
     * result. Here that result is the target's copy, so none of it is recorded, and with no target
     * the result is null.
     */
    public Graphics create(int x, int y, int width, int height) 
   { return super.create(x, y, width, height); }
   
    /**
     * Recorded as a Point(x, y) that means a shift of the origin rather than a position to draw
     * at.
     */
    public void translate(int x, int y)
    {
       if (drawGraphics != null) drawGraphics.translate(x, y);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.TRANSLATE));
      opVector.addElement(new Point(x, y));
      recorder.addOperation(opVector);
    }
    
    /**
     * No colour is kept locally, so without a target this returns null even after setColor.
     */
    public Color getColor()
    { return (drawGraphics == null ? null : drawGraphics.getColor());
    }
   
    /**
     * The colour is recorded even when doDrawing keeps it from the target.
     */
    public void setColor(Color c) 
    {
       if (drawGraphics != null && doDrawing) drawGraphics.setColor(c);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.SET_COLOR));
      opVector.addElement(c);
      recorder.addOperation(opVector);
    }
    
    /**
     * The vector holds only the operation code, since paint mode takes no arguments.
     */
    public void setPaintMode()
    {
       if (drawGraphics != null && doDrawing) drawGraphics.setPaintMode();
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.SET_PAINT_MODE));
      recorder.addOperation(opVector);
    }
   
    /**
     * The XOR colour is stored after the code, in the same slot setColor uses.
     */
    public void setXORMode(Color xorColor)
    {
       if (drawGraphics != null && doDrawing) drawGraphics.setXORMode(xorColor);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.SET_XOR_MODE));
      opVector.addElement(xorColor);        
      recorder.addOperation(opVector);
    }
    
    /**
     * Without a target this is the font last set, at first the constructor's default font.
     */
    public Font getFont()
    { return (drawGraphics == null ? curFont : drawGraphics.getFont());
    }
    
    /**
     * curFont is set whether or not the target receives the font, so getFont still reports the
     * last font when there is no target.
     */
    public void setFont(Font font) 
   {
      if (drawGraphics != null && doDrawing) drawGraphics.setFont(font);
      curFont = font;
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.SET_FONT));
      opVector.addElement(font);
      recorder.addOperation(opVector);
   }
	
	/**
	 * Callers that measure text must handle null here when there is no target.
	 */
	public FontMetrics getFontMetrics()
	{	
      return (drawGraphics == null ? null : drawGraphics.getFontMetrics());
	}
    
    public FontMetrics getFontMetrics(Font f)
    { return (drawGraphics == null ? null : drawGraphics.getFontMetrics(f));
    }
   
    /**
     * No clip bounds are kept locally, so this is null without a target.
     */
    public Rectangle getClipBounds()
    { return (drawGraphics == null ? null : drawGraphics.getClipBounds());
    }
    
    /**
     * The target intersects this rectangle with its current clip. Only the rectangle is recorded,
     * so a replay must apply CLIP_RECT and SET_CLIP in the recorded order to end with the same
     * clip.
     */
    public void clipRect(int x, int y, int width, int height)
    {
       if (drawGraphics != null) drawGraphics.clipRect(x, y, width, height);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.CLIP_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);
   }
   
    /**
     * Replaces the clip rather than narrowing it; the distinct SET_CLIP code lets a replay tell it
     * from CLIP_RECT.
     */
    public void setClip(int x, int y, int width, int height)
    {
       if (drawGraphics != null) drawGraphics.setClip(x, y, width, height);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.SET_CLIP));
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);
   }
   
    /**
     * Without a target this is the shape last given to setClip(Shape), or null.
     */
    public Shape getClip()
    { return (drawGraphics == null ? curClipShape : drawGraphics.getClip());
    }
   
    public void setClip(Shape clip)
    { 
      curClipShape = clip;
      if (drawGraphics != null) drawGraphics.setClip(clip);
   }
    
	/**
	 * The source area goes in as a Rectangle and the offset as a Point. For example, copyArea(0,
	 * 0, 50, 20, 10, 5) records Rectangle(0, 0, 50, 20) and then Point(10, 5).
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
      if (drawGraphics != null) drawGraphics.copyArea(x, y, width, height, dx, dy);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.COPY_AREA));
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(new Point(dx, dy));
      recorder.addOperation(opVector);
	}  

    /**
     * Start point first, end point second; a replay reads them in that order.
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    { 
      if (drawGraphics != null) drawGraphics.drawLine(x1, y1, x2, y2);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_LINE));
      opVector.addElement(new Point(x1, y1));
      opVector.addElement(new Point(x2, y2));
      recorder.addOperation(opVector);
   }

	/**
	 * Geometry calls like this one ignore doDrawing and reach the target whenever it is set.
	 */
	public void fillRect(int x, int y, int width, int height)
	{
      if (drawGraphics != null) drawGraphics.fillRect(x, y, width, height);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.FILL_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);
	}

	public void drawRect(int x, int y, int width, int height)
	{
      if (drawGraphics != null) drawGraphics.drawRect(x, y, width, height);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);
   }

	/**
	 * Recorded like fillRect but under CLEAR_RECT, so a replay can fill with the background
	 * instead of the current colour.
	 */
	public void clearRect(int x, int y, int width, int height) 
	{
      if (drawGraphics != null) drawGraphics.clearRect(x, y, width, height);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.CLEAR_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);
	}

	/**
	 * The arc sizes travel as a Dimension after the bounding Rectangle; fillRoundRect uses the
	 * same layout.
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
      if (drawGraphics != null) drawGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_ROUND_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(new Dimension(arcWidth, arcHeight));
      recorder.addOperation(opVector);
	}
	
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
      if (drawGraphics != null) drawGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	  // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.FILL_ROUND_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(new Dimension(arcWidth, arcHeight));
      recorder.addOperation(opVector);
	}
	
	/**
	 * The raised flag is boxed as a Boolean, the third element after the code and bounds;
	 * fill3DRect uses the same layout.
	 */
	public void draw3DRect(int x, int y, int width, int height, boolean raised)
	{
      if (drawGraphics != null) drawGraphics.draw3DRect(x, y, width, height, raised);
	  // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_3D_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(new Boolean(raised));
      recorder.addOperation(opVector);
	}	
    
	public void fill3DRect(int x, int y, int width, int height, boolean raised)
	{
      if (drawGraphics != null) drawGraphics.fill3DRect(x, y, width, height, raised);
	  // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.FILL_3D_RECT));
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(new Boolean(raised));
      recorder.addOperation(opVector);
}

   /**
    * The oval is stored as its bounding Rectangle, as in fillOval.
    */
   public void drawOval(int x, int y, int width, int height)
   {
      if (drawGraphics != null) drawGraphics.drawOval(x, y, width, height);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_OVAL));
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);
   }
    
   public void fillOval(int x, int y, int width, int height)
   {
      if (drawGraphics != null) drawGraphics.fillOval(x, y, width, height);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.FILL_OVAL));
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);
   }
    
   /**
    * The Point serves only as a pair: its x holds startAngle and its y holds arcAngle, both in
    * degrees. For example, Point(0, 90) is a quarter arc starting at three o'clock and running
    * counter-clockwise.
    */
   public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
   {
      if (drawGraphics != null) drawGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_ARC));
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(new Point(startAngle, arcAngle));
      recorder.addOperation(opVector);
   }

   /**
    * Same layout as drawArc, under FILL_ARC.
    */
   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
   {
      if (drawGraphics != null) drawGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.FILL_ARC));
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(new Point(startAngle, arcAngle));
      recorder.addOperation(opVector);
   }

    public void drawPolyline(int xPoints[], int yPoints[],int nPoints)
   {
      if (drawGraphics != null) drawGraphics.drawPolyline(xPoints, yPoints, nPoints);
      // Register operation:
      opVector.removeAllElements();
      // DRAW_POLYLINE keeps an open polyline apart from a closed DRAW_POLYGON, though both are
      // stored as a Polygon.
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_POLYLINE));
      opVector.addElement(new Polygon(xPoints, yPoints, nPoints));
      recorder.addOperation(opVector);
   }
      
	/**
	 * The Polygon constructor copies the first nPoints coordinates, so later edits to the caller's
	 * arrays do not change this entry. A negative nPoints or arrays shorter than nPoints throw
	 * here, after the target has already drawn.
	 */
	public void drawPolygon(int xPoints[], int yPoints[], int nPoints)
	{
      if (drawGraphics != null) drawGraphics.drawPolygon(xPoints, yPoints, nPoints);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_POLYGON));
      opVector.addElement(new Polygon(xPoints, yPoints, nPoints));
      recorder.addOperation(opVector);
	}

	/**
	 * The caller's own Polygon object is placed in the vector, unlike the array overload, which
	 * builds a new one.
	 */
	public void drawPolygon(Polygon p)
	{
      if (drawGraphics != null) drawGraphics.drawPolygon(p);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_POLYGON));
      opVector.addElement(p);
      recorder.addOperation(opVector);
   }
   
   public void fillPolygon(int xPoints[], int yPoints[], int nPoints)
   {
       if (drawGraphics != null) drawGraphics.fillPolygon(xPoints, yPoints, nPoints);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.FILL_POLYGON));
      opVector.addElement(new Polygon(xPoints, yPoints, nPoints));
      recorder.addOperation(opVector);
   }
   
   /**
    * As with drawPolygon(Polygon), the caller's object goes into the vector as it is.
    */
   public void fillPolygon(Polygon p)
   {
      if (drawGraphics != null) drawGraphics.fillPolygon(p);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.FILL_POLYGON));
      opVector.addElement(p);
      recorder.addOperation(opVector);
   }
   
   /**
    * The string and its baseline Point are recorded even when doDrawing keeps text off the target.
    */
   public void drawString(String str, int x, int y)
   {
      if (drawGraphics != null && doDrawing) drawGraphics.drawString(str, x, y);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_STRING));
      opVector.addElement(str);
      opVector.addElement(new Point(x, y));
      recorder.addOperation(opVector);
   }
   
    public void drawString(AttributedCharacterIterator iterator, int x, int y)
   {
      if (drawGraphics != null && doDrawing) drawGraphics.drawString(iterator, x, y);
   }
   
   public void drawChars(char data[], int offset, int length, int x, int y)
   {
      if (drawGraphics != null && doDrawing) drawGraphics.drawChars(data, offset, length, x, y);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_STRING));
      // Recorded as DRAW_STRING, like drawString: the char range becomes a String, so a replay sees
      // plain text. A bad offset or length throws here, after the target call.
      opVector.addElement(new String(data, offset, length));
      opVector.addElement(new Point(x, y));
      recorder.addOperation(opVector);
   }
   
   /**
    * The byte range is decoded into a String with the platform default charset and recorded as
    * DRAW_STRING text. A bad offset or length throws after the target call.
    */
   public void drawBytes(byte data[], int offset, int length, int x, int y)
   {
       if (drawGraphics != null && doDrawing) drawGraphics.drawBytes(data, offset, length, x, y);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_STRING));
      opVector.addElement(new String(data, offset, length));
      opVector.addElement(new Point(x, y));
      recorder.addOperation(opVector);
   }
   
    // ------------------------------------ Image Methods: -----------------------------------
   
	public boolean drawImage(Image img, int x, int y, ImageObserver observer)
	{
      // Stays true when nothing is forwarded, so without a target, or with doDrawing false, the
      // caller is told the image is complete.
      boolean ret_val = true;
      if (drawGraphics != null && doDrawing) ret_val = drawGraphics.drawImage(img, x, y, observer);
      // Register operation:
      opVector.removeAllElements();
      // The Image reference itself is stored, followed by the top-left Point.
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_AT_POINT));
      opVector.addElement(img);
      opVector.addElement(new Point(x, y));
      recorder.addOperation(opVector);		
		return ret_val;
	}
    
	/**
	 * Position and scaled size go into one Rectangle, so a replay draws the image stretched to
	 * that width and height.
	 */
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
	{
      boolean ret_val = true;
      if (drawGraphics != null && doDrawing) ret_val = drawGraphics.drawImage(img, x, y, width, height, observer);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_IN_RECT));
      opVector.addElement(img);
      opVector.addElement(new Rectangle(x, y, width, height));
      recorder.addOperation(opVector);		
		return ret_val;
	}
	
    /**
     * The background colour comes last, after the image and its Point.
     */
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
	{
      boolean ret_val = true;
     if (drawGraphics != null && doDrawing) ret_val = drawGraphics.drawImage(img, x, y, bgcolor, observer);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_AT_POINT_WITH_BGCOLOR));
      opVector.addElement(img);
      opVector.addElement(new Point(x, y));
      opVector.addElement(bgcolor);
      recorder.addOperation(opVector);		
		return ret_val;
	}

	/**
	 * Same layout as the sized form, with the background colour appended as the fourth element.
	 */
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
	{
      boolean ret_val = true;
      if (drawGraphics != null && doDrawing) ret_val = drawGraphics.drawImage(img, x, y, width, height, bgcolor, observer);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_IMAGE_IN_RECT_WITH_BGCOLOR));
      opVector.addElement(img);
      opVector.addElement(new Rectangle(x, y, width, height));
      opVector.addElement(bgcolor);
      recorder.addOperation(opVector);		
		return ret_val;
	}
	
	/**
	 * The corner pairs become two Rectangles, source first and destination second, each width and
	 * height taken as a difference. For example, sx1 = 10 and sx2 = 30 give a source width of 20,
	 * and a mirrored pair with sx2 less than sx1 gives a negative width that keeps the flip.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
	{
      boolean ret_val = true;
      if (drawGraphics != null && doDrawing) ret_val = drawGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_SUBIMAGE_IN_RECT));
      opVector.addElement(img);
      opVector.addElement(new Rectangle(sx1, sy1, sx2 - sx1, sy2 - sy1));
      opVector.addElement(new Rectangle(dx1, dy1, dx2 - dx1, dy2 - dy1));
      recorder.addOperation(opVector);		
		return ret_val;
	}
    
   /**
    * Same two-Rectangle layout as the previous overload, with the background colour added last.
    */
   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
   {
      boolean ret_val = true;
      if (drawGraphics != null && doDrawing) ret_val = drawGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
      // Register operation:
      opVector.removeAllElements();
      opVector.addElement(new GraphicsOperation(GraphicsOperation.DRAW_SUBIMAGE_IN_RECT_WITH_BGCOLOR));
      opVector.addElement(img);
      opVector.addElement(new Rectangle(sx1, sy1, sx2 - sx1, sy2 - sy1));
      opVector.addElement(new Rectangle(dx1, dy1, dx2 - dx1, dy2 - dy1));
      opVector.addElement(bgcolor);
      recorder.addOperation(opVector);		
      return ret_val;
   }
   
   // ---------------------------- System Methods: ----------------------------------------
   
   public void dispose()
   {
      // Only the target is disposed; the recording stays reachable through getRecording.
      if (drawGraphics != null) drawGraphics.dispose();
   }

	public void finalize()
	{
      if (drawGraphics != null) drawGraphics.finalize();
      super.finalize();
   }
   
   /**
    * When a target is set, its own toString text is appended.
    */
   public String toString()
   { return (drawGraphics == null ? "RecorderGraphics object" : "RecorderGraphics object using display graphics: " + drawGraphics);
   }
   
    public Rectangle getClipRect()
    {
      return (drawGraphics == null ? curClipRect : drawGraphics.getClipRect());
   }
   
} // end fi.evveno.jvg.RecorderGraphics
