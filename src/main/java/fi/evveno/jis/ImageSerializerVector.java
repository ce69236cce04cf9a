package fi.evveno.jis;

import java.util.Vector;

/**
 * The ImageSerializers of one recording, written with it.
 */
public class ImageSerializerVector extends Vector {

  /**
   * The capacity only reserves room; the vector starts empty.
   */
  public ImageSerializerVector(int initialCapacity) {
    super(initialCapacity);
  }

}
