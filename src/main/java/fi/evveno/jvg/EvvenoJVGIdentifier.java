/*
 * Serializable holder of two fixed strings, an empty string and a zero int, all set by field
 * initializers; the constructor adds nothing.
 */
package fi.evveno.jvg;

import java.io.Serializable;

class EvvenoJVGIdentifier implements Serializable
{
	private String identifierString = "Acme JVG";
	private String copyright        = "Copyright 1998, 1999 Acme Ltd";
	private String validateString = "";
	private int validateCode      = 0;
	
	public EvvenoJVGIdentifier ()
	{
	}
}
