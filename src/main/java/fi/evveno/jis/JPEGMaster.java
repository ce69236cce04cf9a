package fi.evveno.jis;

import java.io.IOException;

class JPEGMaster {
  // Whether passStartup should be called before the pass is run.
  boolean callPassStartup;
  boolean isLastPass;

  private final int MAIN_PASS = 0;
  private final int HUFF_OPT_PASS = 1;
  private final int OUTPUT_PASS = 2;

  private int passType;
  private int passNumber;
  private int totalPasses;
  private int scanNumber;

  public JPEGMaster(JPEGImageSaver cinfo, boolean transcodeOnly)
      throws IOException {
    initialSetup(cinfo);
    if (cinfo.scanInfo != null) {
      // scan scripts are not supported
      throw new IOException(
          "Requested feature was omitted at compile time");
    }
    // Progressive mode is forced off and a single scan is used, so the progressive branch below
    // never sets optimizeCoding.
    cinfo.progressiveMode = false; /* no progressive JPEG */
    cinfo.numScans = 1;

    if (cinfo.progressiveMode) {
      cinfo.optimizeCoding = true; /* progressive implies optimized Huffman */
    }
    /* Figure out what pass types to run. */
    if (transcodeOnly) {
      if (cinfo.optimizeCoding) {
        passType = HUFF_OPT_PASS;
      } else {
        passType = OUTPUT_PASS;
      }
    } else {
      passType = MAIN_PASS;

    }
    scanNumber = 0;
    passNumber = 0;
    // With optimized coding each scan takes a gathering pass plus an output pass, so one scan
    // gives two passes.
    if (cinfo.optimizeCoding) {
      /* If multipass, anticipate two passes per scan. */
      totalPasses = cinfo.numScans * 2;
    } else {
      totalPasses = cinfo.numScans;
    }

  }

  public void initialSetup(JPEGImageSaver cinfo) throws IOException {
    /* Check for an empty image */
    if ((cinfo.height <= 0)
        || (cinfo.width <= 0)
        || (cinfo.numComponents <= 0)
        || (cinfo.inputComponents <= 0))
    {
      throw new IOException("Empty JPEG image (DNL not supported)");
    }
    if ((cinfo.height > 65500)
        || (cinfo.width > 65500)) {
      throw new IOException(
          "Maximum supported image dimension is %u pixels");
    }
    // Computed as long so an overflowing product is caught by the narrowing check below instead of
    // silently wrapping.
    long samplesperrow = (long) cinfo.width * cinfo.inputComponents;
    int jd_samplesperrow = (int) samplesperrow;
    if (jd_samplesperrow != samplesperrow) {
      throw new IOException(
          "Image too wide for this implementation");
    }
    if (cinfo.dataPrecision != 8) {
      throw new IOException("Unsupported JPEG data precision %d");
    }
    if (cinfo.numComponents > 10) {
      throw new IOException(
          "Too many color components: %d, max %d");
    }
    /*
     * Compute maximum sampling factors; check factor validity.
     */

    cinfo.maxHsampFactor = 1;
    cinfo.maxVsampFactor = 1;
    int ci;
    for (ci = 0; ci < cinfo.numComponents; ci++) {
      // Every sampling factor must lie in 1..4; the maxima found here feed all block and sample
      // size calculations below.
      JPEGComponentInfo comp = (JPEGComponentInfo) cinfo.compInfoVector
          .elementAt(ci);
      if ((comp.hSampFactor <= 0)
          || (comp.hSampFactor > 4)
          || (comp.vSampFactor <= 0)
          || (comp.vSampFactor > 4)) {
        throw new IOException("Bogus sampling factors");
      }
      cinfo.maxHsampFactor = Math.max(cinfo.maxHsampFactor,
          comp.hSampFactor);
      cinfo.maxVsampFactor = Math.max(cinfo.maxVsampFactor,
          comp.vSampFactor);
    }

    // Compute dimensions of components

    for (ci = 0; ci < cinfo.numComponents; ci++) {
      JPEGComponentInfo comp = (JPEGComponentInfo) cinfo.compInfoVector
          .elementAt(ci);

      // Fill in the correct component_index value too
      comp.componentIndex = ci + 1;
      comp.DCTscaledSize = 8;
      // Size in DCT blocks
      comp.widthInBlocks = (int) (Math.ceil((double) cinfo.width
          * comp.hSampFactor
          / (cinfo.maxHsampFactor * 8)));
      comp.heightInBlocks = (int) (Math.ceil((double) cinfo.height
          * comp.vSampFactor
          / (cinfo.maxVsampFactor * 8)));

      // Size in samples
      comp.downsampledWidth = (int) Math.ceil(((double) cinfo.width
          * comp.hSampFactor)
          / cinfo.maxHsampFactor);

      comp.downsampledHeight = (int) Math.ceil((double) cinfo.height
          * comp.vSampFactor / cinfo.maxVsampFactor);
      comp.componentNeeded = true;
    }
    // Rounded up: height 100 with max vertical factor 2 gives 7 MCU rows.
    cinfo.totaliMCURows = (int) (Math.ceil((double) cinfo.height
        / (cinfo.maxVsampFactor * 8)));
  }

