package fi.evveno.jis;

/**
 * What the compressor keeps of one colour component: its sampling factors, given by
 * JPEGImageSaver, and the sizes that JPEGMaster works out from them.
 */
class JPEGComponentInfo {
  /**
   * JPEGImageSaver sets these to 2 for Y and 1 for Cb and Cr.
   */
  int hSampFactor;
  int vSampFactor;
  // The component's id in the frame and scan headers.
  int componentIndex;
  int DCTscaledSize;
  int widthInBlocks;
  int heightInBlocks;
  /**
   * These round up. At 100x75 Cb gets 50x38.
   */
  int downsampledWidth;
  int downsampledHeight;
  boolean componentNeeded;
  // Blocks and samples of the component in one MCU.
  int MCUwidth;
  int MCUheight;
  int MCUblocks;
  int MCUsampleWidth;
  int lastColWidth;
  int lastRowHeight;
}
