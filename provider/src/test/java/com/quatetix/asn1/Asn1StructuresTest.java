/*
 * Round-trips CMP query messages and a Netscape revocation URL through DER. roundTrip encodes a
 * QueryReqMsg with id 7, parses it, checks the id and that re-encoding gives the same bytes, then
 * returns the parsed message so the caller can check which QueryDetail choice came back.
 */
package com.quatetix.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quatetix.asn1.cmp.query.QueryDetail;
import com.quatetix.asn1.cmp.query.QueryReqMsg;
import com.quatetix.asn1.misc.NetscapeRevocationURL;

import java.math.BigInteger;

import org.junit.Test;

public class Asn1StructuresTest {

    private static QueryReqMsg roundTrip(QueryDetail detail) throws Exception {
        byte[] der = new QueryReqMsg(new ASN1Integer(7), detail).getEncoded();
        QueryReqMsg parsed = QueryReqMsg.getInstance(der);
        assertEquals(BigInteger.valueOf(7), parsed.getQueryReqId().getValue());
        assertArrayEquals(der, parsed.getEncoded());
        return parsed;
    }

    @Test
    public void queryReqMsgRoundTripsBothChoiceArms() throws Exception {
        QueryDetail serial = roundTrip(new QueryDetail(BigInteger.valueOf(255))).getQueryDetail();
        assertEquals(QueryDetail.serialNumTAG, serial.getTagNo());
        // 255 is printed in hex, as ff.
        assertEquals("serial number = ff", serial.toString());

        QueryDetail name = roundTrip(new QueryDetail("alice")).getQueryDetail();
        assertEquals(QueryDetail.commonNameTAG, name.getTagNo());
        assertEquals("alice", ((DERUTF8String) name.getDetail()).getString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void queryDetailRejectsUnknownTag() {
        // The test expects tag 2 to match neither the serial number tag nor the common name tag,
        // so getInstance throws.
        QueryDetail.getInstance(new DERTaggedObject(false, 2, new ASN1Integer(1)));
    }

    @Test
    public void netscapeRevocationUrlEncodesAsIa5String() throws Exception {
        String url = "http://crl.example.test/revoked";
        byte[] der = new NetscapeRevocationURL(new DERIA5String(url)).getEncoded();
        // The first DER byte is the tag, so an IA5String tag there shows the URL is encoded as a
        // bare string with no wrapper.
        assertEquals(BERTags.IA5_STRING, der[0]);

        NetscapeRevocationURL parsed = new NetscapeRevocationURL(DERIA5String.getInstance(der));
        assertEquals(url, parsed.getString());
        assertEquals("NetscapeRevocationURL: " + url, parsed.toString());
    }
}
