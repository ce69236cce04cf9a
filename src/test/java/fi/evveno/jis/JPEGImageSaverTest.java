/*
 * Tests the JPEG saver in two ways. First, whole files are written through ImageSaverObject and
 * read back with javax.imageio. Second, JPEGImageSaver's package fields are read and set directly
 * to check the sizes JPEGMaster works out, JPEGSample's downsampling, and the IOExceptions that
 * prepareForPass raises for settings it cannot code.
 */
package fi.evveno.jis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JPEGImageSaverTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Four coloured quarters, the odd pixels at the right and bottom edges included. */
  private static BufferedImage quarters(int width, int height) {
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    Color[] colors = { Color.red, Color.green, Color.blue, Color.yellow };
    for (int i = 0; i < 4; i++) {
      g.setColor(colors[i]);
      // Each rectangle is width - width/2 wide and height - height/2 tall, so odd sizes leave no
      // gap. At 100x75 the lower quarters start at row 37 and are 38 rows tall, reaching row 74.
      g.fillRect(i % 2 * width / 2, i / 2 * height / 2, width - width / 2, height - height / 2);
    }
    return img;
  }

  /**
   * Compares the blue, green and red bytes one by one and leaves alpha out. A JPEG round trip may
   * shift each channel by up to 23.
   */
  private static void assertClose(int expected, int actual) {
    for (int shift = 0; shift < 24; shift += 8) {
      int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
      assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
          Math.abs(difference) < 24);
    }
  }

  @Test
  public void imageSavedThroughTheBeanIsReadBackByImageIO() throws Exception {
    // 64x48 is a whole number of 16x16 MCUs; 100x75 is not, so its last MCU column and row are
    // only partly inside the image.
    for (int[] size : new int[][] { { 64, 48 }, { 100, 75 } }) {
      BufferedImage source = quarters(size[0], size[1]);
      ImageSaverObject bean = new ImageSaverObject();
      bean.setImage(source);
      bean.setFileName(new File(tmp.getRoot(), size[0] + ".jpg").getPath());
      bean.saveImage();

      BufferedImage back = ImageIO.read(new File(bean.getFileName()));
      assertEquals(size[0], back.getWidth());
      assertEquals(size[1], back.getHeight());
      // the middle of each quarter and the bottom right corner
      for (int i = 0; i < 4; i++) {
        // Quarter centres: at 100x75, quarter 3 gives x = 50 + 25 = 75 and y = 37 + 18 = 55.
        int x = i % 2 * size[0] / 2 + size[0] / 4;
        int y = i / 2 * size[1] / 2 + size[1] / 4;
        assertClose(source.getRGB(x, y), back.getRGB(x, y));
      }
      // The bottom right pixel, 99,74 at 100x75, lies in the last, partial MCU, where rows beyond
      // the image repeat the last row.
      assertClose(source.getRGB(size[0] - 1, size[1] - 1), back.getRGB(size[0] - 1, size[1] - 1));
    }
  }

  private static JPEGImageSaver saver(int width, int height) throws IOException {
    return new JPEGImageSaver(quarters(width, height));
  }

  private static JPEGComponentInfo component(JPEGImageSaver cinfo, int ci) {
    return (JPEGComponentInfo) cinfo.compInfoVector.elementAt(ci);
  }

  /**
   * For 100x75: Y has ceil(100/8) = 13 by ceil(75/8) = 10 blocks. Cb at half resolution is
   * ceil(100/2) = 50 by ceil(75/2) = 38 samples. A 16-pixel MCU gives ceil(75/16) = 5 rows.
   */
  @Test
  public void blockAndMCUCountsRoundUp() throws IOException {
    JPEGImageSaver cinfo = saver(100, 75);
    JPEGMaster master = new JPEGMaster(cinfo, false);
    JPEGComponentInfo y = component(cinfo, 0);
    JPEGComponentInfo cb = component(cinfo, 1);
    assertEquals(13, y.widthInBlocks);
    assertEquals(10, y.heightInBlocks);
    assertEquals(50, cb.downsampledWidth);
    assertEquals(38, cb.downsampledHeight);
    assertEquals(5, cinfo.totaliMCURows);
    // The MCU counts per scan are checked only after these two calls; 7 is ceil(100/16).
    master.selectScanParameters(cinfo);
    master.perScanSetup(cinfo);
    assertEquals(7, cinfo.MCUsPerRow);
    assertEquals(5, cinfo.MCURowsInScan);
  }

  @Test
  public void everyComponentIsDownsampled() throws IOException {
    JPEGImageSaver cinfo = saver(16, 16);
    // The master is built only for the fields it sets in cinfo before JPEGSample is made.
    new JPEGMaster(cinfo, false);
    JPEGSample sample = new JPEGSample(cinfo);
    Vector input = new Vector();
    Vector output = new Vector();
    for (int ci = 0; ci < 3; ci++) {
      // Two input rows per component form one output row group, as the largest vertical factor is
      // 2. Y, sampled 2x2 like the maximum, is copied as is. Cb and Cr are averaged over 2x2
      // boxes.
      int[][] rows = new int[2][16];
      rows[0][0] = 10 * (ci + 1);
      rows[1][1] = 30 * (ci + 1);
      input.addElement(rows);
      output.addElement(new int[2][16]);
    }
    sample.downsample(cinfo, input, 0, output, 0);
    int[][] y = (int[][]) output.elementAt(0);
    assertEquals(10, y[0][0]);
    assertEquals(30, y[1][1]);
    // Cb and Cr: the rounded average of a 2x2 box
    assertEquals((20 + 60 + 2) / 4, ((int[][]) output.elementAt(1))[0][0]);
    assertEquals((30 + 90 + 2) / 4, ((int[][]) output.elementAt(2))[0][0]);
  }

  /**
   * The refusal may come from any of the three steps. The IOException's message must match
   * exactly.
   */
  private static void assertRefused(JPEGImageSaver cinfo, String message) {
    try {
      JPEGMaster master = new JPEGMaster(cinfo, false);
      new JPEGSample(cinfo);
      master.prepareForPass(cinfo);
      fail("accepted: " + message);
    } catch (IOException e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void impossibleSettingsAreRefused() throws IOException {
    JPEGImageSaver cinfo = saver(8, 8);
    // A zero width leaves nothing to code.
    cinfo.width = 0;
    assertRefused(cinfo, "Empty JPEG image (DNL not supported)");

    cinfo = saver(8, 8);
    // JPEG sampling factors run from 1 to 4.
    component(cinfo, 1).hSampFactor = 5;
    assertRefused(cinfo, "Bogus sampling factors");

    cinfo = saver(8, 8);
    // Eleven components are more than JPEGMaster accepts.
    cinfo.numComponents = 11;
    assertRefused(cinfo, "Too many color components: %d, max %d");

    cinfo = saver(8, 8);
    component(cinfo, 1).hSampFactor = 2;
    component(cinfo, 1).vSampFactor = 2;
    component(cinfo, 2).hSampFactor = 2;
    component(cinfo, 2).vSampFactor = 2;
    // With every component at 2x2, one MCU would hold 4 + 4 + 4 = 12 blocks, above baseline JPEG's
    // 10 per interleaved MCU.
    assertRefused(cinfo, "Sampling factors too large for interleaved scan");

    cinfo = saver(8, 8);
    component(cinfo, 0).hSampFactor = 3;
    component(cinfo, 1).hSampFactor = 2;
    // The largest horizontal factor, 3, is not a multiple of Cb's 2, so Cb's samples would not map
    // onto whole pixels.
    assertRefused(cinfo, "Fractional sampling not implemented yet");
  }
}
