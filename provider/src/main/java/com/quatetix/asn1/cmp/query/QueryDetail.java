/*
 * Holds one query criterion as an ASN.1 CHOICE: a serial number as an INTEGER under tag 0, or a
 * common name as a UTF8String under tag 1. The constructors set the tag and value directly.
 * getInstance rebuilds an instance from a tagged object, or parses encoded bytes and then treats
 * the result the same way. toASN1Primitive writes the value under an implicit context tag, which
 * is why getInstance reads the contents with explicit set to false.
 */
package com.quatetix.asn1.cmp.query;

import com.quatetix.asn1.ASN1Choice;
import com.quatetix.asn1.ASN1Encodable;
import com.quatetix.asn1.ASN1Integer;
import com.quatetix.asn1.ASN1Object;
import com.quatetix.asn1.ASN1Primitive;
import com.quatetix.asn1.ASN1TaggedObject;
import com.quatetix.asn1.DERTaggedObject;
import com.quatetix.asn1.DERUTF8String;

import java.io.IOException;
import java.math.BigInteger;

public class QueryDetail
        extends ASN1Object
        implements ASN1Choice {
    public static final int serialNumTAG = 0;
    public static final int commonNameTAG = 1;
    private int tag;
    private ASN1Encodable obj;

    /**
     * The tag is not checked against the value's type, and toString casts the value by the tag
     * alone.
     */
    public QueryDetail(int tag, ASN1Encodable name) {
        obj = name;
        this.tag = tag;
    }

    public QueryDetail(String commonName) {
        tag = commonNameTAG;
        obj = new DERUTF8String(commonName);
    }

    public QueryDetail(BigInteger serial) {
        tag = serialNumTAG;
        obj = new ASN1Integer(serial);
    }

    public static QueryDetail getInstance(Object obj) {
        if (obj == null || obj instanceof QueryDetail) {
            return (QueryDetail) obj;
        }

        if (obj instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagObj = (ASN1TaggedObject) obj;

            int tag = tagObj.getTagNo();
            switch (tag) {
                case serialNumTAG:
                    return new QueryDetail(tag, ASN1Integer.getInstance(tagObj, false));
                case commonNameTAG:
                    return new QueryDetail(tag, DERUTF8String.getInstance(tagObj, false));
                // Other tag numbers fall through to the checks below, and a tagged object then
                // ends in IllegalArgumentException.
                default:
                    break;
            }
        }

        if (obj instanceof byte[]) {
            try {
                return QueryDetail.getInstance(ASN1Primitive.fromByteArray((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("unable to parse encoded general name");
            }
        }

        // obj cannot be null here, because null returned at the first check.
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public int getTagNo() {
        return tag;
    }

    public ASN1Encodable getDetail() {
        return obj;
    }

    public String toString() {
        if (tag == serialNumTAG) {
            return "serial number = " + ((ASN1Integer) obj).getValue().toString(16);
        }
        // Every tag other than 0 is printed as a common name.
        return "commmon name = " + ((DERUTF8String) obj).getString();
    }

    public ASN1Primitive toASN1Primitive() {
        return new DERTaggedObject(false, tag, obj);
    }
}
