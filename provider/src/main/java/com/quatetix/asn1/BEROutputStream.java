/*
 * Writes BER using only the ASN1OutputStream behaviour it inherits.
 */
package com.quatetix.asn1;

import java.io.OutputStream;

class BEROutputStream
    extends ASN1OutputStream
{
    BEROutputStream(OutputStream os)
    {
        super(os);
    }
}
