package fi.evveno.jis;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;
import javax.imageio.plugins.jpeg.JPEGQTable;

/**
 * Saves an Image as a baseline JPEG: three 8-bit components Y, Cb and Cr, Y sampled 2x2 and
 * Cb, Cr 1x1, in one interleaved scan, quantised with the JPEG standard's example tables at one
 * fixed quality and Huffman coded with its tables. JPEGMaster sets up the passes and JPEGSample
 * downsamples; both read and write this object's fields.
 */
public class JPEGImageSaver {

  // The image: its size and its ARGB pixels, row after row.
  int width;
  int height;
  int[] pixels;

  /**
   * The RGB input becomes the three components Y, Cb, Cr.
   */
  int inputComponents = 3;
  int numComponents = 3;
  int dataPrecision = 8;
  Vector compInfoVector = new Vector();

  // Coding choices: one sequential scan, no restarts.
  Object scanInfo;
  boolean progressiveMode;
  boolean optimizeCoding;
  boolean arithCode;
  boolean rawDataIn;
  boolean CCIR601sampling;
  int numScans;
  int restartInRows;
  int restartInterval;

  // Set by JPEGMaster.
  int maxHsampFactor;
  int maxVsampFactor;
  int totaliMCURows;
  int compsInScan;
  Vector curCompInfo = new Vector();
  int Ss;
  int Se;
  int Ah;
  int Al;
  int MCUsPerRow;
  int MCURowsInScan;
  int blocksInMCU;
  /**
   * Ten is the JPEG limit of blocks in one MCU. Here there are 4 Y blocks, one Cb and one Cr, six
   * in all.
   */
  int[] MCUmembership = new int[10];

  JPEGColor cconvert;
  JPEGSample downsample;
  JPEGPrep prep;

  // Quantisation tables in natural order, of the luminance and of the chrominance.
  private static final int[][] QUANT = {
    JPEGQTable.K1Div2Luminance.getTable(), JPEGQTable.K2Div2Chrominance.getTable() };
  // The DC and AC tables of the luminance, then those of the chrominance.
  private static final JPEGHuffmanTable[] HUFFMAN = {
    JPEGHuffmanTable.StdDCLuminance, JPEGHuffmanTable.StdACLuminance,
    JPEGHuffmanTable.StdDCChrominance, JPEGHuffmanTable.StdACChrominance };
  /**
   * Tables are indexed by table and symbol. A symbol is run << 4 | size, so it fits in 256.
   */
  private static final int[][] HUFF_CODE = new int[4][256];
  private static final int[][] HUFF_SIZE = new int[4][256];
  // The natural index of each coefficient in zigzag order.
  private static final int[] ZIGZAG = new int[64];
  // DCT_COS[u][x] = C(u) / 2 * cos((2x + 1) u pi / 16)
  private static final double[][] DCT_COS = new double[8][8];

