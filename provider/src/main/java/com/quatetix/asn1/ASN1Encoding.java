package com.quatetix.asn1;

/**
 * All ASN.1 values are encodable using the basic encoding rules (BER).
 * <p>
 * In some cases the encoding has to be restricted further to either the distinguished encoding rules (DER) or
 * the distinguished length encoding rules (DL). To try the make this simpler for the end user the interface
 * ASN1Encodable is provided with an extra method for encoding implemented by this interface.
 *
 * @see ASN1Encodable
 * @see com.quatetix.asn1.ASN1OutputStream
 */
public interface ASN1Encoding
{
    /**
     * DER - distinguished encoding rules.
     */
    String DER = "DER";

    /**
     * DL - distinguished length encoding rules.
     */
    String DL = "DL";

    /**
     * BER - basic encoding rules.
     */
    String BER = "BER";
}
