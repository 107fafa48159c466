/*
 * Base for the SM9 key structures: each subclass fixes how many integers it holds and names them.
 * This class builds the values from device byte arrays, or from a parsed sequence whose size it
 * checks. It writes them back as a DER SEQUENCE of INTEGERs and packs them into a 0x04-prefixed
 * point.
 */
package com.quatetix.asn1.pkcs;

import com.quatetix.asn1.ASN1EncodableVector;
import com.quatetix.asn1.ASN1Integer;
import com.quatetix.asn1.ASN1Object;
import com.quatetix.asn1.ASN1Primitive;
import com.quatetix.asn1.ASN1Sequence;
import com.quatetix.asn1.DERSequence;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;

/**
 * The form the SM9 key structures share: a SEQUENCE of unsigned INTEGERs, which the device gives
 * as 32-byte unsigned arrays.
 */
abstract class SM9IntegerSequence extends ASN1Object
{
  /**
   * Values in sequence order; subclass getters index straight into this array.
   */
  final BigInteger[] values;

  SM9IntegerSequence(byte[]... values)
  {
    this.values = new BigInteger[values.length];
    for (int i = 0; i < values.length; i++) {
      // Each array is read as unsigned, so a set top bit never yields a negative value.
      this.values[i] = BigIntegerUitl.toPositiveInteger(values[i]);
    }
  }

  SM9IntegerSequence(ASN1Sequence seq, int count)
  {
    // The size must match exactly: SM9MasterPrivateKey passes 1, so a two-element sequence throws.
    if (seq.size() != count) {
      throw new IllegalArgumentException("Bad sequence size: " + seq.size());
    }
    this.values = new BigInteger[count];
    for (int i = 0; i < count; i++) {
      this.values[i] = ASN1Integer.getInstance(seq.getObjectAt(i)).getPositiveValue();
    }
  }

  public ASN1Primitive toASN1Primitive()
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (BigInteger value : this.values) {
      v.add(new ASN1Integer(value));
    }
    return new DERSequence(v);
  }

  /**
   * 0x04 followed by each value as 32 unsigned bytes.
   */
  byte[] point()
  {
    // Length is 1 + 32n: two values give 65 bytes, four give 129.
    byte[] point = new byte[1 + 32 * this.values.length];
    point[0] = 4;
    for (int i = 0; i < this.values.length; i++) {
      // Value i fills the 32-byte slot at offset 1 + 32i; for i = 1 that is offset 33.
      System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(this.values[i]), 0, point, 1 + 32 * i, 32);
    }
    return point;
  }
}
