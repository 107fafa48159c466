package com.quatetix.crypto.engines;

import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.Digest;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.digests.SM3Digest;
import com.quatetix.crypto.encodings.SM2EncryptionEncoding;
import com.quatetix.crypto.generators.KDF2BytesGenerator;
import com.quatetix.crypto.params.KDFParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.Arrays;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 encryption in software (GM/T 0003.4): C1 = kG, C2 = M xor KDF(x2 || y2), C3 = SM3(x2 || M ||
 * y2). Encryption returns, and decryption takes, the DER SM2 ciphertext structure, as SM2HsmEngine
 * does, so either engine decrypts the other's output. This replaces Bouncy Castle's SM2Engine;
 * Bouncy Castle's GMCipherSpi, which this provider does not register, does not run on it.
 */
public class SM2Engine {
    /**
     * The most the DER structure adds to the plaintext: C1's two integers, C3 and the headers.
     */
    private static final int OVERHEAD = 112;

    protected SM2KeyParameters key;
    protected boolean forEncryption;
    private SecureRandom random;
    /**
     * The hash of C3 and of the key derivation.
     */
    private final Digest digest = new SM3Digest();

    /**
     * Takes an SM2 key, bare or in ParametersWithRandom.
     */
    public void init(boolean forEncryption, CipherParameters param) {
        random = null;
        if (param instanceof ParametersWithRandom) {
            random = ((ParametersWithRandom) param).getRandom();
            param = ((ParametersWithRandom) param).getParameters();
        }
        key = (SM2KeyParameters) param;
        this.forEncryption = forEncryption;
    }

    public int getInputBlockSize() {
        return forEncryption ? SM2EncryptionEncoding.MAX_BLOCK_LENGTH : SM2EncryptionEncoding.MAX_BLOCK_LENGTH + OVERHEAD;
    }

    public int getOutputBlockSize() {
        return forEncryption ? SM2EncryptionEncoding.MAX_BLOCK_LENGTH + OVERHEAD : SM2EncryptionEncoding.MAX_BLOCK_LENGTH;
    }

    public byte[] processBlock(byte[] in, int inOff, int inLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 engine not initialised");
        }
        byte[] data = Arrays.copyOfRange(in, inOff, inOff + inLen);
        try {
            return forEncryption ? encrypt(data) : decrypt(data);
        } catch (RuntimeCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeCryptoException(forEncryption ? "SM2 encryption error" : "SM2 ciphertext structure error", e);
        }
    }

    private byte[] encrypt(byte[] m) throws Exception {
        ECPoint p = SM2Soft.DOMAIN.getCurve().validatePoint(key.getX(), key.getY());
        while (true) {
            BigInteger k = SM2Soft.randomScalar(random);
            ECPoint c1 = SM2Soft.DOMAIN.getG().multiply(k).normalize();
            ECPoint s = p.multiply(k).normalize();
            byte[] c = kdf(s, m);
            // A key stream of zeros (C2 equal to M) takes another k.
            if (m.length == 0 || !Arrays.areEqual(c, m)) {
                SM2CipherStructure st = SM2StructureUtil.convert(c1.getAffineXCoord().toBigInteger(),
                        c1.getAffineYCoord().toBigInteger(), hash(s, m), c);
                return st.getEncoded("DER");
            }
        }
    }

    private byte[] decrypt(byte[] in) {
        SM2CipherStructure st = SM2CipherStructure.getInstance(in);
        ECPoint c1 = SM2Soft.DOMAIN.getCurve().validatePoint(st.getX(), st.getY());
        ECPoint s = c1.multiply(((SM2PrivateKeyParameters) key).getD()).normalize();
        byte[] m = kdf(s, st.getC());
        if (!Arrays.constantTimeAreEqual(hash(s, m), st.getM())) {
            throw new RuntimeCryptoException("SM2 ciphertext hash check failed");
        }
        return m;
    }

    /**
     * data xor KDF(x2 || y2), the key stream taken to the length of data.
     */
    private byte[] kdf(ECPoint s, byte[] data) {
        KDF2BytesGenerator kdf = new KDF2BytesGenerator(digest);
        kdf.init(new KDFParameters(Arrays.concatenate(s.getAffineXCoord().getEncoded(), s.getAffineYCoord().getEncoded()), null));
        byte[] out = new byte[data.length];
        kdf.generateBytes(out, 0, out.length);
        for (int i = 0; i != out.length; i++) {
            out[i] ^= data[i];
        }
        return out;
    }

    private byte[] hash(ECPoint s, byte[] m) {
        byte[] in = Arrays.concatenate(s.getAffineXCoord().getEncoded(), m, s.getAffineYCoord().getEncoded());
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(in, 0, in.length);
        digest.doFinal(out, 0);
        return out;
    }
}
