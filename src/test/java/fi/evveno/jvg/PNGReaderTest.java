/*
 * Writes PNG files with javax.imageio in several colour types and bit depths and checks that
 * PNGReader decodes each one to the ARGB pixels javax.imageio reads back. Covered types are RGB,
 * RGBA, grey, 8-bit and 2-bit palettes, 16-bit RGBA, and RGB with a PLTE chunk. It also checks the
 * size PNGReader reports, its null image for a non-PNG file, and a reader reused for a second
 * file.
 */
package fi.evveno.jvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PNGReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One colour has alpha 0x80, so the alpha channel is used too.
	 */
	private static final int[] COLORS = { 0xff000000, 0xffc80000, 0x8000c800, 0xff6464c8 };

	/** An image of the given type and colour model whose pixels vary, so that filters get used. */
	private static BufferedImage pattern(BufferedImage img)
	{
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, COLORS[(x * y + x / 3) % 4] + (x + y) % 40 * 0x010101);
		return img;
	}

	private static IndexColorModel palette(int bits)
	{
		byte[] r = { 0, (byte) 255, 0, 100 }, g = { 0, 0, (byte) 255, 100 }, b = { 0, 0, 0, (byte) 200 };
		// Four entries fill a 2-bit palette exactly and leave an 8-bit one mostly unused.
		return new IndexColorModel(bits, 4, r, g, b);
	}

	private String write(BufferedImage img) throws Exception
	{
		File file = tmp.newFile();
		ImageIO.write(img, "png", file);
		return file.getPath();
	}

	/**
	 * Checks that PNGReader decodes the file to the pixels that javax.imageio reads from it; a grey
	 * image's samples are compared, as javax.imageio takes grey to be linear.
	 */
	private static void assertReadsAsImageIO(PNGReader reader, String path) throws Exception
	{
		BufferedImage expected = ImageIO.read(new File(path));
		int width = expected.getWidth();
		// With forceRGB true the grabber hands back default ARGB ints, one per pixel, row by row.
		PixelGrabber actual = new PixelGrabber(reader.getImage(), 0, 0, width, expected.getHeight(), true);
		assertTrue(actual.grabPixels());
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < width; x++) {
				// For grey, the raw sample is copied into all three colour bytes, so 0x40 becomes
				// 0xff404040.
				int pixel = expected.getType() != BufferedImage.TYPE_BYTE_GRAY ? expected.getRGB(x, y)
					: 0xff000000 | expected.getRaster().getSample(x, y, 0) * 0x010101;
				// Compared as hex strings so a failure shows both pixels in a readable form.
				assertEquals(path + " at " + x + "," + y, Integer.toHexString(pixel),
					Integer.toHexString(((int[]) actual.getPixels())[y * width + x]));
			}
	}

	private PNGReader reader(String path)
	{
		PNGReader reader = new PNGReader();
		reader.setImageFile(path);
		return reader;
	}

	@Test
	public void eightBitFilesReadAsImageIOReadsThem() throws Exception
	{
		// 21x13 gives odd row lengths for every type.
		BufferedImage[] images = {
			new BufferedImage(21, 13, BufferedImage.TYPE_INT_RGB),
			new BufferedImage(21, 13, BufferedImage.TYPE_INT_ARGB),
			new BufferedImage(21, 13, BufferedImage.TYPE_BYTE_GRAY),
			new BufferedImage(21, 13, BufferedImage.TYPE_BYTE_INDEXED, palette(8)) };
		for (BufferedImage img : images) {
			String path = write(pattern(img));
			assertReadsAsImageIO(reader(path), path);
		}
	}

	@Test
	public void packedPaletteAndGreyFilesReadAsImageIOReadsThem() throws Exception
	{
		// 2 bits a pixel: a row of 13 pixels ends in spare bits; a grey ramp is written as grey
		byte[] ramp = { 0, 85, (byte) 170, (byte) 255 };
		// At 2 bits a pixel a 13-pixel row takes 26 bits, so each row's fourth byte has 6 spare
		// bits. The palette with equal red, green and blue is written as 2-bit grey.
		for (IndexColorModel colors : new IndexColorModel[] { palette(2), new IndexColorModel(2, 4, ramp, ramp, ramp) }) {
			String path = write(pattern(new BufferedImage(13, 9, BufferedImage.TYPE_BYTE_BINARY, colors)));
			assertReadsAsImageIO(reader(path), path);
		}
	}

	@Test
	public void sixteenBitFileReadsAsImageIOReadsIt() throws Exception
	{
		// 16 bits per sample with alpha, not premultiplied.
		ColorModel colors = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
			Transparency.TRANSLUCENT, DataBuffer.TYPE_USHORT);
		String path = write(pattern(new BufferedImage(colors, colors.createCompatibleWritableRaster(21, 13), false, null)));
		assertReadsAsImageIO(reader(path), path);
	}

	@Test
	public void rgbFileWithASuggestedPaletteReadsAsImageIOReadsIt() throws Exception
	{
		File file = new File(write(pattern(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB))));
		byte[] png = Files.readAllBytes(file.toPath());
		byte[] plte = { 'P', 'L', 'T', 'E', (byte) 255, 0, 0, 0, (byte) 255, (byte) 255 };
		CRC32 crc = new CRC32();
		crc.update(plte);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 8-byte signature plus IHDR's length, type, 13 data bytes and CRC make 33 bytes.
		out.write(png, 0, 33);		// the signature and the IHDR chunk
		// Six data bytes: two RGB entries. The CRC covers the chunk type and data, as PNG
		// requires.
		out.write(ByteBuffer.allocate(4).putInt(6).array());
		out.write(plte);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
		out.write(png, 33, png.length - 33);
		Files.write(file.toPath(), out.toByteArray());
		// In an RGB file PLTE only suggests a palette, so the pixels must still match
		// javax.imageio's.
		assertReadsAsImageIO(reader(file.getPath()), file.getPath());
	}

	@Test
	public void widthAndHeightComeFromTheFile() throws Exception
	{
		// A blank image suffices, since only the size in IHDR is checked.
		PNGReader reader = reader(write(new BufferedImage(17, 5, BufferedImage.TYPE_INT_RGB)));
		assertEquals(17, reader.getWidth());
		assertEquals(5, reader.getHeight());
	}

	@Test
	public void aFileThatIsNotPNGGivesNoImage() throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), "GIF89a and no PNG".getBytes("US-ASCII"));
		assertNull(reader(file.getPath()).getImage());
	}

	@Test
	public void aReusedReaderReadsTheSecondFile() throws Exception
	{
		String first = write(pattern(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED, palette(8))));
		String second = write(pattern(new BufferedImage(11, 7, BufferedImage.TYPE_INT_RGB)));
		PNGReader reader = reader(first);
		// Decoding the first file before switching shows whether anything of it carries over.
		reader.getImage();
		reader.setImageFile(second);
		assertReadsAsImageIO(reader, second);

		BufferedImage played = new BufferedImage(11, 7, BufferedImage.TYPE_INT_RGB);
		reader.setImageFile(first);
		// The 8x8 first image is played, then the 11x7 second; 10,6 lies outside the first, so
		// only the second can have drawn it.
		reader.playIt(played.getGraphics(), null);
		reader.setImageFile(second);
		reader.playIt(played.getGraphics(), null);
		assertEquals(ImageIO.read(new File(second)).getRGB(10, 6), played.getRGB(10, 6));
	}
}
