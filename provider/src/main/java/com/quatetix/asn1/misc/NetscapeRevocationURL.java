/*
 * Wraps an IA5String that holds a revocation URL and adds a label in toString.
 */
package com.quatetix.asn1.misc;

import com.quatetix.asn1.DERIA5String;

/**
 * The NetscapeRevocationURL object.
 * <pre>
 * NetscapeRevocationURL ::= IA5String
 * </pre>
 */
public class NetscapeRevocationURL
    extends DERIA5String
{
    public NetscapeRevocationURL(DERIA5String str)
    {
        // Copies only the source's text, so str must not be null.
        super(str.getString());
    }

    public String toString()
    {
        return "NetscapeRevocationURL: " + this.getString();
    }
}
