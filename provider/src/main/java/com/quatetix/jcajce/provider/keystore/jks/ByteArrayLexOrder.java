/*
 * Orders byte arrays lexicographically, reading each byte as unsigned.
 */
package com.quatetix.jcajce.provider.keystore.jks;

import java.util.Comparator;

public class ByteArrayLexOrder implements Comparator
{
	public final int compare(Object obj1, Object obj2)
	{
		final byte[] b1 = (byte[]) obj1;
		final byte[] b2 = (byte[]) obj2;
		for (int i = 0; i < b1.length && i < b2.length; i++)
		{
			// Masking with 0xff makes 0x80 sort above 0x7f: 128 - 127 = 1.
			final int ret = (b1[i] & 0xff) - (b2[i] & 0xff);
			if (ret != 0)
			{
				return ret;
			}
		}
		// A prefix sorts before the longer array.
		return b1.length - b2.length;
	}
}
