/*
 * Adapts SM2 signing and verifying to the JCA Signature SPI. Each init call turns the key into
 * SM2KeyParameters, computes Z_A when the variant asks for it, and primes the digest. The update
 * calls feed message bytes into that digest. Sign and verify finalize the digest, hand the hash to
 * the shared encoding, and re-prime the digest with Z_A. An init call must come before any update,
 * sign or verify, since the encoding and the Z_A prefix are set only there. The nested subclasses
 * only choose the digest and whether Z_A is used.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.crypto.Digest;
import com.quatetix.crypto.digests.MD2Digest;
import com.quatetix.crypto.digests.MD4Digest;
import com.quatetix.crypto.digests.MD5Digest;
import com.quatetix.crypto.digests.NullDigest;
import com.quatetix.crypto.digests.RIPEMD128Digest;
import com.quatetix.crypto.digests.RIPEMD160Digest;
import com.quatetix.crypto.digests.RIPEMD256Digest;
import com.quatetix.crypto.digests.SHA1Digest;
import com.quatetix.crypto.digests.SHA224Digest;
import com.quatetix.crypto.digests.SHA256Digest;
import com.quatetix.crypto.digests.SHA384Digest;
import com.quatetix.crypto.digests.SHA512Digest;
import com.quatetix.crypto.digests.SM3Digest;
import com.quatetix.crypto.encodings.SM2SignatureEncoding;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.signers.SM2Signer;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * SM2 signatures of a digest of the message: SM3 of Z_A (default user id of GM/T 0009) and the
 * message for SM3WithSM2, else the named digest of the message alone. SM2SignatureEncoding signs on
 * the HSM or in software; the signature is the DER SM2 signature structure.
 */
public class DigestSignatureSpi extends SignatureSpi {
    /**
     * One digest object serves every message of this instance, so its state carries over between
     * init, update and sign or verify calls.
     */
    private final Digest digest;
    /**
     * Among the subclasses here, only SM3WithSM2Encryption passes true.
     */
    private final boolean withZ;
    private final SM2SignatureEncoding encoding = new SM2SignatureEncoding();
    /**
     * Z_A of the current key, which starts every message, or null.
     */
    private byte[] z;

    protected DigestSignatureSpi(Digest digest) {
        this(digest, false);
    }

    protected DigestSignatureSpi(Digest digest, boolean withZ) {
        this.digest = digest;
        this.withZ = withZ;
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        init(false, publicKey);
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        init(true, privateKey);
    }

    private void init(boolean forSigning, Key key) throws InvalidKeyException {
        // The cast throws ClassCastException, not InvalidKeyException, if the converted key is not
        // SM2KeyParameters.
        SM2KeyParameters params = (SM2KeyParameters) SM2Util.generateKeyParameter(key);
        // Clearing z before the check below means a refused key cannot leave the previous key's
        // Z_A in place.
        z = null;
        if (withZ) {
            // Z_A hashes the public point coordinates, so a key with no X cannot be used here.
            if (params.getX() == null) {
                throw new InvalidKeyException("Z_A needs the public point of the key");
            }
            z = SM2Signer.getZ(digest, SM2Signer.DEFAULT_USER_ID, params.getX(), params.getY());
        }
        // The reset comes after getZ, which is given this same digest, and it also drops any
        // half-hashed message from an earlier use.
        digest.reset();
        if (z != null) {
            // Z_A goes in first so that every message byte from the update calls is hashed after
            // it.
            digest.update(z, 0, z.length);
        }
        encoding.init(forSigning, params);
    }

    protected void engineUpdate(byte b) throws SignatureException {
        digest.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        digest.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        byte[] hash = digestDoFinal();
        try {
            return encoding.sign(hash, 0, hash.length);
        } catch (RuntimeException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        byte[] hash = digestDoFinal();
        try {
            // Verify failures are wrapped the same way; a signature that simply does not match
            // returns false from the encoding instead.
            return encoding.verify(sigBytes, 0, sigBytes.length, hash, 0, hash.length);
        } catch (RuntimeException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }

    /**
     * The hash of the message; the digest starts again with Z_A for the next one.
     */
    private byte[] digestDoFinal() {
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        // Without this, a second sign or verify after the same init would hash the message without
        // Z_A and would not match a signature made with it.
        if (z != null) {
            digest.update(z, 0, z.length);
        }
        return hash;
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        // Both parameter methods throw UnsupportedOperationException rather than the
        // InvalidParameterException in their signatures.
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineGetParameter unsupported");
    }

    /**
     * The NullDigest computes no hash, so the caller's bytes reach the encoding in place of a
     * digest.
     */
    static public class noneSM2 extends DigestSignatureSpi {
        public noneSM2() {
            super(new NullDigest());
        }
    }

    /**
     * This is the only variant that prefixes Z_A.
     */
    static public class SM3WithSM2Encryption extends DigestSignatureSpi {
        public SM3WithSM2Encryption() {
            super(new SM3Digest(), true);
        }
    }

    /**
     * SM3 of the message alone, with no Z_A, so its signatures differ from those of
     * SM3WithSM2Encryption for the same key and message.
     */
    static public class SM3WithoutKeyWithSM2Encryption extends DigestSignatureSpi {
        public SM3WithoutKeyWithSM2Encryption() {
            super(new SM3Digest());
        }
    }

    /**
     * This and every later subclass signs the named digest of the message alone, without Z_A.
     */
    static public class MD2WithSM2Encryption extends DigestSignatureSpi {
        public MD2WithSM2Encryption() {
            super(new MD2Digest());
        }
    }

    static public class MD4WithSM2Encryption extends DigestSignatureSpi {
        public MD4WithSM2Encryption() {
            super(new MD4Digest());
        }
    }

    static public class MD5WithSM2Encryption extends DigestSignatureSpi {
        public MD5WithSM2Encryption() {
            super(new MD5Digest());
        }
    }

    static public class SHA1WithSM2Encryption extends DigestSignatureSpi {
        public SHA1WithSM2Encryption() {
            super(new SHA1Digest());
        }
    }

    static public class SHA224WithSM2Encryption extends DigestSignatureSpi {
        public SHA224WithSM2Encryption() {
            super(new SHA224Digest());
        }
    }

    static public class SHA256WithSM2Encryption extends DigestSignatureSpi {
        public SHA256WithSM2Encryption() {
            super(new SHA256Digest());
        }
    }

    static public class SHA384WithSM2Encryption extends DigestSignatureSpi {
        public SHA384WithSM2Encryption() {
            super(new SHA384Digest());
        }
    }

    static public class SHA512WithSM2Encryption extends DigestSignatureSpi {
        public SHA512WithSM2Encryption() {
            super(new SHA512Digest());
        }
    }

    static public class RIPEMD160WithSM2Encryption extends DigestSignatureSpi {
        public RIPEMD160WithSM2Encryption() {
            super(new RIPEMD160Digest());
        }
    }

    static public class RIPEMD128WithSM2Encryption extends DigestSignatureSpi {
        public RIPEMD128WithSM2Encryption() {
            super(new RIPEMD128Digest());
        }
    }

    static public class RIPEMD256WithSM2Encryption extends DigestSignatureSpi {
        public RIPEMD256WithSM2Encryption() {
            super(new RIPEMD256Digest());
        }
    }
}
