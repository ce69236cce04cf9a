package fi.evveno.jis;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds one Image. Until it is serialized getImage returns the very Image it was given; it is
 * written as its width, height and ARGB values and read back as an Image made from them.
 */
public class ImageSerializer implements Serializable {

  /**
   * This field is not serialized; writeObject and readObject carry the pixels instead.
   */
  private transient Image image;

  public ImageSerializer(Image img) {
    image = img;
  }

  public Image getImage() {
    return image;
  }

  /**
   * Grabs the image's pixels as ARGB values; the grabber tells their width and height.
   */
  static PixelGrabber grab(Image img) throws IOException {
    // A width and height of -1 take the whole image. Passing true gives default ARGB ints whatever
    // the source's colour model.
    PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
    try {
      grabber.grabPixels();
    } catch (InterruptedException e) {
      // Callers have to handle only IOException.
      throw new InterruptedIOException("Image grabbing interrupted");
    }
    return grabber;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    PixelGrabber grabber = grab(image);
    // The order width, height, pixels must match readObject.
    out.writeInt(grabber.getWidth());
    out.writeInt(grabber.getHeight());
    out.writeObject(grabber.getPixels());
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    int width = in.readInt();
    int height = in.readInt();
    // The image is always read back as TYPE_INT_ARGB, whatever type was written.
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    img.setRGB(0, 0, width, height, (int[]) in.readObject(), 0, width);
    image = img;
  }

}
