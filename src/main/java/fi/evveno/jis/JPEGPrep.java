package fi.evveno.jis;

import java.util.Vector;

/**
 * The prep controller: hands the pixel rows of one MCU row, colour converted, to the
 * downsampler, and keeps the buffers of both.
 */
class JPEGPrep {

  // Per component, the colour converted rows of one MCU row and their downsampled rows.
  private Vector colorBuf;
  private Vector outputBuf;
  private int nextRow;

  public void startPass(JPEGImageSaver cinfo, int passMode) {
    // Rows are padded to whole MCUs. For example, 100 pixels give 7 * 16 = 112 columns.
    int cols = cinfo.MCUsPerRow * cinfo.maxHsampFactor * 8;
    colorBuf = new Vector();
    outputBuf = new Vector();
    for (int ci = 0; ci < cinfo.numComponents; ci++) {
      JPEGComponentInfo comp = (JPEGComponentInfo) cinfo.compInfoVector.elementAt(ci);
      // Every component gets 16 colour-converted rows. The downsampled buffers get 16 rows for Y
      // and 8 for Cb and Cr.
      colorBuf.addElement(new int[cinfo.maxVsampFactor * 8][cols]);
      outputBuf.addElement(new int[comp.vSampFactor * 8][cols]);
    }
    nextRow = 0;
  }

  /**
   * Prepares the next MCU row: below the image the last pixel row is repeated. Returns the
   * downsampled rows of each component.
   */
  public Vector preProcess(JPEGImageSaver cinfo) {
    for (int row = 0; row < cinfo.maxVsampFactor * 8; row++) {
      // Rows below the image repeat the last row. For example, a height of 75 makes the last MCU
      // row reuse row 74.
      int imageRow = Math.min(nextRow + row, cinfo.height - 1);
      cinfo.cconvert.colorConvert(cinfo, imageRow * cinfo.width, colorBuf, row);
    }
    for (int group = 0; group < 8; group++) {
      // Group g reads from colour row g * maxVsampFactor.
      cinfo.downsample.downsample(cinfo, colorBuf, group * cinfo.maxVsampFactor, outputBuf, group);
    }
    // This moves on one MCU row of pixels, 16 rows here.
    nextRow += cinfo.maxVsampFactor * 8;
    return outputBuf;
  }

}
