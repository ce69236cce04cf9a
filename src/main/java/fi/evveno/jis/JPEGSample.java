package fi.evveno.jis;

import java.io.IOException;
import java.util.Vector;

public class JPEGSample {

  public boolean needContextRows;

  /* Downsampling method selectors */
  private final int START_PASS_DOWNSAMPLE = 0;
  private final int SEP_DOWNSAMPLE = 0;

  /* Per-component downsampling method codes */

  private final int FULLSIZE_DOWNSAMPLE = 0;
  private final int H2V1_DOWNSAMPLE = 1;
  private final int H2V2_DOWNSAMPLE = 2;
  private final int INT_DOWNSAMPLE = 3;

  int[] methods; // method indicator

  private int startPassMethod;
  private int downsampleMethod;

  public JPEGSample(JPEGImageSaver cinfo) throws IOException {
    // Sized for the ten-component maximum accepted by JPEGMaster.initialSetup.
    methods = new int[10];
    startPassMethod = START_PASS_DOWNSAMPLE;
    downsampleMethod = SEP_DOWNSAMPLE;
    needContextRows = false;
    int ci;
    if (cinfo.CCIR601sampling) {
      throw new IOException("CCIR601 sampling not implemented yet");
    }

    /*
     * Verify we can handle the sampling factors and select per-component
     * methods.
     */

    for (ci = 0; ci < cinfo.numComponents; ci++) {
      JPEGComponentInfo comp = (JPEGComponentInfo) cinfo.compInfoVector
          .elementAt(ci);
      // Checks run from most to least specific; a component matching none of them needs a
      // fractional ratio and is rejected.
      if ((comp.hSampFactor == cinfo.maxHsampFactor)
          && (comp.vSampFactor == cinfo.maxVsampFactor)) {
        /* Fullsize components can be processed without any work. */
        methods[ci] = FULLSIZE_DOWNSAMPLE;
      } else if (((comp.hSampFactor * 2) == cinfo.maxHsampFactor)
          && (comp.vSampFactor == cinfo.maxVsampFactor)) {
        /* Special case for 2h1v downsampling */
        methods[ci] = H2V1_DOWNSAMPLE;
      } else if (((comp.hSampFactor * 2) == cinfo.maxHsampFactor)
          && ((comp.vSampFactor * 2) == cinfo.maxVsampFactor)) {
        /* Special case for 2h2v downsampling */
        methods[ci] = H2V2_DOWNSAMPLE;
      } else if (((cinfo.maxHsampFactor % comp.hSampFactor) == 0)
          && ((cinfo.maxVsampFactor % comp.vSampFactor) == 0)) {
        /* Generic integral-factors downsampling method */
        methods[ci] = INT_DOWNSAMPLE;
      } else {
        throw new IOException(
            "Fractional sampling not implemented yet");
      }
    }
  }

  public void startPass(JPEGImageSaver cinfo) {
    switch (startPassMethod) {
    case START_PASS_DOWNSAMPLE:
      startPassDownsample(cinfo);
      break;
    }
  }

  public void startPassDownsample(JPEGImageSaver cinfo) {
  }

  /**
   * Precondition: each row must already be at least outputCols long and inputCols must be at least
   * 1, since the last real sample is read.
   */
  public void expandRightEdge(int[][] imageData, int inRowOff,
      int numRows, int inputCols, int outputCols) {
    int numcols;

    /* Expand input data enough to let all the output samples be generated */
    numcols = outputCols - inputCols;
    if (numcols > 0) {
      // Pad to full width by repeating the last pixel of each row
      for (int row = inRowOff; row < (inRowOff + numRows); row++) {
        int pixval = imageData[row][inputCols - 1];
        for (int col = inputCols; col < inputCols + numcols; col++) {
          imageData[row][col] = pixval;
        }
      }
    }
  }

  public void downsample(JPEGImageSaver cinfo, Vector inputBuf,
      int inRowIndex, Vector outputBuf, int outRowGroupIndex) {
    switch (downsampleMethod) {
    case SEP_DOWNSAMPLE:
      sepDownsample(cinfo, inputBuf, inRowIndex, outputBuf,
          outRowGroupIndex);
      break;
    }
  }

  /**
   * Downsample each component separately, using the method selected for it.
   */
  public void sepDownsample(JPEGImageSaver cinfo, Vector inputBuf,
      int inRowIndex, Vector outputBuf,
      int outRowGroupIndex) {

    System.out.println("sepDownsample:"+inRowIndex);
    for (int ci = 0; ci < cinfo.numComponents; ci++) {
      JPEGComponentInfo componentInfo = (JPEGComponentInfo) cinfo.compInfoVector
          .elementAt(ci);
      int[][] in_buf = (int[][]) inputBuf
          .elementAt(ci);
      int[][] out_buf = (int[][]) outputBuf
          .elementAt(ci);

      System.out.println("methods[ci]:"+methods[ci]);
      // intDownsample handles every integral ratio, 1:1 included, so every method code uses it.
      switch (methods[ci]) {
      case FULLSIZE_DOWNSAMPLE:
      case H2V1_DOWNSAMPLE:
      case H2V2_DOWNSAMPLE:
      case INT_DOWNSAMPLE:
        intDownsample(cinfo, componentInfo, in_buf, inRowIndex, out_buf,
            outRowGroupIndex * componentInfo.vSampFactor);
        break;
      }
    }
  }

  /**
   * Downsample pixel values of a single component. This version handles the
   * general case-- all integer downsampling ratios are supported.
   */
  public void intDownsample(JPEGImageSaver cinfo,
      JPEGComponentInfo comp, int[][] inputData, int inRowOff, int[][] outputData,
      int outRowOff) {

    int h, outcol, outcol_h;
    int outvalue;

    // Padded to a whole number of 8-sample blocks so the averaging loop never needs a partial-box
    // case.
    int output_cols = comp.widthInBlocks * 8;
    int h_expand = cinfo.maxHsampFactor / comp.hSampFactor;
    int v_expand = cinfo.maxVsampFactor / comp.vSampFactor;
    int numpix = h_expand * v_expand;
    // Half the box size is added before dividing to round to nearest; e.g. a 2x2 box summing 10
    // gives (10+2)/4 = 3.
    int numpix2 = numpix / 2;

    /*
     * Expand input data enough to let all the output samples be generated by
     * the standard loop.
     */
    expandRightEdge(inputData, inRowOff, cinfo.maxVsampFactor,
        cinfo.width, output_cols * h_expand);

    int inrow = inRowOff;

      // Each output row consumes v_expand input rows, advancing inrow once the row is finished.
      for (int outrow = outRowOff; outrow < (outRowOff + comp.vSampFactor); outrow++) {
      // Each output sample is the rounded average of an h_expand x v_expand box
      for (outcol = 0,outcol_h = 0; outcol < output_cols; outcol++,outcol_h+=h_expand) {
	outvalue = 0;
	for (int v = 0; v < v_expand; v++) {
	  for (h = 0; h < h_expand; h++) {
	    outvalue += inputData[inrow + v][outcol_h + h];
	  }
	}
	
	outputData[outrow][outcol] = (outvalue + numpix2) / numpix;
      }
      inrow += v_expand;
    }
  }

}
