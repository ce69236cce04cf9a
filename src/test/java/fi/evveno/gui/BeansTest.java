/*
 * Checks ImageShowBean and ImageSaverObject as beans: each one's BeanInfo gives all four icon
 * kinds and null for any other kind. It also checks that painting an ImageShowBean replays its
 * recording.
 */
package fi.evveno.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fi.evveno.jis.ImageSaverObject;
import fi.evveno.jvg.RecorderGraphics;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.Introspector;
import org.junit.Test;

public class BeansTest
{

  @Test
  public void eachBeanInfoGivesTheFourIcons() throws Exception
  {
    int[] kinds = { BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32,
                    BeanInfo.ICON_MONO_16x16, BeanInfo.ICON_MONO_32x32 };
    for (Class bean : new Class[] { ImageShowBean.class, ImageSaverObject.class })
      {
        BeanInfo info = Introspector.getBeanInfo(bean);
        for (int kind : kinds)
          assertNotNull(bean + " icon " + kind, info.getIcon(kind));
        // 99 matches none of BeanInfo's four icon constants.
        assertNull(info.getIcon(99));
      }
  }

  @Test
  public void paintPlaysTheRecording()
  {
    RecorderGraphics g = new RecorderGraphics();
    g.setColor(Color.red);
    g.fillRect(2, 2, 5, 5);
    ImageShowBean bean = new ImageShowBean();
    bean.setProducer(g.getRecording());

    // A new TYPE_INT_RGB image is black, so any pixel the replay leaves untouched reads 0.
    BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    bean.paint(img.getGraphics());
    // fillRect(2, 2, 5, 5) covers 2..6 on both axes, so 4,4 lies inside the square and 8,8 lies
    // outside it.
    assertEquals(0xff0000, img.getRGB(4, 4) & 0xffffff);
    assertEquals(0, img.getRGB(8, 8) & 0xffffff);
  }
}
