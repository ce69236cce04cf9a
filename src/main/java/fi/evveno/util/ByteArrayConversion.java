package fi.evveno.util;

/**
 * Numbers stored in byte arrays.
 */
public class ByteArrayConversion
{
	/**
	 * The unsigned value of buf[from] up to, not including, buf[to], first byte most significant,
	 * as PNG stores its numbers. Four bytes of 2^31 or more come back negative.
	 */
	public static int bytesLEasUINT(byte[] buf, int from, int to)
	{
		int value = 0;

		// With from equal to to, the result is 0. Beyond four bytes, only the last four are kept.
		for (int i = from; i < to; i++)
			value = (value << 8) | (buf[i] & 0xff);
		return value;
	}
}
