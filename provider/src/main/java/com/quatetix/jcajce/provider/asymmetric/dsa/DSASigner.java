/*
 * Supplies the JCA signature classes for DSA. Each nested class fixes a message digest and a
 * DSASignatureEncoding signer whose k is either the encoding's default or HMAC-derived in the det
 * variants. Both init methods turn the JCA key into DSA key parameters and rebuild them with the
 * HSM address, key index, key type and bit length of a Sw key. They then pass the result through
 * the private init, which resets the digest before the signer sees the key. Hashing and signing
 * after init run in DSABase on the digest and signer given here.
 */
package com.quatetix.jcajce.provider.asymmetric.dsa;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.DSAExt;
import com.quatetix.crypto.Digest;
import com.quatetix.crypto.digests.NullDigest;
import com.quatetix.crypto.digests.SHA1Digest;
import com.quatetix.crypto.digests.SHA224Digest;
import com.quatetix.crypto.digests.SHA256Digest;
import com.quatetix.crypto.digests.SHA384Digest;
import com.quatetix.crypto.digests.SHA3Digest;
import com.quatetix.crypto.digests.SHA512Digest;
import com.quatetix.crypto.encodings.DSASignatureEncoding;
import com.quatetix.crypto.params.DSAPrivateKeyParameters;
import com.quatetix.crypto.params.DSAPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.signers.HMacDSAKCalculator;
import com.quatetix.crypto.signers.StandardDSAEncoding;
import com.quatetix.jcajce.provider.asymmetric.util.DSABase;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

/**
 * The DSA signatures of Bouncy Castle's DSA mappings. They sign and verify through
 * DSASignatureEncoding, which asks SwxaProvider.isHsm whether the HSM or the software signer
 * serves. A key of another provider is read as a key of this one, so that the HSM signer gets its
 * bits, and a slot key its index and type.
 */
public class DSASigner extends DSABase {

    /**
     * Every nested class calls this with a fresh digest and signer pair, and
     * StandardDSAEncoding.INSTANCE is the encoding handed to DSABase for the (r, s) pair.
     */
    protected DSASigner(Digest digest, DSAExt signer) {
        super(digest, signer, StandardDSAEncoding.INSTANCE);
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        // Y and the domain values p, q and g come from these parameters; the key object below is
        // read only for its HSM fields.
        DSAPublicKeyParameters params = (DSAPublicKeyParameters) DSAUtil.generatePublicKeyParameter(publicKey);
        // A key that is already a SwJCEDSAPublicKey is used as it is, so its HSM address, index
        // and type carry over; any other key must be a DSAPublicKey or the cast throws
        // ClassCastException.
        SwJCEDSAPublicKey key = publicKey instanceof SwJCEDSAPublicKey ? (SwJCEDSAPublicKey) publicKey
                : new SwJCEDSAPublicKey((DSAPublicKey) publicKey);
        // The rebuilt parameters carry the public value together with the HSM fields, so one
        // object tells the signer both the key and where it lives.
        init(false, new DSAPublicKeyParameters(key.getHsmIP(), key.getKeyIndex(), key.getKeyType(), key.getBits(),
                params.getY(), params.getParameters()));
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        DSAPrivateKeyParameters params = (DSAPrivateKeyParameters) DSAUtil.generatePrivateKeyParameter(privateKey);
        // Works as the verify path does: X and p, q, g come from the parameters, and the HSM
        // address, index, type and bits come from a SwJCEDSAPrivateKey, made from the given key
        // when it is not one already.
        SwJCEDSAPrivateKey key = privateKey instanceof SwJCEDSAPrivateKey ? (SwJCEDSAPrivateKey) privateKey
                : new SwJCEDSAPrivateKey((DSAPrivateKey) privateKey);
        init(true, new DSAPrivateKeyParameters(key.getHsmIP(), key.getKeyIndex(), key.getKeyType(), key.getBits(),
                params.getX(), params.getParameters()));
    }

