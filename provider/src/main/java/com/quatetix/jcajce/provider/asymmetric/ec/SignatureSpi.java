/*
 * Binds each JCA EC signature name to a digest, a signer and an output format, and turns any EC
 * key into the parameters that signer needs. DSABase holds these three parts; this class supplies
 * engineInitSign and engineInitVerify. Both init methods take the point or scalar and the domain
 * from a generic key conversion. They take the HSM address, key index, key type, bits and curve
 * type from a Sw key object, converting a foreign key through its standard encoding first. The
 * shared init then clears the digest and starts the signer.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.DSAExt;
import com.quatetix.crypto.Digest;
import com.quatetix.crypto.digests.NullDigest;
import com.quatetix.crypto.digests.RIPEMD160Digest;
import com.quatetix.crypto.digests.SHA1Digest;
import com.quatetix.crypto.digests.SHA224Digest;
import com.quatetix.crypto.digests.SHA256Digest;
import com.quatetix.crypto.digests.SHA384Digest;
import com.quatetix.crypto.digests.SHA3Digest;
import com.quatetix.crypto.digests.SHA512Digest;
import com.quatetix.crypto.encodings.ECDSASignatureEncoding;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.signers.DSAEncoding;
import com.quatetix.crypto.signers.ECNRSigner;
import com.quatetix.crypto.signers.HMacDSAKCalculator;
import com.quatetix.crypto.signers.PlainDSAEncoding;
import com.quatetix.crypto.signers.StandardDSAEncoding;
import com.quatetix.jcajce.provider.asymmetric.util.DSABase;
import com.quatetix.jcajce.provider.asymmetric.util.ECUtil;
import com.quatetix.jce.provider.SwxaProvider;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The EC signatures of Bouncy Castle's EC mappings. The ECDSA names sign and verify through
 * ECDSASignatureEncoding, which asks SwxaProvider.isHsm whether the HSM or the software signer
 * serves; the Nyberg-Rueppel names keep ECNRSigner. A key of another provider is read as a key of
 * this one, so that the HSM signer gets the bits and curve type of its curve, and a slot key its
 * index and type.
 */
public class SignatureSpi extends DSABase {

    /**
     * The encoding argument only sets the wire format of the (r, s) pair: StandardDSAEncoding
     * gives a DER sequence, PlainDSAEncoding gives two fixed-length integers back to back.
     */
    SignatureSpi(Digest digest, DSAExt signer, DSAEncoding encoding) {
        super(digest, signer, encoding);
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        // The generic conversion runs first; only Q and the domain parameters are kept from its
        // result.
        ECPublicKeyParameters params = (ECPublicKeyParameters) ECUtils.generatePublicKeyParameter(publicKey);
        // A key that is already a SwJCEECPublicKey is used as is. Any other key is rebuilt from
        // its X.509 encoding, and the HSM fields then come from that rebuilt key.
        SwJCEECPublicKey key = publicKey instanceof SwJCEECPublicKey ? (SwJCEECPublicKey) publicKey
                : new SwJCEECPublicKey(publicKey.getAlgorithm(), new X509EncodedKeySpec(publicKey.getEncoded()),
                        SwxaProvider.CONFIGURATION);
        // Merges the HSM fields of the Sw key with Q and the domain from the generic conversion
        // into one parameter object for the signer.
        init(false, new ECPublicKeyParameters(key.getHsmIP(), key.getKeyIndex(), key.getKeyType(), key.getBits(),
                key.getCurveType(), params.getQ(), params.getParameters()));
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        // Same pattern as verification, but through ECUtil rather than ECUtils; only d and the
        // domain are kept from this result.
        ECPrivateKeyParameters params = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(privateKey);
        // A private key of another class is rebuilt from its PKCS#8 encoding before its HSM fields
        // are read.
        SwJCEECPrivateKey key = privateKey instanceof SwJCEECPrivateKey ? (SwJCEECPrivateKey) privateKey
                : new SwJCEECPrivateKey(privateKey.getAlgorithm(), new PKCS8EncodedKeySpec(privateKey.getEncoded()),
                        SwxaProvider.CONFIGURATION);
        // HSM fields come from the Sw key, d and the domain from the conversion; the last
        // constructor argument is left null.
        init(true, new ECPrivateKeyParameters(key.getHsmIP(), key.getKeyIndex(), key.getKeyType(), key.getBits(),
                key.getCurveType(), params.getD(), params.getParameters(), null));
    }

    private void init(boolean forSigning, CipherParameters param) {
        // Resetting drops any data fed under the previous key, so a reinitialised object signs or
        // verifies only what is fed after this call.
        digest.reset();
        // A random source is attached only when signing and only if appRandom is set; verification
        // always gets the bare parameters.
        signer.init(forSigning, forSigning && appRandom != null ? new ParametersWithRandom(param, appRandom) : param);
    }

