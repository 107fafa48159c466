/*
 * Orders byte arrays by first byte only, with bit 0x20 set in each, so 0x10 and 0x30 tie.
 */
package com.quatetix.jcajce.provider.keystore.jks;

import java.util.Comparator;

public class ByteArrayTagOrder implements Comparator
{
	public final int compare(Object obj1, Object obj2)
	{
		final byte[] b1 = (byte[]) obj1;
		final byte[] b2 = (byte[]) obj2;
		return (b1[0] | 0x20) - (b2[0] | 0x20);
	}
}