  public void selectScanParameters(JPEGImageSaver cinfo)
      throws IOException {
    int ci;

    // Only up to four components may share one scan, tighter than the ten allowed by initialSetup.
    if (cinfo.numComponents > 4) {
      throw new IOException(
          "Too many color components: %d, max %d");
    }
    cinfo.compsInScan = cinfo.numComponents;
    for (ci = 0; ci < cinfo.numComponents; ci++) {
      cinfo.curCompInfo.setElementAt(cinfo.compInfoVector
          .elementAt(ci), ci); /* ptr to component descriptor */
    }
    // Ss=0, Se=63, Ah=Al=0 select a single sequential scan covering all 64 coefficients.
    cinfo.Ss = 0;
    cinfo.Se = 63;
    cinfo.Ah = 0;
    cinfo.Al = 0;
  }

  public void perScanSetup(JPEGImageSaver cinfo) throws IOException {
    System.out.println("perScanSetup");

    if (cinfo.compsInScan == 1) {
      // Noninterleaved (single-component) scan
      JPEGComponentInfo comp = (JPEGComponentInfo) cinfo.curCompInfo
          .elementAt(0);

      // Overall image size in MCUs
      cinfo.MCUsPerRow = comp.widthInBlocks;
      cinfo.MCURowsInScan = comp.heightInBlocks;
      // For noninterleaved scan, always one block per MCU
      comp.MCUwidth = 1;
      comp.MCUheight = 1;
      comp.MCUblocks = 1;
      comp.MCUsampleWidth = 8;
      comp.lastColWidth = 1;

      // Compute the height of the last block row.
      int tmp = comp.heightInBlocks % comp.vSampFactor;
      if (tmp == 0) {
        tmp = comp.vSampFactor;
      }
      comp.lastRowHeight = tmp;

      // Prepare array indicating which components will be present in
      // each MCU.
      cinfo.blocksInMCU = 1;
      cinfo.MCUmembership[0] = 0;

    } else {
      // Interleaved (multi-component) scan
      if ((cinfo.compsInScan <= 0)
          || (cinfo.compsInScan > 4)) {
        throw new IOException(
            "Too many color components: %d, max %d");
      }

      // Overall image size in MCUs
      cinfo.MCUsPerRow = (int) Math
          .ceil((double) cinfo.width
              / (cinfo.maxHsampFactor * 8));
      cinfo.MCURowsInScan = (int) Math
          .ceil((double) cinfo.height
              / (cinfo.maxVsampFactor * 8));

      cinfo.blocksInMCU = 0;

      for (int ci = 0; ci < cinfo.compsInScan; ci++) {
          JPEGComponentInfo comp = (JPEGComponentInfo) cinfo.curCompInfo.elementAt(ci);
          // Sampling factors give # of blocks of component in each MCU
	  comp.MCUwidth = comp.hSampFactor;
	  comp.MCUheight = comp.vSampFactor;
	  comp.MCUblocks = comp.MCUwidth * comp.MCUheight;

	  comp.MCUsampleWidth = comp.MCUwidth * 8;

	  // Compute the width of the last block column and the height
	  // of the last block row.
	  int tmp = comp.widthInBlocks % comp.MCUwidth;
	  if (tmp == 0) {
	    tmp = comp.MCUwidth;
	  }
	  comp.lastColWidth = tmp;
	  
	  tmp = comp.heightInBlocks % comp.MCUheight;
	  if (tmp == 0) {
	    tmp = comp.MCUheight;
	  }
	  comp.lastRowHeight = tmp;
	  
	  // Prepare array indicating which components will be present in
          // each MCU.
	  int mcublks = comp.MCUblocks;
	  // An MCU may hold at most ten blocks in total; e.g. three components at 2x2 need 12 and are
	  // rejected.
	  if (cinfo.blocksInMCU + mcublks > 10) {
	    throw new IOException("Sampling factors too large for interleaved scan");
	  } 
	  // Records which component owns each block slot, in component order, for the entropy encoder.
	  while( (mcublks--)>0 ){
	    cinfo.MCUmembership[cinfo.blocksInMCU++] = ci;
	  }
      }      
    }
    // Restart interval is counted in MCUs and capped at 65535 to fit the 16-bit marker field.
    if (cinfo.restartInRows > 0) {
      int nominal = cinfo.restartInRows * cinfo.MCUsPerRow;
      cinfo.restartInterval = Math
          .min(nominal, 65535);
    }
  }

