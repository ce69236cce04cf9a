/*
 * Abstract serializable holder of public String fields and one Date, with no methods, left for
 * subclasses and callers to fill.
 */
package fi.evveno.jvg;

import java.io.Serializable;
import java.util.Date;

public abstract class JVGHeader implements Serializable
{

	public String	idJVGVersion;
	public String	creator;

	public Date	creationTime;

	public String	javaVersion;
	public String	javaVendor;
	public String	javaVendorURL;
	public String	osName;
	public String	osArch;
	public String	osVersion;

}
