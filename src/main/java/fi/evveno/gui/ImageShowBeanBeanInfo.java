/*
 * Maps the four standard bean icon kinds to GIF names and loads the chosen image for introspection
 * tools.
 */
package fi.evveno.gui;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class ImageShowBeanBeanInfo extends SimpleBeanInfo 
{

  /**
   * Gimme some nice icons...
   */
  public Image getIcon(int iconKind) 
  {
    String iconName=null;
    
    switch(iconKind)
      {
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
      // Other kinds yield null, meaning no icon.
      default:
	return null;
      }
  // loadImage resolves this path relative to this class's package.
  return loadImage("images/"+iconName);
  
  }	
}
