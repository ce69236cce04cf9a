package fi.evveno.gui;

import fi.evveno.jvg.VectorImageProducer;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Shows a VectorImageProducer, a GraphicsRecording or a PNGReader, by playing it in paint.
 */
public class ImageShowBean extends Canvas
{
  private VectorImageProducer producer;

  public ImageShowBean()
  {
  }

  public VectorImageProducer getProducer()
  {
    return producer;
  }

  public void setProducer(VectorImageProducer producer)
  {
    this.producer = producer;
    // The new producer is shown without waiting for some other repaint.
    repaint();
  }

  public void paint(Graphics g)
  {
    // With no producer the canvas is left as it is.
    if (producer != null)
      producer.playIt(g, this);
  }

  /**
   * The producer's size where the producer knows it.
   */
  public Dimension getPreferredSize()
  {
    // Where the producer reports zero or less, the size given to setPreferredSize, or the default,
    // is used.
    if (producer != null && producer.getWidth() > 0 && producer.getHeight() > 0)
      return new Dimension(producer.getWidth(), producer.getHeight());
    return super.getPreferredSize();
  }
}
