package fi.evveno.jis;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A bean that saves its image to its file as a JPEG.
 */
public class ImageSaverObject implements Serializable {

  private ImageSerializer image;
  private String fileName;

  public ImageSaverObject() {
  }

  public Image getImage() {
    return (image == null ? null : image.getImage());
  }

  public void setImage(Image img) {
    // An Image is not Serializable, so the wrapper carries it when the bean is serialized.
    image = new ImageSerializer(img);
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String name) {
    fileName = name;
  }

  /**
   * Saves the image to the file as a JPEG through JPEGImageSaver.
   */
  public void saveImage() throws IOException {
    JPEGImageSaver saver = new JPEGImageSaver(getImage());
    // The stream is closed even when save fails. A failed save can leave a partial file, since the
    // file is created or truncated here.
    OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
    try {
      saver.save(out);
    } finally {
      out.close();
    }
  }

}
