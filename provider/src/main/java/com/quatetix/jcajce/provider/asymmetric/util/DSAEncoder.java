/*
 * Declares how a signature's r and s integers become bytes and back; one encode form also takes n.
 */
package com.quatetix.jcajce.provider.asymmetric.util;

import java.io.IOException;
import java.math.BigInteger;

public interface DSAEncoder
{
	public byte[] encode(BigInteger r, BigInteger s, BigInteger n) throws IOException;

	public byte[] encode(BigInteger r, BigInteger s) throws IOException;

	public BigInteger[] decode(byte[] encoding) throws IOException;
}
