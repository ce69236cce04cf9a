package fi.evveno.jvg;

import fi.evveno.jis.ImageSerializer;
import fi.evveno.jis.ImageSerializerVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The GraphicsRecording class is capable of recording and saving drawing
 * instructions.
 * After instantiation methods to add operations can be invoked.
 * When the image and instructions have been recorded the GraphicsRecording
 * object can be saved with saveToFile method.
 * <p>
 * There is two formats supported when reading: compressed and uncompressed.
 * uncompressed format has following format
 * signature:uncompressed
 * data...
 * and compressed has:
 * signature:compressed
 * compressed data..
 */
public class GraphicsRecording
	extends VectorImageProducer
{
	/**
	 * This identifies proper file.
	 */
	public final static byte IMG_FILE_SIGNATURE[] =
	{ (byte) 'J', (byte) 'V', (byte) 'G', (byte) 'F' };

	/**
	 * The classes that a file is read with: the recording's own, the AWT values of its operations
	 * with those a Font keeps its attributes in, and the JDK's numbers, dates and vectors; no
	 * other class is read.
	 */
	private final static String RECORDING_CLASSES = "fi.evveno.**;java.awt.**;java.lang.*;"
		+ "java.text.AttributedCharacterIterator$Attribute;java.util.Date;java.util.Hashtable;"
		+ "java.util.Map$Entry;java.util.Vector;!*";

	/** No compression. */
	public final static int NO_COMPRESSION = 0;
	/** GZIP compression. */
	public final static int GZIP_COMPRESSION = 1;

	/** Size of default recording vector */
	private final int DEF_REC_VECT_SIZE = 128;
	/** size of default image vector */
	private final int DEF_IMAGE_VECT_SIZE = 24;
	

	/* The Objects that will be recorded. Image objects are not stored
	 * directly; they are replaced by Integer objects that are references
	 * to stored images in imageVector.
	 */

	/**
	 * This vector stores all operations that have been done.
	 * Each GraphicsOperation is followed by its argument objects.
	 * The vector may contain following types:
	 * Integer, Rectangle, Point, Dimension and GraphicsOperation etc.
	 */
	private Vector recordingVector = new Vector(DEF_REC_VECT_SIZE);

	/**
	 * This vector stores the serialized images.
	 */
	private ImageSerializerVector imageVector;

	/** Header found while playing the image */
	private JVGHeader header;

	/** debugging variable */
	private boolean verbose;



	public GraphicsRecording()
	{
		// initialize default values
		recordingVector.addElement( new Version1JVGHeader() );
		recordingVector.addElement( new EvvenoJVGIdentifier() );

		imageVector = new ImageSerializerVector( DEF_IMAGE_VECT_SIZE );

		verbose = false;
	}


	/**
	 * Gets whether this graphics recording is verbose for debugging
	 * purposes.
	 */
	public boolean isVerbose()
	{
		// When true, playIt prints every operation it replays to System.out.
		return verbose;
	}


	/**
	 * Sets whether this graphics recording should print lots of debug
	 * messages on <code>System.out</code> stream.
	 * The default value is <code>false</code>.
	 * @param isVerbose the desired verbosity value.
	 */
	public void setVerbose( boolean isVerbose )
	{
		verbose = isVerbose;
	}


	/**
	 * Adds operation to graphics recording.
	 * Images are stored in the image vector and recorded by their index.
	 */
	public void addOperation(Object[] opObjects)
	{
		int		image_index;


		for (int i = 0; i < opObjects.length; i++)
		{
			/* store image object in imageVector and change it to Integer
			 * object
			*/
			if (opObjects[i] instanceof Image)
			{
				image_index = getStoredImage((Image) opObjects[i]);
				// The image is replaced by its index in imageVector, and playback reads that index
				// back as the Integer argument. An Integer passed in directly cannot be told apart
				// from an image index.
				recordingVector.addElement( new Integer(image_index) );
			}
			else
			{
				recordingVector.addElement(opObjects[i]);
			}
		}
	}
	
	
	public void addOperation(Vector opObjects)
	{
		int		image_index;


		for (int i = 0; i < opObjects.size(); i++)
		{
			/* store image object in imageVector and change it to Integer
			 * object
			*/
			if (opObjects.elementAt(i) instanceof Image)
			{
				image_index = getStoredImage(
						(Image) opObjects.elementAt(i) );
				recordingVector.addElement( new Integer(image_index) );
			}
			else
			{
				recordingVector.addElement( opObjects.elementAt(i) );
			}
		}
	}


	/**
	 * Array of Image objects that this recording uses. Uses the image vector
	 * of this GraphicsRecording object.
	 * @return array of Image objects
	 */
	public Image[] getImages()
	{
		Image[] images;

		// The array index of each image equals the index recorded for it by addOperation.
		images = new Image[imageVector.size()];
		for (int i = 0; i < imageVector.size(); i++)
		{
			images[i] = ((ImageSerializer) imageVector.elementAt(i)).getImage();
		}
		return images;
	}


	public int getWidth()
	{
		// No size is kept for a recording, so both getWidth and getHeight return -1.
		return -1;
	}


	public int getHeight()
	{
		return -1;
	}


	/**
	 * Draws the image to given Graphics object.
	 *
	 * @param g the graphics object to draw on.
	 * <code>null</code> value is valid and causes only default values
	 * to be used.
	 * @param drawComponent the component for image producers that
	 * need it
	 */
	public void playIt( Graphics g, Component drawComponent)
	{
		/* Default values for some variables */
		Point		pen_position = new Point(0,0);
		Rectangle	cur_rect = new Rectangle();
		String		cur_text = "";
		Font		cur_font = Font.decode("Times");
		Polygon		cur_poly = new Polygon();
		Integer		cur_img_index = new Integer(0);
		Boolean		raised_flag = new Boolean(false);
		Color		fg_color = Color.black;
		Color		xor_color = Color.white;

		Vector		op_objects = new Vector();
		Dimension	corner_size = new Dimension();

		GraphicsOperation	current_op = new GraphicsOperation(GraphicsOperation.NOP);
		int					object_ind = 0;

		/* no recordingVector, can't draw anything */
		if (recordingVector == null) return;

		/* set values of fields */
		object_ind = 0;
		// Objects before the first operation, such as the header and identifier added by the
		// constructor, are skipped. The last JVGHeader among them is kept in header. After this
		// loop object_ind points at an operation or past the end.
		while (	object_ind < recordingVector.size() &&
				!(recordingVector.elementAt(object_ind) instanceof GraphicsOperation) )
		{
			if (recordingVector.elementAt(object_ind) instanceof JVGHeader)
				header = (JVGHeader) recordingVector.elementAt(object_ind);
			object_ind++;
		}

		try
		{
			while (object_ind < recordingVector.size() )
			{
				// Each call returns the index of the next operation, so every later call starts at
				// a GraphicsOperation. If a call does not start at one, the InvalidObjectException
				// ends playback quietly below.
				object_ind = getOpVector(recordingVector, object_ind, op_objects);
				// When g is null, operations are still parsed and printed if verbose is set, but
				// nothing is drawn.
				if (op_objects.size() == 0) return;
				current_op = (GraphicsOperation) op_objects.elementAt(0);
				switch (current_op.getOperation() )
				{
				case GraphicsOperation.CLEAR_RECT:
					Vector v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					if (g != null)
						g.clearRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height);
					if (verbose)
						System.out.println("clearRect: " + cur_rect);
					break;
				case GraphicsOperation.CLIP_RECT:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					if (g != null)
						g.clipRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height);
					if (verbose)
						System.out.println("clipRect: " + cur_rect);
					break;
				case GraphicsOperation.COPY_AREA:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 1) break;
					// The Point carries the dx and dy of the copy.
					Point tmp_point = (Point) v.elementAt(0);
					if (g != null)
						g.copyArea(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height, tmp_point.x, tmp_point.y);
					if (verbose)
						System.out.println("copyArea: " + cur_rect + ", dx, dy: "  +tmp_point);
					break;
				case GraphicsOperation.DRAW_3D_RECT:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					// The raised flag is optional. Without one, the value from the last 3D
					// rectangle is used, and it starts as false.
					v = getObjectsOfType(op_objects, 1, raised_flag.getClass() );
					if (v.size() > 0) raised_flag = (Boolean) v.elementAt(0);
					if (g != null)
						g.draw3DRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height, raised_flag);
					if (verbose)
						System.out.println("draw3DRect: " + cur_rect + ", raised: " + raised_flag.booleanValue() );
					break;
				case GraphicsOperation.DRAW_ARC:
					// Rectangle and Point
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 1) break;
					// The Point carries the start angle in x and the arc angle in y, in degrees.
					tmp_point = (Point) v.elementAt(0);
					if (g != null)
						g.drawArc(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height, tmp_point.x, tmp_point.y);
					if (verbose)
						System.out.println("drawArc: " + cur_rect + ", angles: "  + tmp_point);
					break;
				case GraphicsOperation.DRAW_IMAGE_AT_POINT:
					v = getObjectsOfType(op_objects, 1, cur_img_index.getClass() );
					if (v.size() < 1) break;
					cur_img_index = (Integer) v.elementAt(0);
					int img_index = cur_img_index;
					Image img = 
						( (ImageSerializer) imageVector.elementAt(img_index) ).getImage();
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 1) break;
					tmp_point = (Point) v.elementAt(0);
					// Images are drawn only when both a Graphics and an observer component are
					// given. The state is still read either way.
					if (g != null && drawComponent != null)
						g.drawImage(img, tmp_point.x, tmp_point.y, drawComponent);
					if (verbose)
						System.out.println("drawImageAtOrigin of image: " +img_index + " at: "  + tmp_point);
					break;
				case GraphicsOperation.DRAW_IMAGE_IN_RECT:
					v = getObjectsOfType(op_objects, 1, cur_img_index.getClass() );
					if (v.size() < 1) break;
					cur_img_index = (Integer) v.elementAt(0);
					img_index = cur_img_index;
					img = ( (ImageSerializer) imageVector.elementAt(img_index) ).getImage();
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					Rectangle tmp_rect = (Rectangle) v.elementAt(0);
					if (g != null && drawComponent != null)
						g.drawImage(img, tmp_rect.x, tmp_rect.y, tmp_rect.width, tmp_rect.height, drawComponent);
					if (verbose)
						System.out.println("drawImageInRect of image: " +img_index + " in: "  + tmp_rect);
					break;
				case GraphicsOperation.DRAW_IMAGE_AT_POINT_WITH_BGCOLOR:
					v = getObjectsOfType(op_objects, 1, cur_img_index.getClass() );
					if (v.size() < 1) break;
					cur_img_index = (Integer) v.elementAt(0);
					img_index = cur_img_index;
					img = ( (ImageSerializer) imageVector.elementAt(img_index) ).getImage();
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 1) break;
					tmp_point = (Point) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, fg_color.getClass() );
					if (v.size() < 1) break;
					Color tmp_color = (Color) v.elementAt(0);
					if (g != null && drawComponent != null)
						g.drawImage(img, tmp_point.x, tmp_point.y, tmp_color, drawComponent);
					if (verbose)
						System.out.println("drawImageAtPointWithBGColor of image: " +img_index + " at: "  + tmp_point + ", bgColor:" + tmp_color);
					break;
				case GraphicsOperation.DRAW_IMAGE_IN_RECT_WITH_BGCOLOR:
					v = getObjectsOfType(op_objects, 1, cur_img_index.getClass() );
					if (v.size() < 1) break;
					cur_img_index = (Integer) v.elementAt(0);
					img_index = cur_img_index;
					img = ( (ImageSerializer) imageVector.elementAt(img_index) ).getImage();
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					tmp_rect = (Rectangle) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, fg_color.getClass() );
					if (v.size() < 1) break;
					tmp_color = (Color) v.elementAt(0);
					if (g != null && drawComponent != null)
						g.drawImage(img, tmp_rect.x, tmp_rect.y, tmp_rect.width, tmp_rect.height, tmp_color, drawComponent);
					if (verbose)
						System.out.println("drawImageInRectWithBGColor of image: " +img_index + " in: "  + tmp_rect + ", bgColor:" + tmp_color);
					break;
				case GraphicsOperation.DRAW_SUBIMAGE_IN_RECT:
					v = getObjectsOfType(op_objects, 1, cur_img_index.getClass() );
					if (v.size() < 1) break;
					cur_img_index = (Integer) v.elementAt(0);
					img_index = cur_img_index;
					img = ( (ImageSerializer) imageVector.elementAt(img_index) ).getImage();
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 2) break;
					/* set tmp2_rect as source rectangle and
					   tmp_rect as destination rectangle */
					Rectangle tmp2_rect = (Rectangle) v.elementAt(0);
					tmp_rect = (Rectangle) v.elementAt(1);
					if (g != null && drawComponent != null)
						g.drawImage(img,	tmp_rect.x,
											tmp_rect.y,
											tmp_rect.x + tmp_rect.width,
											tmp_rect.y + tmp_rect.height,
											tmp2_rect.x,
											tmp2_rect.y,
											tmp2_rect.x + tmp2_rect.width,
											tmp2_rect.y + tmp2_rect.height,
											drawComponent);
					if (verbose)
						System.out.println("drawSubimageInRect of image: " +img_index + " src: "  + tmp2_rect + ", dst:" + tmp_rect);
					break;
				case GraphicsOperation.DRAW_SUBIMAGE_IN_RECT_WITH_BGCOLOR:
					v = getObjectsOfType(op_objects, 1, cur_img_index.getClass() );
					if (v.size() < 1) break;
					cur_img_index = (Integer) v.elementAt(0);
					img_index = cur_img_index;
					img = ( (ImageSerializer) imageVector.elementAt(img_index) ).getImage();
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 2) break;
					tmp2_rect = (Rectangle) v.elementAt(0);
					tmp_rect = (Rectangle) v.elementAt(1);
					v = getObjectsOfType(op_objects, 1, fg_color.getClass() );
					if (v.size() < 1) break;
					tmp_color = (Color) v.elementAt(0);
					if (g != null && drawComponent != null)
						g.drawImage(img,	tmp_rect.x,
											tmp_rect.y,
											tmp_rect.x + tmp_rect.width,
											tmp_rect.y + tmp_rect.height,
											tmp2_rect.x,
											tmp2_rect.y,
											tmp2_rect.x + tmp2_rect.width,
											tmp2_rect.y + tmp2_rect.height,
											tmp_color,
											drawComponent);
					if (verbose)
						System.out.println("drawSubimageInRectWithBGColor of image: " +img_index + " src: "  + tmp2_rect + ", dst:" + tmp_rect + ", bgColor:" + tmp_color);
					break;
				case GraphicsOperation.DRAW_LINE:
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 2) break;
					tmp_point = (Point) v.elementAt(0);
					// The pen moves to the end point of the line.
					pen_position = (Point) v.elementAt(1);
					if (g != null)
						g.drawLine(tmp_point.x, tmp_point.y, pen_position.x, pen_position.y);
					if (verbose)
						System.out.println("Line from " + tmp_point + " to " + pen_position);
					break;
				case GraphicsOperation.DRAW_OVAL:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					if (g != null) g.drawOval(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height);
					if (verbose)
						System.out.println("Oval: " + cur_rect);
					break;
				case GraphicsOperation.DRAW_POLYGON:
					v = getObjectsOfType(op_objects, 1, cur_poly.getClass() );
					if (v.size() < 1) break;
					cur_poly = (Polygon) v.elementAt(0);
					if (g != null) g.drawPolygon(cur_poly);
					if (verbose)
						System.out.println("drawPolygon: " + cur_poly);
					break;
				case GraphicsOperation.DRAW_POLYLINE:
					v = getObjectsOfType(op_objects, 1, cur_poly.getClass() );
					if (v.size() < 1) break;
					cur_poly = (Polygon) v.elementAt(0);
					// Only the first npoints entries are drawn, so the point arrays may be longer
					// than that.
					if (g != null) g.drawPolyline(cur_poly.xpoints, cur_poly.ypoints, cur_poly.npoints);
					if (verbose)
						System.out.println("drawPolyline: " + cur_poly);
					break;
				case GraphicsOperation.DRAW_RECT:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					if (g != null) g.drawRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height);
					if (verbose)
						System.out.println("drawRect: " + cur_rect);
					break;
				case GraphicsOperation.DRAW_ROUND_RECT:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					// The Dimension carries the arc width and height of the corners.
					v = getObjectsOfType(op_objects, 1, corner_size.getClass() );
					if (v.size() < 1) break;
					corner_size = (Dimension) v.elementAt(0);
					if (g != null) g.drawRoundRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height, corner_size.width, corner_size.height);
					if (verbose)
						System.out.println("drawRoundRect: " + cur_rect + ", corner arc: " + corner_size);
					break;
				case GraphicsOperation.DRAW_STRING:
					v = getObjectsOfType(op_objects, 1, cur_text.getClass() );
					if (v.size() < 1) break;
					cur_text = (String) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 1) break;
					pen_position = (Point) v.elementAt(0);

					if (g!=null)
						g.drawString(cur_text, pen_position.x, pen_position.y);
					if (verbose)
						System.out.println("drawString: " + cur_text + ", " + pen_position);
					break;
				case GraphicsOperation.FILL_3D_RECT:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, raised_flag.getClass() );
					if (v.size() > 0) raised_flag = (Boolean) v.elementAt(0);
					if (g != null)
						g.fill3DRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height, raised_flag);
					if (verbose)
						System.out.println("fill3DRect: " + cur_rect + ", raised: " + raised_flag.booleanValue() );
					break;
				case GraphicsOperation.FILL_ARC:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 1) break;
					tmp_point = (Point) v.elementAt(0);
					if (g != null)
						g.fillArc(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height, tmp_point.x, tmp_point.y);
					if (verbose)
						System.out.println("fillArc: " + cur_rect + ", angles: "  + tmp_point);
					break;
				case GraphicsOperation.FILL_OVAL:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					if (g != null) g.fillOval(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height);
					if (verbose)
						System.out.println("fillOval: " + cur_rect);
					break;
				case GraphicsOperation.FILL_POLYGON:
					v = getObjectsOfType(op_objects, 1, cur_poly.getClass() );
					if (v.size() < 1) break;
					cur_poly = (Polygon) v.elementAt(0);
					if (g != null) g.fillPolygon(cur_poly);
					if (verbose)
						System.out.println("fillPolygon: " + cur_poly);
					break;
				case GraphicsOperation.FILL_RECT:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					if (g != null) g.fillRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height);
					if (verbose)
						System.out.println("fillRect: " + cur_rect);
					break;
				case GraphicsOperation.FILL_ROUND_RECT:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					v = getObjectsOfType(op_objects, 1, corner_size.getClass() );
					if (v.size() < 1) break;
					corner_size = (Dimension) v.elementAt(0);
					if (g != null) g.fillRoundRect(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height, corner_size.width, corner_size.height);
					if (verbose)
						System.out.println("fillRoundRect: " + cur_rect + ", corner arc: " + corner_size);
					break;
				case GraphicsOperation.SET_CLIP:
					v = getObjectsOfType(op_objects, 1, cur_rect.getClass() );
					if (v.size() < 1) break;
					cur_rect = (Rectangle) v.elementAt(0);
					if (g != null) g.setClip(cur_rect.x, cur_rect.y, cur_rect.width, cur_rect.height);
					if (verbose)
						System.out.println("SetClip: " + cur_rect);
					break;
				case GraphicsOperation.SET_COLOR:
					v = getObjectsOfType(op_objects, 1, fg_color.getClass() );
					if (v.size() < 1) break;
					fg_color = (Color) v.elementAt(0);
					if (g != null) g.setColor(fg_color);
					if (verbose)
						System.out.println("setColor: " + fg_color);
					break;
				case GraphicsOperation.SET_FONT:
					v = getObjectsOfType(op_objects, 1, cur_font.getClass() );
					if (v.size() < 1) break;
					cur_font = (Font) v.elementAt(0);
					if (g != null) g.setFont(cur_font);
					if (verbose)
						System.out.println("setFont: " + cur_font);
					break;
				case GraphicsOperation.SET_PAINT_MODE:
					if (g != null) g.setPaintMode();
					if (verbose)
						System.out.println("setPaintMode");
					break;
				case GraphicsOperation.SET_XOR_MODE:
					v = getObjectsOfType(op_objects, 1, xor_color.getClass() );
					if (v.size() < 1) break;
					xor_color = (Color) v.elementAt(0);
					if (g != null) g.setXORMode(xor_color);
					if (verbose)
						System.out.println("setXORMode: " + xor_color);
					break;
				case GraphicsOperation.TRANSLATE:
					v = getObjectsOfType(op_objects, 1, pen_position.getClass() );
					if (v.size() < 1) break;
					pen_position = (Point) v.elementAt(0);
					// Graphics.translate adds to any earlier translation. pen_position holds only
					// this step's offset.
					if (g != null) g.translate(pen_position.x, pen_position.y);
					if (verbose)
						System.out.println("translate: " + pen_position);
					break;
				default:
					break;
				}
			}
		} catch (InvalidObjectException ioe)
		{
			return;
		}
	}


	public int checkImage() 
	{
		// Everything needed to draw is already in memory, so the recording always reports itself
		// as complete.
		return ImageObserver.ALLBITS;
	}


	/**
	 * readFromFile is synchronized with saveToFile, so a read and a write on the same object never
	 * run at the same time.
	 */
	public synchronized boolean readFromFile(File f)
	{
		ObjectInputStream		objectStream;
		GZIPInputStream			gzstream = null;
		byte					used_compression[];

		try (FileInputStream istream = new FileInputStream(f))
		{
			byte  signature[] = new byte[IMG_FILE_SIGNATURE.length];

			istream.read(signature);
			for (int i = 0; i < IMG_FILE_SIGNATURE.length; i++)
			{
				if (signature[i] != IMG_FILE_SIGNATURE[i])
					throw new IOException("Wrong file signature");
			}

			/* read compression used byte */
			used_compression = new byte[1];
			istream.read(used_compression);

			/* uncompress image */
			switch (used_compression[0])
			{
			case GZIP_COMPRESSION:
				gzstream = new GZIPInputStream(istream);
				objectStream = new ObjectInputStream(gzstream);
				break;
			case NO_COMPRESSION:
			default:
				objectStream = new ObjectInputStream(istream);
				break;
			}

			readObject(objectStream);

			objectStream.close();

			if (gzstream != null)
				gzstream.close();
				
			istream.close();
			return true;
		}
		catch (IOException e)
		{
			// Errors are printed to System.err and reported as false. The recording keeps its
			// earlier content unless both vectors were read.
			System.err.println("IOException: " + e);
			return false;
		}
		catch (ClassNotFoundException e)
		{
			System.err.println("ClassNotFoundException: " + e);
			return false;
		}
	}


	/**
	 * Writes itself GZIP-compressed to the given file.
	 */
	public synchronized boolean saveToFile(File f)
	{
		// The file layout is the four signature bytes, one compression byte that is always
		// GZIP_COMPRESSION here, and then a GZIP stream holding the image vector followed by the
		// recording vector.
		byte		compression_byte[] = new byte[1];

		try (FileOutputStream	ostream = new FileOutputStream(f))
		{

			// write file signature
			ostream.write(IMG_FILE_SIGNATURE);

			compression_byte[0] = GZIP_COMPRESSION;

			ostream.write(compression_byte);

			GZIPOutputStream gzstream = new GZIPOutputStream(ostream);

			ObjectOutputStream	p = new ObjectOutputStream(gzstream);

			writeObject(p);

			p.flush();
			// Closing the object stream also finishes the GZIP trailer. A file left without it
			// cannot be read back. The try block closes ostream once more, which has no further
			// effect.
			p.close();
			gzstream.close();
			ostream.close();
			return true;
		}
		catch (IOException e)
		{
			// A failed save returns false without printing anything, unlike readFromFile.
			return false;
		}
	}


	private void writeObject(ObjectOutputStream out)
	throws IOException
	{
		/* write the images first */
		out.writeObject(imageVector);
		// The order must match readObject, with images first and operations second.
		out.writeObject(recordingVector);
	}


	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
	{
		// The filter has to be set before the first readObject call on this stream, or the stream
		// refuses it. Every class reached while reading either of the two vectors is checked
		// against RECORDING_CLASSES, and any class it does not list is rejected.
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(RECORDING_CLASSES));
		/* read the images first; they are kept only once the operations are read too */
		ImageSerializerVector images = (ImageSerializerVector) in.readObject();
		recordingVector = (Vector) in.readObject();
		imageVector = images;
	}
	

	/**
	 *
	 * Gets one operation and arguments for that operation.<br>
	 * Format of vector is (GraphicsOperation, objects modified
	 * by graphics operation).<br>
	 * E.g. a set color operation needs Color object to work so
	 * right format is (GraphicsOperation, Color, ... ).<br>
	 * Throws InvalidObjectException if start point isn't at a
	 * GraphicsOperation.
	 *
	 * @return object_ind		location of next GraphicsOperation in Vector given
	 *							as parameter
	 */
	private int getOpVector(Vector opVector, int opObjectIndex, Vector opObjects)
	throws InvalidObjectException
	{
		/* don't leave garbage */
		opObjects.removeAllElements();

		// A start index that does not hold a GraphicsOperation is an error. Everything up to the
		// next operation, or to the end, is gathered as arguments without checking.
		if ((opVector.elementAt(opObjectIndex) instanceof GraphicsOperation) == false)
		{
			throw new InvalidObjectException("Not valid GraphicsOperation object");
		}

		opObjects.addElement(opVector.elementAt(opObjectIndex) );
		opObjectIndex++;

		while (	opObjectIndex < opVector.size() &&
				!(opVector.elementAt(opObjectIndex) instanceof GraphicsOperation) )
		{
			// put other objects in vector.. they can be invalid..
			opObjects.addElement(opVector.elementAt(opObjectIndex) );
			opObjectIndex++;

		}

		return opObjectIndex;
	}


	/**
	 * Searches objects in object vector for some objects of some class.
	 * @param objects object vector
	 * @param startIndex index to objects vector where it will be looped from
	 * @param searchClass class of objects that will be searched
	 * @return Vector containing objects of requested classes
	 */
	private Vector getObjectsOfType(Vector objects, int startIndex, Class searchClass)
	throws InvalidObjectException
	{
		Vector objs = new Vector();

		// startIndex 1 skips the GraphicsOperation at the head of the operation vector.
		for (int i = startIndex; i < objects.size(); i++)
		{
			// Only an exact class match counts, so a subclass of Rectangle, Color, Font or Point
			// is never picked up as an argument. Matches keep their order in the operation, which
			// gives the first and second Point of a line or the first and second Rectangle of a
			// subimage.
			if (objects.elementAt(i).getClass() == searchClass)
				objs.addElement(objects.elementAt(i));
		}
		return objs;
	}


	private	int getStoredImage(Image img)
	{
		int		i;

		// Images are matched by identity, not by content. Adding the same Image object twice
		// yields index 0 both times, while an equal but separate Image object gets a new entry.
		for (i = 0; i < imageVector.size(); i++)
		{
			if (img == ((ImageSerializer) imageVector.elementAt(i)).getImage() )
				return i;
		}

		/* image wasn't in the vector, make new */
		imageVector.addElement( new ImageSerializer(img) );
		// The new image is appended, so its index is the last one.
		return imageVector.size() - 1;
	}
}
