/*
 * Holds a raw public key as a byte string copied from a caller's buffer. encode wraps it in a DER
 * sequence of an algorithm identifier and a bit string, which is the SubjectPublicKeyInfo layout,
 * while getEncoded returns only the raw bytes.
 */
package com.quatetix.crypto.params;

import com.quatetix.asn1.ASN1EncodableVector;
import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.DERBitString;
import com.quatetix.asn1.DERSequence;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.util.Arrays;

import java.io.IOException;

public final class BCEd25519PublicKeyParameters extends AsymmetricKeyParameter {
    /**
     * Starts at 32, but both constructors overwrite it and then reallocate data to the new size.
     */
    private int KEY_SIZE = 32;
    private byte[] data = new byte[KEY_SIZE];


    public BCEd25519PublicKeyParameters(int keyIndex,int keyType,int bits,boolean isPrivate,byte[] buf, int off){
        super(null,isPrivate,keyIndex,keyType,bits);
        // Rounds the bit count up to whole bytes, so 255 or 256 bits give 32 and 257 gives 33. buf
        // must hold at least off + KEY_SIZE bytes, or arraycopy throws.
        KEY_SIZE = (bits + 7) / 8;
        data = new byte[KEY_SIZE];
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }

    public BCEd25519PublicKeyParameters(byte[] buf, int off,int keySize){
        // This form leaves keyIndex, keyType and bits at 0 and hsmIP null.
        super(false);
        KEY_SIZE = keySize;
        data = new byte[KEY_SIZE];
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }

    public byte[] encode() {
        ASN1EncodableVector v = new ASN1EncodableVector(2);
        v.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.101.112")));
        v.add(new DERBitString(data));
        try {
            return new DERSequence(v).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns a copy, so changing the result leaves the stored key bytes unchanged.
     */
    public byte[] getEncoded() {
        return Arrays.clone(data);
    }

}
