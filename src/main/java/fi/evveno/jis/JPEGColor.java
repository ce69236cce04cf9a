package fi.evveno.jis;

import java.util.Vector;

/**
 * The colour converter: RGB pixels to the Y, Cb and Cr components.
 */
class JPEGColor {

  public void startPass(JPEGImageSaver cinfo) {
    // The conversion keeps no state between passes.
  }

  /**
   * Converts the image row that starts at pixels[inOffset] into row outRow of each component's
   * buffer in outputBuf.
   */
  public void colorConvert(JPEGImageSaver cinfo, int inOffset, Vector outputBuf, int outRow) {
    // outputBuf holds one int[][] per component, in the order Y, Cb, Cr.
    int[] y = ((int[][]) outputBuf.elementAt(0))[outRow];
    int[] cb = ((int[][]) outputBuf.elementAt(1))[outRow];
    int[] cr = ((int[][]) outputBuf.elementAt(2))[outRow];

    for (int col = 0; col < cinfo.width; col++) {
      int pixel = cinfo.pixels[inOffset + col];
      // Alpha, the top byte, is ignored.
      int r = (pixel >> 16) & 0xff;
      int g = (pixel >> 8) & 0xff;
      int b = pixel & 0xff;
      y[col] = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
      // The clamp matters only at the top. Pure blue gives 128 + 127.5 = 255.5, which rounds to
      // 256. The lowest value, for yellow, is 0.5, which rounds to 1.
      cb[col] = (int) Math.min(255, Math.round(128 - 0.168736 * r - 0.331264 * g + 0.5 * b));
      cr[col] = (int) Math.min(255, Math.round(128 + 0.5 * r - 0.418688 * g - 0.081312 * b));
    }
  }

}
