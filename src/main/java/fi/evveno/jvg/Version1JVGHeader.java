package fi.evveno.jvg;

import java.util.Date;

/**
 * The header that every new recording starts with: version 1 of the JVG format, with the time
 * and the Java and OS of its making.
 */
public class Version1JVGHeader extends JVGHeader
{
	public Version1JVGHeader()
	{
		// The version is kept as a string.
		idJVGVersion  = "1";
		creator       = GraphicsRecording.class.getName();
		// This is the time the header object is made.
		creationTime  = new Date();
		// System.getProperty gives null for any property that is not set.
		javaVersion   = System.getProperty("java.version");
		javaVendor    = System.getProperty("java.vendor");
		javaVendorURL = System.getProperty("java.vendor.url");
		osName        = System.getProperty("os.name");
		osArch        = System.getProperty("os.arch");
		osVersion     = System.getProperty("os.version");
	}
}
