/*
 * Object identifiers for the GM symmetric ciphers and for SM2 and SM9. The SM2 sub-identifiers are
 * derived from the sm2 constant with branch.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1ObjectIdentifier;

/**
 * 国密算法标识 (GM/T 0006), under 1.2.156.10197.1.
 */
public interface GBObjectIdentifiers
{
    ASN1ObjectIdentifier sm1 = new ASN1ObjectIdentifier("1.2.156.10197.1.102");

    ASN1ObjectIdentifier ssf33 = new ASN1ObjectIdentifier("1.2.156.10197.1.103");

    ASN1ObjectIdentifier sm4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");

    ASN1ObjectIdentifier sm7 = new ASN1ObjectIdentifier("1.2.156.10197.1.105");

    /**
     * sm2_1 to sm2_3 read this constant, so it must stay declared above them.
     */
    ASN1ObjectIdentifier sm2 = new ASN1ObjectIdentifier("1.2.156.10197.1.301");

    /** SM2 签名 */
    ASN1ObjectIdentifier sm2_1 = sm2.branch("1");

    /** SM2 密钥交换 */
    ASN1ObjectIdentifier sm2_2 = sm2.branch("2");

    /** SM2 加密 */
    ASN1ObjectIdentifier sm2_3 = sm2.branch("3");

    /** SM9 签名 */
    ASN1ObjectIdentifier sm9_1 = new ASN1ObjectIdentifier("1.2.156.10197.1.302.1");

    /** SM9 加密 */
    ASN1ObjectIdentifier sm9_3 = new ASN1ObjectIdentifier("1.2.156.10197.1.302.3");
}