    /**
     * Resetting the digest drops bytes hashed before this init, so a reused Signature starts its
     * message fresh. appRandom is the SecureRandom field of SignatureSpi, set when initSign is
     * given one. It is wrapped only for signing, so verification never receives
     * ParametersWithRandom, and with no random the signer gets the bare parameters.
     */
    private void init(boolean forSigning, CipherParameters param) {
        digest.reset();
        signer.init(forSigning, forSigning && appRandom != null ? new ParametersWithRandom(param, appRandom) : param);
    }

    /**
     * SHA-1 with the k that DSASignatureEncoding uses by default.
     */
    static public class stdDSA extends DSASigner {
        public stdDSA() {
            super(new SHA1Digest(), new DSASignatureEncoding());
        }
    }

    /**
     * HMacDSAKCalculator derives k from the key and the message hash with the same digest the
     * message uses, so the same key and message give the same signature.
     */
    static public class detDSA extends DSASigner {
        public detDSA() {
            super(new SHA1Digest(), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA1Digest())));
        }
    }

    /**
     * This class and the next three differ only in the SHA-2 digest: 224, 256, 384 or 512 bits.
     */
    static public class dsa224 extends DSASigner {
        public dsa224() {
            super(new SHA224Digest(), new DSASignatureEncoding());
        }
    }

    static public class dsa256 extends DSASigner {
        public dsa256() {
            super(new SHA256Digest(), new DSASignatureEncoding());
        }
    }

    static public class dsa384 extends DSASigner {
        public dsa384() {
            super(new SHA384Digest(), new DSASignatureEncoding());
        }
    }

    static public class dsa512 extends DSASigner {
        public dsa512() {
            super(new SHA512Digest(), new DSASignatureEncoding());
        }
    }

    /**
     * Deterministic forms of the SHA-2 classes; in each one the k calculator's digest matches the
     * message digest.
     */
    static public class detDSA224 extends DSASigner {
        public detDSA224() {
            super(new SHA224Digest(), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA224Digest())));
        }
    }

    static public class detDSA256 extends DSASigner {
        public detDSA256() {
            super(new SHA256Digest(), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA256Digest())));
        }
    }

    static public class detDSA384 extends DSASigner {
        public detDSA384() {
            super(new SHA384Digest(), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA384Digest())));
        }
    }

    static public class detDSA512 extends DSASigner {
        public detDSA512() {
            super(new SHA512Digest(), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA512Digest())));
        }
    }

    /**
     * SHA3Digest takes its output length in bits, so these four classes give SHA3-224 through
     * SHA3-512.
     */
    static public class dsaSha3_224 extends DSASigner {
        public dsaSha3_224() {
            super(new SHA3Digest(224), new DSASignatureEncoding());
        }
    }

    static public class dsaSha3_256 extends DSASigner {
        public dsaSha3_256() {
            super(new SHA3Digest(256), new DSASignatureEncoding());
        }
    }

    static public class dsaSha3_384 extends DSASigner {
        public dsaSha3_384() {
            super(new SHA3Digest(384), new DSASignatureEncoding());
        }
    }

    static public class dsaSha3_512 extends DSASigner {
        public dsaSha3_512() {
            super(new SHA3Digest(512), new DSASignatureEncoding());
        }
    }

    /**
     * Deterministic SHA3 forms, again with the same digest in the message and in the k calculator.
     */
    static public class detDSASha3_224 extends DSASigner {
        public detDSASha3_224() {
            super(new SHA3Digest(224), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(224))));
        }
    }

    static public class detDSASha3_256 extends DSASigner {
        public detDSASha3_256() {
            super(new SHA3Digest(256), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(256))));
        }
    }

    static public class detDSASha3_384 extends DSASigner {
        public detDSASha3_384() {
            super(new SHA3Digest(384), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(384))));
        }
    }

    static public class detDSASha3_512 extends DSASigner {
        public detDSASha3_512() {
            super(new SHA3Digest(512), new DSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(512))));
        }
    }

    /**
     * NullDigest does not hash; its output is the bytes fed in, so the caller passes a hash it
     * already computed and the signer gets it unchanged.
     */
    static public class noneDSA extends DSASigner {
        public noneDSA() {
            super(new NullDigest(), new DSASignatureEncoding());
        }
    }
}