  static {
    // Canonical Huffman codes: codes of one length are consecutive, and the code is doubled when
    // the length grows. For example, after two 2-bit codes 00 and 01, the first 3-bit code is 100.
    for (int t = 0; t < HUFFMAN.length; t++) {
      short[] lengths = HUFFMAN[t].getLengths();
      short[] values = HUFFMAN[t].getValues();
      int code = 0;
      int k = 0;
      for (int len = 1; len <= 16; len++, code <<= 1) {
        for (int n = 0; n < lengths[len - 1]; n++, code++, k++) {
          HUFF_CODE[t][values[k]] = code;
          HUFF_SIZE[t][values[k]] = len;
        }
      }
    }
    int k = 0;
    // This walks the antidiagonals row + col = 0..14. Even sums go up the rows and odd sums go
    // down them, giving 0, 1, 8, 16, 9, 2 and so on. Cells outside 8x8 are skipped.
    for (int sum = 0; sum < 15; sum++) {
      for (int i = 0; i <= sum; i++) {
        int row = (sum % 2 == 0) ? sum - i : i;
        if (row < 8 && sum - row < 8) {
          ZIGZAG[k++] = row * 8 + sum - row;
        }
      }
    }
    for (int u = 0; u < 8; u++) {
      for (int x = 0; x < 8; x++) {
        // C(0) = sqrt(1/2). With the 1/2 in each pass, the two passes give the standard
        // C(u)C(v)/4. For example, a flat block of 255 (127 after the shift) gives a DC of 1016.
        DCT_COS[u][x] = (u == 0 ? Math.sqrt(0.5) : 1) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16);
      }
    }
  }

  private DataOutputStream out;
  private int[] lastDC;
  private int bitBuffer;
  private int bitCount;

  public JPEGImageSaver(Image image) throws IOException {
    PixelGrabber grabber = ImageSerializer.grab(image);
    width = grabber.getWidth();
    height = grabber.getHeight();
    pixels = (int[]) grabber.getPixels();
    for (int ci = 0; ci < numComponents; ci++) {
      JPEGComponentInfo comp = new JPEGComponentInfo();
      comp.hSampFactor = (ci == 0 ? 2 : 1);
      comp.vSampFactor = (ci == 0 ? 2 : 1);
      compInfoVector.addElement(comp);
    }
    // A JPEG scan holds at most four components.
    curCompInfo.setSize(4);
  }

  /**
   * Writes the image to the stream as a JPEG file.
   */
  public void save(OutputStream stream) throws IOException {
    JPEGMaster master = new JPEGMaster(this, false);
    downsample = new JPEGSample(this);
    cconvert = new JPEGColor();
    prep = new JPEGPrep();
    out = new DataOutputStream(stream);
    // Only the low bitCount bits of bitBuffer are ever used, so resetting the count is enough.
    bitCount = 0;

    out.writeShort(0xFFD8); // SOI
    master.prepareForPass(this);
    if (master.callPassStartup) {
      master.passStartup(this);
    }
    // Each scan component has one DC predictor, starting at 0 as JPEG requires at the start of a
    // scan.
    lastDC = new int[compsInScan];
    for (int mcuRow = 0; mcuRow < MCURowsInScan; mcuRow++) {
      Vector rows = prep.preProcess(this);
      for (int mcuCol = 0; mcuCol < MCUsPerRow; mcuCol++) {
        for (int ci = 0; ci < compsInScan; ci++) {
          JPEGComponentInfo comp = (JPEGComponentInfo) curCompInfo.elementAt(ci);
          for (int by = 0; by < comp.MCUheight; by++) {
            for (int bx = 0; bx < comp.MCUwidth; bx++) {
              // For example, a Y block with MCUwidth 2, mcuCol 3 and bx 1 starts at column 56 of
              // the MCU row buffer.
              encodeBlock(ci, (int[][]) rows.elementAt(ci), by * 8,
                  (mcuCol * comp.MCUwidth + bx) * 8);
            }
          }
        }
      }
    }
    if (bitCount > 0) {
      // The spare bits of the last byte are set to one, as JPEG requires before a marker.
      writeBits(0x7f, 8 - bitCount); // the last byte is filled with one bits
    }
    out.writeShort(0xFFD9); // EOI
    out.flush();
  }

  /**
   * Writes the quantisation tables (DQT) and the frame header (SOF0).
   */
  void writeFrameHeader() throws IOException {
    out.writeShort(0xFFDB);
    // Each table takes one byte of precision and id plus 64 one-byte values, so the length is 2 +
    // 2 * 65 = 132. One byte per value holds only values up to 255.
    out.writeShort(2 + QUANT.length * 65);
    for (int t = 0; t < QUANT.length; t++) {
      out.write(t);
      for (int k = 0; k < 64; k++) {
        // DQT lists its values in zigzag order.
        out.write(QUANT[t][ZIGZAG[k]]);
      }
    }
    out.writeShort(0xFFC0);
    // With three components this is 17.
    out.writeShort(8 + 3 * numComponents);
    out.write(dataPrecision);
    out.writeShort(height);
    out.writeShort(width);
    out.write(numComponents);
    for (int ci = 0; ci < numComponents; ci++) {
      JPEGComponentInfo comp = (JPEGComponentInfo) compInfoVector.elementAt(ci);
      out.write(comp.componentIndex);
      out.write(comp.hSampFactor << 4 | comp.vSampFactor);
      // Quantisation table 0 is for Y, table 1 for Cb and Cr.
      out.write(ci == 0 ? 0 : 1);
    }
  }

  /**
   * Writes the Huffman tables (DHT) and the scan header (SOS).
   */
  void writeScanHeader() throws IOException {
    int length = 2;
    for (int t = 0; t < HUFFMAN.length; t++) {
      // Each table takes one byte of class and id, 16 counts, then its values.
      length += 17 + HUFFMAN[t].getValues().length;
    }
    out.writeShort(0xFFC4);
    out.writeShort(length);
    for (int t = 0; t < HUFFMAN.length; t++) {
      // The bytes are 0x00 and 0x10 for luminance DC and AC, then 0x01 and 0x11 for chrominance.
      out.write((t % 2) << 4 | t / 2); // table class, DC or AC, and id
      for (short count : HUFFMAN[t].getLengths()) {
        out.write(count);
      }
      for (short value : HUFFMAN[t].getValues()) {
        out.write(value);
      }
    }
    out.writeShort(0xFFDA);
    out.writeShort(6 + 2 * compsInScan);
    out.write(compsInScan);
    for (int ci = 0; ci < compsInScan; ci++) {
      out.write(((JPEGComponentInfo) curCompInfo.elementAt(ci)).componentIndex);
      // Y uses DC and AC tables 0; Cb and Cr use tables 1.
      out.write(ci == 0 ? 0x00 : 0x11);
    }
    out.write(Ss);
    out.write(Se);
    out.write(Ah << 4 | Al);
  }

  /**
   * Transforms, quantises and codes the 8x8 block of component ci whose top left sample is
   * rows[top][left].
   */
  private void encodeBlock(int ci, int[][] rows, int top, int left) throws IOException {
    double[] rowCoef = new double[64];
    double[] coef = new double[64];
    for (int y = 0; y < 8; y++) {
      for (int u = 0; u < 8; u++) {
        for (int x = 0; x < 8; x++) {
          // Samples are shifted down by 128 first. This pass transforms each row; the next pass
          // transforms the columns.
          rowCoef[y * 8 + u] += DCT_COS[u][x] * (rows[top + y][left + x] - 128);
        }
      }
    }
    for (int v = 0; v < 8; v++) {
      for (int u = 0; u < 8; u++) {
        for (int y = 0; y < 8; y++) {
          coef[v * 8 + u] += DCT_COS[v][y] * rowCoef[y * 8 + u];
        }
      }
    }

    int table = (ci == 0 ? 0 : 1);
    int run = 0;
    for (int k = 0; k < 64; k++) {
      // The coefficient is rounded after division by the quantisation value at the same natural
      // index.
      int value = (int) Math.round(coef[ZIGZAG[k]] / QUANT[table][ZIGZAG[k]]);
      if (k == 0) {
        // The DC is coded as the difference from the previous block of the same component.
        writeValue(2 * table, 0, value - lastDC[ci]);
        lastDC[ci] = value;
      } else if (value == 0) {
        run++;
      } else {
        // A run longer than 15 needs ZRL codes. For example, 20 zeros before a value give one ZRL,
        // then a run of 4.
        for (; run > 15; run -= 16) {
          writeValue(2 * table + 1, 15, 0); // ZRL, sixteen zeros
        }
        writeValue(2 * table + 1, run, value);
        run = 0;
      }
    }
    // An EOB is written only when zeros end the block. Trailing zeros never produce a ZRL.
    if (run > 0) {
      writeValue(2 * table + 1, 0, 0); // EOB
    }
  }

  /**
   * Writes the code of the zero run and the size of the value from Huffman table t, then the
   * value's own bits.
   */
  private void writeValue(int t, int run, int value) throws IOException {
    // Size is the bit count of |value|, and zero has size 0. For example, -5 has size 3.
    int size = 32 - Integer.numberOfLeadingZeros(Math.abs(value));
    int symbol = run << 4 | size;
    writeBits(HUFF_CODE[t][symbol], HUFF_SIZE[t][symbol]);
    // A negative value is sent as the low bits of value - 1. For example, -5 becomes -6, whose low
    // three bits are 010, the complement of 101.
    writeBits(value < 0 ? value - 1 : value, size);
  }

  /**
   * Writes the lowest size bits, stuffing a zero byte after each 0xFF.
   */
  private void writeBits(int bits, int size) throws IOException {
    // At most 7 bits remain before each call and a call adds at most 16, so the buffer stays
    // within 23 bits.
    bitBuffer = bitBuffer << size | bits & ((1 << size) - 1);
    bitCount += size;
    for (; bitCount >= 8; bitCount -= 8) {
      int b = bitBuffer >> (bitCount - 8) & 0xff;
      out.write(b);
      if (b == 0xff) {
        // A zero byte is stuffed after 0xFF so the data is not read as a marker.
        out.write(0);
      }
    }
  }

}
