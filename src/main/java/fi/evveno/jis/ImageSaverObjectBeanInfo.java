/*
 * Gives bean tools an icon: each of the four standard icon kinds picks a GIF name, loaded from
 * images beside this class.
 */
package fi.evveno.jis;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class ImageSaverObjectBeanInfo extends SimpleBeanInfo {

  public Image getIcon(int iconKind) {
    String iconName=null;
    
    switch(iconKind){
    case ICON_COLOR_16x16:
      iconName="ImageSaverObjectIconColor16x16.gif";
      break;
    case ICON_COLOR_32x32:
      iconName="ImageSaverObjectIconColor32x32.gif";
      break;
    case ICON_MONO_16x16:
      iconName="ImageSaverObjectIconMono16x16.gif";
      break;
    case ICON_MONO_32x32:
      iconName="ImageSaverObjectIconMono32x32.gif";
      break;
    // Unrecognized kinds return null, so no load is attempted.
    default:
      return null;
    }
    return loadImage("images/"+iconName);
    
  }	

}