  public void prepareForPass(JPEGImageSaver cinfo) throws IOException {
    switch (passType) {
    case MAIN_PASS:
      System.out.println("MAIN_PASS");
      /*
       * Always do precalculation of the scan parameters now.
       */
      selectScanParameters(cinfo);
      perScanSetup(cinfo);
      if (!cinfo.rawDataIn) {
        cinfo.cconvert.startPass(cinfo);
        cinfo.downsample.startPass(cinfo);
        cinfo.prep.startPass(cinfo, 0);
      }
      // Only the plain single-pass path leaves headers to passStartup; the optimized path writes
      // them in the output pass.
      if (cinfo.optimizeCoding) {
        callPassStartup = false;
        isLastPass = (passNumber == (totalPasses - 1));
      } else {
        callPassStartup = true;
        isLastPass = (passNumber == (totalPasses - 1));
      }
      break;

    case HUFF_OPT_PASS:
      selectScanParameters(cinfo);
      perScanSetup(cinfo);
      // The DC refinement condition falls through to OUTPUT_PASS on purpose; the missing break is
      // what runs the output pass right away.
      if ((cinfo.Ss == 0) && (cinfo.Ah != 0) &&
          !cinfo.arithCode) {
        // We simply skip the DC refinement pass
        passType = OUTPUT_PASS;
        passNumber++;
      } else {
        callPassStartup = false;
        isLastPass = (passNumber == (totalPasses - 1));
        break;
      }
    case OUTPUT_PASS:
      System.out.println("OUTPUT_PASS");
      // With optimized coding the scan parameters were already set up by the preceding pass, so
      // they are not recomputed.
      if (!cinfo.optimizeCoding) {
        selectScanParameters(cinfo);
        perScanSetup(cinfo);
      }
      if (scanNumber == 0) {
        /* Output frame headers at the beginning of pass 0 */
        cinfo.writeFrameHeader();
      }
      cinfo.writeScanHeader();
      callPassStartup = false;
      isLastPass = (passNumber == (totalPasses - 1));
      break;
    default:
      throw new IOException(
          "Requested feature was omitted at compile time");
    }
  }

  /**
   * Clears the flag first so headers are written only once for this pass.
   */
  public void passStartup(JPEGImageSaver cinfo) throws IOException {
    callPassStartup = false;
    cinfo.writeFrameHeader();
    cinfo.writeScanHeader();
  }

}