    /**
     * SHA-1 digest with DER output; ECDSASignatureEncoding chooses between HSM and software
     * signing.
     */
    static public class ecDSA extends SignatureSpi {
        public ecDSA() {
            super(new SHA1Digest(), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    /**
     * NullDigest passes its input through unhashed, so the caller must supply an already computed
     * hash.
     */
    static public class ecDSAnone extends SignatureSpi {
        public ecDSAnone() {
            super(new NullDigest(), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    /**
     * Same as ecDSA but with SHA-224; the classes down to ecDSARipeMD160 differ from each other
     * only in the digest.
     */
    static public class ecDSA224 extends SignatureSpi {
        public ecDSA224() {
            super(new SHA224Digest(), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDSA256 extends SignatureSpi {
        public ecDSA256() {
            super(new SHA256Digest(), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDSA384 extends SignatureSpi {
        public ecDSA384() {
            super(new SHA384Digest(), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDSA512 extends SignatureSpi {
        public ecDSA512() {
            super(new SHA512Digest(), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    /**
     * SHA3Digest takes its output size in bits, here 224.
     */
    static public class ecDSASha3_224 extends SignatureSpi {
        public ecDSASha3_224() {
            super(new SHA3Digest(224), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDSASha3_256 extends SignatureSpi {
        public ecDSASha3_256() {
            super(new SHA3Digest(256), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDSASha3_384 extends SignatureSpi {
        public ecDSASha3_384() {
            super(new SHA3Digest(384), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDSASha3_512 extends SignatureSpi {
        public ecDSASha3_512() {
            super(new SHA3Digest(512), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDSARipeMD160 extends SignatureSpi {
        public ecDSARipeMD160() {
            super(new RIPEMD160Digest(), new ECDSASignatureEncoding(), StandardDSAEncoding.INSTANCE);
        }
    }

    /**
     * HMacDSAKCalculator derives the nonce k from the key and the message hash with an HMAC over
     * SHA-1. Signing the same message twice with the same key therefore gives the same signature.
     */
    static public class ecDetDSA extends SignatureSpi {
        public ecDetDSA() {
            super(new SHA1Digest(), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA1Digest())),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    /**
     * The deterministic variants below use the same digest for the message hash and for the nonce
     * HMAC.
     */
    static public class ecDetDSA224 extends SignatureSpi {
        public ecDetDSA224() {
            super(new SHA224Digest(), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA224Digest())),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDetDSA256 extends SignatureSpi {
        public ecDetDSA256() {
            super(new SHA256Digest(), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA256Digest())),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDetDSA384 extends SignatureSpi {
        public ecDetDSA384() {
            super(new SHA384Digest(), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA384Digest())),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDetDSA512 extends SignatureSpi {
        public ecDetDSA512() {
            super(new SHA512Digest(), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA512Digest())),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDetDSASha3_224 extends SignatureSpi {
        public ecDetDSASha3_224() {
            super(new SHA3Digest(224), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(224))),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDetDSASha3_256 extends SignatureSpi {
        public ecDetDSASha3_256() {
            super(new SHA3Digest(256), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(256))),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDetDSASha3_384 extends SignatureSpi {
        public ecDetDSASha3_384() {
            super(new SHA3Digest(384), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(384))),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecDetDSASha3_512 extends SignatureSpi {
        public ecDetDSASha3_512() {
            super(new SHA3Digest(512), new ECDSASignatureEncoding(new HMacDSAKCalculator(new SHA3Digest(512))),
                    StandardDSAEncoding.INSTANCE);
        }
    }

    /**
     * The Nyberg-Rueppel variants down to ecNR512 differ only in digest; their signer still
     * receives the combined parameters built by the init methods above.
     */
    static public class ecNR extends SignatureSpi {
        public ecNR() {
            super(new SHA1Digest(), new ECNRSigner(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecNR224 extends SignatureSpi {
        public ecNR224() {
            super(new SHA224Digest(), new ECNRSigner(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecNR256 extends SignatureSpi {
        public ecNR256() {
            super(new SHA256Digest(), new ECNRSigner(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecNR384 extends SignatureSpi {
        public ecNR384() {
            super(new SHA384Digest(), new ECNRSigner(), StandardDSAEncoding.INSTANCE);
        }
    }

    static public class ecNR512 extends SignatureSpi {
        public ecNR512() {
            super(new SHA512Digest(), new ECNRSigner(), StandardDSAEncoding.INSTANCE);
        }
    }

    /**
     * The CVC variants use PlainDSAEncoding instead of DER: r and s are fixed-length big-endian
     * integers, sized by the curve order, concatenated.
     */
    static public class ecCVCDSA extends SignatureSpi {
        public ecCVCDSA() {
            super(new SHA1Digest(), new ECDSASignatureEncoding(), PlainDSAEncoding.INSTANCE);
        }
    }

    static public class ecCVCDSA224 extends SignatureSpi {
        public ecCVCDSA224() {
            super(new SHA224Digest(), new ECDSASignatureEncoding(), PlainDSAEncoding.INSTANCE);
        }
    }

    static public class ecCVCDSA256 extends SignatureSpi {
        public ecCVCDSA256() {
            super(new SHA256Digest(), new ECDSASignatureEncoding(), PlainDSAEncoding.INSTANCE);
        }
    }

    static public class ecCVCDSA384 extends SignatureSpi {
        public ecCVCDSA384() {
            super(new SHA384Digest(), new ECDSASignatureEncoding(), PlainDSAEncoding.INSTANCE);
        }
    }

    static public class ecCVCDSA512 extends SignatureSpi {
        public ecCVCDSA512() {
            super(new SHA512Digest(), new ECDSASignatureEncoding(), PlainDSAEncoding.INSTANCE);
        }
    }

    /**
     * Plain encoding with a RIPEMD-160 digest; signing goes through ECDSASignatureEncoding as in
     * the CVC variants.
     */
    static public class ecPlainDSARP160 extends SignatureSpi {
        public ecPlainDSARP160() {
            super(new RIPEMD160Digest(), new ECDSASignatureEncoding(), PlainDSAEncoding.INSTANCE);
        }
    }
}
