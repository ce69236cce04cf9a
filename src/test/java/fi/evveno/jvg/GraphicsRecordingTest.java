/*
 * Tests RecorderGraphics and GraphicsRecording together. A drawing saved to a .jvg file and read
 * back replays to the expected pixels. Files that are not recordings are refused. A
 * RecorderGraphics made with a target draws into it while recording. clipRect narrows the clip on
 * replay, and getFont answers without a target.
 */
package fi.evveno.jvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fi.evveno.jis.ImageSerializerVector;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphicsRecordingTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static BufferedImage filled(int width, int height, Color color)
	{
		// ARGB, so the filled image carries the colour's own alpha.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		return img;
	}

	static int rgb(BufferedImage img, int x, int y)
	{
		return img.getRGB(x, y) & 0xffffff;
	}

	/** Plays the recording into a new 40x40 image, with a Component as observer. */
	static BufferedImage replay(GraphicsRecording recording)
	{
		// Starts black, so pixels the replay does not touch read 0.
		BufferedImage out = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		recording.playIt(out, new Canvas());
		return out;
	}

	private GraphicsRecording saveAndReadBack(RecorderGraphics g) throws Exception
	{
		File file = tmp.newFile("drawing.jvg");
		assertTrue(g.getRecording().saveToFile(file));
		GraphicsRecording back = new GraphicsRecording();
		assertTrue(back.readFromFile(file));
		return back;
	}

	@Test
	public void drawingIsRecordedSavedReadBackAndReplayed() throws Exception
	{
		RecorderGraphics g = new RecorderGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 10, 10);
		g.setColor(Color.green);
		g.drawLine(0, 20, 39, 20);
		g.setFont(new Font("SansSerif", Font.BOLD, 14));
		g.drawString("WW", 2, 38);
		g.drawImage(filled(4, 4, Color.blue), 30, 0, null);

		// Expected pixels: 5,5 is in the red 0..9 square, 25,20 is on the green line, and 33,3 is
		// in the blue image at 30..33. 35,8 is touched by nothing.
		BufferedImage out = replay(saveAndReadBack(g));
		assertEquals(0xff0000, rgb(out, 5, 5));
		assertEquals(0x00ff00, rgb(out, 25, 20));
		assertEquals(0x0000ff, rgb(out, 33, 3));
		assertEquals(0, rgb(out, 35, 8));
		// Glyph shapes depend on the platform's fonts, so the text is judged by a count of green
		// pixels below the line at rows 26..39.
		int text = 0;
		for (int x = 0; x < 40; x++)
			for (int y = 26; y < 40; y++)
				if (rgb(out, x, y) == 0x00ff00) text++;
		assertTrue("text pixels: " + text, text > 20);
	}

	@Test
	public void aFileThatIsNotJVGIsNotRead() throws Exception
	{
		File file = tmp.newFile("other.jvg");
		// Bytes without the JVG signature.
		Files.write(file.toPath(), "JPEG and no JVG".getBytes("US-ASCII"));
		assertFalse(new GraphicsRecording().readFromFile(file));

		// a JVG signature before objects of a class that no recording holds
		Vector operations = new Vector();
		// A File is Serializable but is not a drawing operation. The file keeps the signature,
		// compression byte and object layout of a saved recording, yet it must be refused.
		operations.addElement(new File("other.jvg"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(GraphicsRecording.IMG_FILE_SIGNATURE);
			out.write(GraphicsRecording.NO_COMPRESSION);
			ObjectOutputStream objects = new ObjectOutputStream(out);
			objects.writeObject(new ImageSerializerVector(1));
			objects.writeObject(operations);
			objects.flush();
		}
		assertFalse(new GraphicsRecording().readFromFile(file));
	}

	@Test
	public void aTargetGetsColoursAndImagesToo()
	{
		BufferedImage target = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		// Each call goes both to the target Graphics and into the recording.
		RecorderGraphics g = new RecorderGraphics(target.getGraphics());
		g.setColor(Color.red);
		g.fillRect(0, 0, 10, 10);
		g.drawImage(filled(4, 4, Color.blue), 30, 0, null);
		assertEquals(0xff0000, rgb(target, 5, 5));
		assertEquals(0x0000ff, rgb(target, 33, 3));
	}

	@Test
	public void clipRectIsReplayedAsAnIntersection()
	{
		RecorderGraphics g = new RecorderGraphics();
		g.setColor(Color.white);
		// The clip 0..9 intersected with 5..24 leaves 5..9, so the full fill lands only there. 7,7
		// turns white, while 12,12 and 2,2 stay black.
		g.setClip(0, 0, 10, 10);
		g.clipRect(5, 5, 20, 20);
		g.fillRect(0, 0, 40, 40);

		BufferedImage out = replay(g.getRecording());
		assertEquals(0xffffff, rgb(out, 7, 7));
		assertEquals(0, rgb(out, 12, 12));
		assertEquals(0, rgb(out, 2, 2));
	}

	@Test
	public void getFontAnswersTheFontSetWithoutATarget()
	{
		RecorderGraphics g = new RecorderGraphics();
		Font font = new Font("Serif", Font.ITALIC, 20);
		g.setFont(font);
		// The very Font object that was set comes back, not an equal copy.
		assertSame(font, g.getFont());
	}
}
