/*
 * Represents a query request as a two-element ASN.1 SEQUENCE: an INTEGER request id followed by a
 * QueryDetail choice. getInstance accepts an existing instance or anything
 * ASN1Sequence.getInstance accepts, and reads elements 0 and 1 in that order. toASN1Primitive
 * writes them back in the same order as a DER sequence.
 */
package com.quatetix.asn1.cmp.query;

import com.quatetix.asn1.ASN1EncodableVector;
import com.quatetix.asn1.ASN1Integer;
import com.quatetix.asn1.ASN1Object;
import com.quatetix.asn1.ASN1Primitive;
import com.quatetix.asn1.ASN1Sequence;
import com.quatetix.asn1.ASN1TaggedObject;
import com.quatetix.asn1.DERSequence;

public class QueryReqMsg
        extends ASN1Object {
    private ASN1Integer queryReqId;
    private QueryDetail queryDetail;

    /**
     * Only indexes 0 and 1 are read, so any further elements are ignored.
     */
    private QueryReqMsg(ASN1Sequence seq) {
        queryReqId = ASN1Integer.getInstance(seq.getObjectAt(0));
        queryDetail = QueryDetail.getInstance(seq.getObjectAt(1));
    }

    public static QueryReqMsg getInstance(Object o) {
        if (o instanceof QueryReqMsg) {
            return (QueryReqMsg) o;
        } else if (o != null) {
            return new QueryReqMsg(ASN1Sequence.getInstance(o));
        }

        // Null input gives null rather than an exception.
        return null;
    }

    /**
     * explicit tells ASN1Sequence.getInstance whether the sequence is wrapped inside the tag or
     * replaces its contents.
     */
    public static QueryReqMsg getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public QueryReqMsg(ASN1Integer queryReqId, QueryDetail queryDetail) {
        this.queryReqId = queryReqId;
        this.queryDetail = queryDetail;
    }

    public ASN1Integer getQueryReqId() {
        return queryReqId;
    }

    public QueryDetail getQueryDetail() {
        return queryDetail;
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(queryReqId);
        v.add(queryDetail);
        return new DERSequence(v);
    }
}
