/*
 * Stand-in for the HSM client library, which these machines lack: see README (stubs/).
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameterGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Pack;
import org.bouncycastle.util.encoders.Hex;

/**
 * The one in-process device. Each key kind has the slots 1 to 4, for every key type; a slot's key
 * is made when first used and kept for the life of the process. The work is done with the plain
 * Bouncy Castle library, except where README names a plain stand-in: SM1, SSF33 and SM7 run
 * Camellia, SEED and ARIA; SM9 keys, signatures and ciphertexts are HMAC-SM3 values that only this
 * process can check, and are not SM9.
 */
final class SwxaDevice implements ISDSCrypto {
    private static final int SYMMETRIC = 1;
    private static final int DSA = 2;
    private static final int SM2 = 3;
    private static final int RSA = 4;
    private static final int ECDSA = 5;
    private static final int EDDSA = 7;
    private static final int SM9_SIGN_MASTER = 10;
    private static final int SM9_SIGN_USER = 11;
    private static final int SM9_ENC_MASTER = 12;
    private static final int SM9_ENC_USER = 13;
    private static final int SLOTS = 4;

    private static final int SECP256K1 = 524296;
    private static final byte SM9_SIGN_HID = 1;
    private static final byte SM9_ENC_HID = 3;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> keys = new HashMap<String, Object>();
    /** SM9 master secrets, by the hex of their public keys. */
    private final Map<String, byte[]> sm9Masters = new HashMap<String, byte[]>();

    // Key slots

    public int[] getKeyStatus(int keyKind) {
        int[] status = new int[SLOTS];
        java.util.Arrays.fill(status, 1);
        return status;
    }

    public boolean isKeyExisting(int keyIndex, int keyKind) {
        return keyIndex >= 1 && keyIndex <= SLOTS;
    }

    private synchronized Object slot(int kind, int keyIndex, int keyType) throws CryptoException {
        if (!isKeyExisting(keyIndex, kind)) {
            throw new CryptoException("No key " + keyIndex + " of kind " + kind);
        }
        String name = kind + ":" + keyIndex + ":" + keyType;
        Object key = keys.get(name);
        if (key == null) {
            key = newKey(kind, keyIndex);
            keys.put(name, key);
        }
        return key;
    }

    private Object newKey(int kind, int keyIndex) throws CryptoException {
        switch (kind) {
            case SYMMETRIC:
                return randomBytes(16);
            case DSA:
                return dsaKeyPair(2048);
            case SM2:
                return ecKeyPair(sm2Curve());
            case RSA:
                return rsaKeyPair(2048, 65537);
            case ECDSA:
                return ecKeyPair(curve(SECP256K1, 256));
            case EDDSA:
                Ed25519KeyPairGenerator generator = new Ed25519KeyPairGenerator();
                generator.init(new Ed25519KeyGenerationParameters(random));
                return generator.generateKeyPair();
            case SM9_SIGN_MASTER:
            case SM9_ENC_MASTER:
                return sm9Master(randomBytes(32));
            case SM9_SIGN_USER:
                return sm9User("sign", (byte[]) slot(SM9_SIGN_MASTER, keyIndex, 0), SM9_SIGN_HID,
                        ("user" + keyIndex).getBytes(StandardCharsets.UTF_8), 2);
            default:
                return sm9User("enc", (byte[]) slot(SM9_ENC_MASTER, keyIndex, 0), SM9_ENC_HID,
                        ("user" + keyIndex).getBytes(StandardCharsets.UTF_8), 4);
        }
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] unsigned(int length, BigInteger value) {
        return BigIntegers.asUnsignedByteArray(length, value);
    }

    private static BigInteger positive(byte[] value) {
        return new BigInteger(1, value);
    }

    // Curves and EC keys

    private static ECDomainParameters domain(X9ECParameters curve) {
        return new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
    }

    private static ECDomainParameters sm2Curve() {
        return domain(GMNamedCurves.getByName("sm2p256v1"));
    }

    private static ECDomainParameters curve(int curveType, int bits) throws CryptoException {
        String name;
        switch (curveType) {
            case 524289:
                name = "P-" + bits;
                break;
            case 524290:
                name = "K-" + bits;
                break;
            case 524291:
                name = "B-" + bits;
                break;
            case 524295:
                name = "wapip" + bits + "v1";
                break;
            case SECP256K1:
                name = "secp" + bits + "k1";
                break;
            default:
                name = null;
        }
        X9ECParameters curve = name == null ? null : ECNamedCurveTable.getByName(name);
        if (curve == null && curveType == 524295) {
            curve = GMNamedCurves.getByName(name);
        }
        if (curve == null) {
            throw new CryptoException("Unknown curve type " + curveType + " of " + bits + " bits");
        }
        return domain(curve);
    }

    private AsymmetricCipherKeyPair ecKeyPair(ECDomainParameters domain) {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, random));
        return generator.generateKeyPair();
    }

    private static ECPublicKeyParameters ecPublic(ECDomainParameters domain, byte[] x, byte[] y) {
        return new ECPublicKeyParameters(domain.getCurve().createPoint(positive(x), positive(y)), domain);
    }

    private static ECPublicKeyParameters ecPublic(ECPrivateKeyParameters key) {
        return new ECPublicKeyParameters(key.getParameters().getG().multiply(key.getD()).normalize(),
                key.getParameters());
    }

    private static ECDSArefPublicKey ecdsaRef(ECPublicKeyParameters key, int curveType) {
        ECPoint q = key.getQ();
        return new ECDSArefPublicKey(key.getParameters().getN().bitLength(), curveType,
                q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded());
    }

    private static ECPublicKeyParameters ecPublic(ECDSArefPublicKey key) throws CryptoException {
        return ecPublic(curve(key.getCurvetype(), key.getBits()), key.getX(), key.getY());
    }

    private static ECPrivateKeyParameters ecPrivate(ECDSArefPrivateKey key) throws CryptoException {
        return new ECPrivateKeyParameters(positive(key.getD()), curve(key.getCurvetype(), key.getBits()));
    }

    private AsymmetricCipherKeyPair ecdsaSlot(int keyIndex, int keyType) throws CryptoException {
        return (AsymmetricCipherKeyPair) slot(ECDSA, keyIndex, keyType);
    }

    public ECDSArefKeyPair generateECDSAKeyPair(int bits, int curveType) throws CryptoException {
        AsymmetricCipherKeyPair pair = ecKeyPair(curve(curveType, bits));
        BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
        return new ECDSArefKeyPair(ecdsaRef((ECPublicKeyParameters) pair.getPublic(), curveType),
                new ECDSArefPrivateKey(bits, curveType, d.toByteArray()));
    }

    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        return ecdsaRef((ECPublicKeyParameters) ecdsaSlot(keyIndex, keyType).getPublic(), SECP256K1);
    }

    public ECDSArefKeyPair generateECDSAKeyPair(int bits, int curveType, String hsmIP) throws CryptoException {
        return generateECDSAKeyPair(bits, curveType);
    }

    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        return getECDSAPublicKey(keyIndex, keyType);
    }

    // ECDSA

    private BigInteger[] ecdsaSign(ECPrivateKeyParameters key, byte[] data) {
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, new ParametersWithRandom(key, random));
        return signer.generateSignature(data);
    }

    private static boolean ecdsaVerify(ECPublicKeyParameters key, byte[] data, BigInteger r, BigInteger s) {
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, key);
        return signer.verifySignature(data, r, s);
    }

    private ECDSArefSignature ecdsaSignRef(ECPrivateKeyParameters key, byte[] data) {
        BigInteger[] rs = ecdsaSign(key, data);
        int length = (key.getParameters().getN().bitLength() + 7) / 8;
        return new ECDSArefSignature(unsigned(length, rs[0]), unsigned(length, rs[1]));
    }

    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey key, byte[] data, String hsmIP) throws CryptoException {
        return ecdsaSignRef(ecPrivate(key), data);
    }

    public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] data, String hsmIP)
            throws CryptoException {
        return ecdsaSignRef((ECPrivateKeyParameters) ecdsaSlot(keyIndex, keyType).getPrivate(), data);
    }

    public boolean ecdsaVerify(ECDSArefPublicKey key, byte[] data, ECDSArefSignature signature, String hsmIP)
            throws CryptoException {
        return ecdsaVerify(ecPublic(key), data, positive(signature.getR()), positive(signature.getS()));
    }

    public boolean ecdsaVerify(int keyIndex, int keyType, byte[] data, ECDSArefSignature signature, String hsmIP)
            throws CryptoException {
        return ecdsaVerify((ECPublicKeyParameters) ecdsaSlot(keyIndex, keyType).getPublic(), data,
                positive(signature.getR()), positive(signature.getS()));
    }

    // Blockchain signatures: mode 3 is Ed25519, the others secp256k1 r || s, with v for mode 1.

    private byte[] signBC(ECPrivateKeyParameters key, int mode, byte[] data) {
        BigInteger[] rs = ecdsaSign(key, data);
        byte[] signature = Arrays.concatenate(unsigned(32, rs[0]), unsigned(32, rs[1]));
        if (mode != 1) {
            return signature;
        }
        return Arrays.append(signature, (byte) recoveryId(ecPublic(key), data, rs[0], rs[1]));
    }

    /**
     * The parity of R, found by recovering the public key from (r, s) for each parity.
     */
    private static int recoveryId(ECPublicKeyParameters key, byte[] data, BigInteger r, BigInteger s) {
        ECDomainParameters domain = key.getParameters();
        BigInteger n = domain.getN();
        BigInteger e = positive(data);
        for (int v = 0; v < 2; v++) {
            ECPoint point = domain.getCurve().decodePoint(Arrays.prepend(unsigned(32, r), (byte) (2 + v)));
            BigInteger rInv = r.modInverse(n);
            ECPoint candidate = ECAlgorithms.sumOfTwoMultiplies(point, s.multiply(rInv).mod(n), domain.getG(),
                    e.negate().multiply(rInv).mod(n));
            if (candidate.equals(key.getQ())) {
                return v;
            }
        }
        return 0;
    }

    private static boolean verifyBC(ECPublicKeyParameters key, byte[] data, byte[] signature) {
        return signature.length >= 64 && ecdsaVerify(key, data, positive(Arrays.copyOf(signature, 32)),
                positive(Arrays.copyOfRange(signature, 32, 64)));
    }

    private static void requireEcdsaMode(int mode) throws CryptoException {
        if (mode == 3) {
            throw new CryptoException("Mode 3 signs with an Ed25519 key");
        }
    }

    public byte[] ecdsaSign_BC(ECDSArefPrivateKey key, int mode, byte[] data) throws CryptoException {
        requireEcdsaMode(mode);
        return signBC(ecPrivate(key), mode, data);
    }

    public byte[] ecdsaSign_BC(int keyIndex, int keyType, int mode, byte[] pin, byte[] data)
            throws CryptoException {
        if (mode == 3) {
            return ed25519Sign(ed25519Slot(keyIndex, keyType), data);
        }
        return signBC((ECPrivateKeyParameters) ecdsaSlot(keyIndex, keyType).getPrivate(), mode, data);
    }

    public boolean ecdsaVerify_BC(ECDSArefPublicKey key, int mode, byte[] data, byte[] signature)
            throws CryptoException {
        requireEcdsaMode(mode);
        return verifyBC(ecPublic(key), data, signature);
    }

    public boolean ecdsaVerify_BC(int keyIndex, int keyType, int mode, byte[] data, byte[] signature)
            throws CryptoException {
        if (mode == 3) {
            return ed25519Verify(ed25519Slot(keyIndex, keyType).generatePublicKey(), data, signature);
        }
        return verifyBC((ECPublicKeyParameters) ecdsaSlot(keyIndex, keyType).getPublic(), data, signature);
    }

    // BIP: child keys are HMAC-SHA512(slot key, path): the left half is the key, the right half the
    // chain code.

    private byte[] bipChild(int sIndex, byte[] path) throws CryptoException {
        BigInteger d = ((ECPrivateKeyParameters) ecdsaSlot(sIndex, 0).getPrivate()).getD();
        return mac(new HMac(new SHA512Digest()), unsigned(32, d), path);
    }

    private static ECPrivateKeyParameters bipEcdsa(byte[] child) throws CryptoException {
        ECDomainParameters domain = curve(SECP256K1, 256);
        BigInteger d = positive(Arrays.copyOf(child, 32)).mod(domain.getN().subtract(BigInteger.ONE))
                .add(BigInteger.ONE);
        return new ECPrivateKeyParameters(d, domain);
    }

    private static Ed25519PrivateKeyParameters bipEd25519(byte[] child) {
        return new Ed25519PrivateKeyParameters(child, 0);
    }

    public byte[] getECDSAPublicKey_BC_Bip_Ex(int sIndex, int chain, byte[] path) throws CryptoException {
        byte[] child = bipChild(sIndex, path);
        ECDSArefPublicKey key;
        if (chain == 3) {
            key = new ECDSArefPublicKey(256, 0, bipEd25519(child).generatePublicKey().getEncoded(), new byte[1]);
        } else {
            key = ecdsaRef(ecPublic(bipEcdsa(child)), SECP256K1);
        }
        return chain >= 4 ? Arrays.concatenate(key.encode(), Arrays.copyOfRange(child, 32, 64)) : key.encode();
    }

    public byte[] ecdsaSign_BC_Bip(int sIndex, byte[] path, int mode, byte[] pin, byte[] data)
            throws CryptoException {
        byte[] child = bipChild(sIndex, path);
        return mode == 3 ? ed25519Sign(bipEd25519(child), data) : signBC(bipEcdsa(child), mode, data);
    }

    public boolean ecdsaVerify_BC_Bip(int sIndex, byte[] path, int mode, byte[] data, byte[] signature)
            throws CryptoException {
        byte[] child = bipChild(sIndex, path);
        if (mode == 3) {
            return ed25519Verify(bipEd25519(child).generatePublicKey(), data, signature);
        }
        return verifyBC(ecPublic(bipEcdsa(child)), data, signature);
    }

    // EdDSA: the device fields are 80 bytes with the key at offset 48.

    private static byte[] edField(byte[] key) {
        return Arrays.concatenate(new byte[48], key);
    }

    private static byte[] last32(byte[] field) {
        return Arrays.copyOfRange(field, field.length - 32, field.length);
    }

    private Ed25519PrivateKeyParameters ed25519Slot(int keyIndex, int keyType) throws CryptoException {
        return (Ed25519PrivateKeyParameters) ((AsymmetricCipherKeyPair) slot(EDDSA, keyIndex, keyType))
                .getPrivate();
    }

    private static byte[] ed25519Sign(Ed25519PrivateKeyParameters key, byte[] data) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, key);
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    private static boolean ed25519Verify(Ed25519PublicKeyParameters key, byte[] data, byte[] signature) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(false, key);
        signer.update(data, 0, data.length);
        return signer.verifySignature(signature);
    }

    private static EdDSArefSignature edRef(byte[] signature) throws CryptoException {
        EdDSArefSignature ref = new EdDSArefSignature();
        ref.decode(signature);
        return ref;
    }

    public EdDSArefKeyPair generateEdDSAKeyPair(int bits, int curveType) {
        Ed25519PrivateKeyParameters key = new Ed25519PrivateKeyParameters(random);
        return new EdDSArefKeyPair(
                new EdDSArefPublicKey(bits, curveType, edField(key.generatePublicKey().getEncoded())),
                new EdDSArefPrivateKey(bits, curveType, edField(key.getEncoded())));
    }

    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        return new EdDSArefPublicKey(256, 1, edField(ed25519Slot(keyIndex, keyType).generatePublicKey().getEncoded()));
    }

    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey key, byte[] data, String hsmIP) throws CryptoException {
        return edRef(ed25519Sign(new Ed25519PrivateKeyParameters(last32(key.getK()), 0), data));
    }

    public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] data, String hsmIP)
            throws CryptoException {
        return edRef(ed25519Sign(ed25519Slot(keyIndex, keyType), data));
    }

    public boolean eddsaVerify(EdDSArefPublicKey key, byte[] data, EdDSArefSignature signature, String hsmIP) {
        return ed25519Verify(new Ed25519PublicKeyParameters(last32(key.getA()), 0), data,
                Arrays.concatenate(signature.getR(), signature.getS()));
    }

    public boolean eddsaVerify(int keyIndex, int keyType, byte[] data, EdDSArefSignature signature, String hsmIP)
            throws CryptoException {
        return ed25519Verify(ed25519Slot(keyIndex, keyType).generatePublicKey(), data,
                Arrays.concatenate(signature.getR(), signature.getS()));
    }

    // SM2: signatures over the 32-byte value e (GM/T 0003.2 without the hashing step), and
    // encryption C1 || C3 || C2.

    private AsymmetricCipherKeyPair sm2Slot(int keyIndex, int keyType) throws CryptoException {
        return (AsymmetricCipherKeyPair) slot(SM2, keyIndex, keyType);
    }

    private static SM2refPublicKey sm2Ref(ECPublicKeyParameters key) {
        ECPoint q = key.getQ();
        return new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded());
    }

    private static ECPublicKeyParameters sm2Public(SM2refPublicKey key) {
        return ecPublic(sm2Curve(), key.getX(), key.getY());
    }

    private static ECPrivateKeyParameters sm2Private(SM2refPrivateKey key) {
        return new ECPrivateKeyParameters(positive(key.getD()), sm2Curve());
    }

    public SM2refKeyPair generateSM2KeyPair(int bits) {
        AsymmetricCipherKeyPair pair = ecKeyPair(sm2Curve());
        return new SM2refKeyPair(sm2Ref((ECPublicKeyParameters) pair.getPublic()),
                new SM2refPrivateKey(unsigned(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD())));
    }

    public SM2refKeyPair generateSM2KeyPair(int bits, String hsmIP) {
        return generateSM2KeyPair(bits);
    }

    public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException {
        return sm2Ref((ECPublicKeyParameters) sm2Slot(keyIndex, keyType).getPublic());
    }

    public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        return getSM2PublicKey(keyIndex, keyType);
    }

    private SM2refSignature sm2Sign(ECPrivateKeyParameters key, byte[] data) {
        ECDomainParameters domain = key.getParameters();
        BigInteger n = domain.getN();
        BigInteger e = positive(data);
        BigInteger d = key.getD();
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
            BigInteger r = e.add(domain.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return new SM2refSignature(unsigned(32, r), unsigned(32, s));
            }
        }
    }

    private static boolean sm2Verify(ECPublicKeyParameters key, byte[] data, SM2refSignature signature) {
        BigInteger n = key.getParameters().getN();
        BigInteger r = positive(signature.getR());
        BigInteger s = positive(signature.getS());
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint point = ECAlgorithms.sumOfTwoMultiplies(key.getParameters().getG(), s, key.getQ(), t).normalize();
        return positive(data).add(point.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    public SM2refSignature sm2Sign(SM2refPrivateKey key, byte[] data, String hsmIP) {
        return sm2Sign(sm2Private(key), data);
    }

    public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] data, String hsmIP) throws CryptoException {
        return sm2Sign((ECPrivateKeyParameters) sm2Slot(keyIndex, keyType).getPrivate(), data);
    }

    public boolean sm2Verify(SM2refPublicKey key, byte[] data, SM2refSignature signature, String hsmIP) {
        return sm2Verify(sm2Public(key), data, signature);
    }

    public boolean sm2Verify(int keyIndex, int keyType, byte[] data, SM2refSignature signature, String hsmIP)
            throws CryptoException {
        return sm2Verify((ECPublicKeyParameters) sm2Slot(keyIndex, keyType).getPublic(), data, signature);
    }

    private SM2refCipher sm2Encrypt(ECPublicKeyParameters key, byte[] data) throws CryptoException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(key, random));
        try {
            byte[] out = engine.processBlock(data, 0, data.length);
            return new SM2refCipher(Arrays.copyOfRange(out, 1, 33), Arrays.copyOfRange(out, 33, 65),
                    Arrays.copyOfRange(out, 97, out.length), Arrays.copyOfRange(out, 65, 97));
        } catch (Exception e) {
            throw new CryptoException("SM2 encryption failed", e);
        }
    }

    private static byte[] sm2Decrypt(ECPrivateKeyParameters key, SM2refCipher cipher) throws CryptoException {
        byte[] in = Arrays.concatenate(new byte[] { 4 }, unsigned(32, positive(cipher.getX())),
                unsigned(32, positive(cipher.getY())), Arrays.concatenate(cipher.getM(), cipher.getC()));
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, key);
        try {
            return engine.processBlock(in, 0, in.length);
        } catch (Exception e) {
            throw new CryptoException("SM2 decryption failed", e);
        }
    }

    public SM2refCipher sm2Encrypt(SM2refPublicKey key, byte[] data) throws CryptoException {
        return sm2Encrypt(sm2Public(key), data);
    }

    public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] data) throws CryptoException {
        return sm2Encrypt((ECPublicKeyParameters) sm2Slot(keyIndex, keyType).getPublic(), data);
    }

    public byte[] sm2Decrypt(SM2refPrivateKey key, SM2refCipher cipher) throws CryptoException {
        return sm2Decrypt(sm2Private(key), cipher);
    }

    public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher cipher) throws CryptoException {
        return sm2Decrypt((ECPrivateKeyParameters) sm2Slot(keyIndex, keyType).getPrivate(), cipher);
    }

    // ECDH

    private static byte[] ecdh(ECPrivateKeyParameters privateKey, byte[] publicKey) throws CryptoException {
        ECDSArefPublicKey ref = new ECDSArefPublicKey();
        ref.decode(publicKey);
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(privateKey);
        try {
            return unsigned(agreement.getFieldSize(), agreement.calculateAgreement(ecPublic(ref)));
        } catch (IllegalStateException e) {
            throw new CryptoException("ECDH failed", e);
        }
    }

    public byte[] ecdhAgreement(int keyIndex, int keyType, byte[] publicKey) throws CryptoException {
        return ecdh((ECPrivateKeyParameters) ecdsaSlot(keyIndex, keyType).getPrivate(), publicKey);
    }

    public byte[] ecdhAgreement(byte[] privateKey, byte[] publicKey) throws CryptoException {
        return ecdh(ecPrivate(new ECDSArefPrivateKey(Pack.bigEndianToInt(privateKey, 0),
                Pack.bigEndianToInt(privateKey, 4), Arrays.copyOfRange(privateKey, 8, privateKey.length))), publicKey);
    }

    // RSA and DSA key pairs

    private AsymmetricCipherKeyPair rsaKeyPair(int bits, int exponent) {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(exponent), random, bits, 100));
        return generator.generateKeyPair();
    }

    private static RSArefKeyPair rsaRef(AsymmetricCipherKeyPair pair, int bits) {
        RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) pair.getPrivate();
        return new RSArefKeyPair(new RSArefPrivateKey(bits, BigIntegers.asUnsignedByteArray(k.getModulus()),
                BigIntegers.asUnsignedByteArray(k.getPublicExponent()),
                BigIntegers.asUnsignedByteArray(k.getExponent()),
                BigIntegers.asUnsignedByteArray(k.getP()), BigIntegers.asUnsignedByteArray(k.getQ()),
                BigIntegers.asUnsignedByteArray(k.getDP()), BigIntegers.asUnsignedByteArray(k.getDQ()),
                BigIntegers.asUnsignedByteArray(k.getQInv())));
    }

    public RSArefKeyPair generateRSAKeyPair(int bits) {
        return generateRSAKeyPair(bits, 65537);
    }

    public RSArefKeyPair generateRSAKeyPair(int bits, int exponent) {
        return rsaRef(rsaKeyPair(bits, exponent), bits);
    }

    public RSArefKeyPair generateRSAKeyPair(int bits, String hsmIP) {
        return generateRSAKeyPair(bits);
    }

    public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) ((AsymmetricCipherKeyPair) slot(RSA, keyIndex,
                keyType)).getPrivate();
        return new RSArefPublicKey(k.getModulus().bitLength(), BigIntegers.asUnsignedByteArray(k.getModulus()),
                BigIntegers.asUnsignedByteArray(k.getPublicExponent()));
    }

    public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        return getRSAPublicKey(keyIndex, keyType);
    }

    private AsymmetricCipherKeyPair dsaKeyPair(int bits) {
        DSAParametersGenerator parametersGenerator;
        if (bits <= 1024) {
            parametersGenerator = new DSAParametersGenerator();
            parametersGenerator.init(bits, 80, random);
        } else {
            parametersGenerator = new DSAParametersGenerator(new SHA256Digest());
            parametersGenerator.init(new DSAParameterGenerationParameters(bits, 256, 80, random));
        }
        DSAKeyPairGenerator generator = new DSAKeyPairGenerator();
        generator.init(new DSAKeyGenerationParameters(random, parametersGenerator.generateParameters()));
        return generator.generateKeyPair();
    }

    public DSArefKeyPair generateDSAKeyPair(int bits) {
        AsymmetricCipherKeyPair pair = dsaKeyPair(bits);
        DSAParameters p = ((DSAPublicKeyParameters) pair.getPublic()).getParameters();
        byte[][] v = { BigIntegers.asUnsignedByteArray(p.getP()), BigIntegers.asUnsignedByteArray(p.getQ()),
                BigIntegers.asUnsignedByteArray(p.getG()),
                BigIntegers.asUnsignedByteArray(((DSAPublicKeyParameters) pair.getPublic()).getY()),
                BigIntegers.asUnsignedByteArray(((DSAPrivateKeyParameters) pair.getPrivate()).getX()) };
        return new DSArefKeyPair(bits > 2048 ? new DSArefPrivateKeyEx(bits, v[0], v[1], v[2], v[3], v[4])
                : new DSArefPrivateKeyLite(bits, v[0], v[1], v[2], v[3], v[4]));
    }

    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        DSAPublicKeyParameters k = (DSAPublicKeyParameters) ((AsymmetricCipherKeyPair) slot(DSA, keyIndex, keyType))
                .getPublic();
        DSAParameters p = k.getParameters();
        int bits = p.getP().bitLength();
        byte[][] v = { BigIntegers.asUnsignedByteArray(p.getP()), BigIntegers.asUnsignedByteArray(p.getQ()),
                BigIntegers.asUnsignedByteArray(p.getG()), BigIntegers.asUnsignedByteArray(k.getY()) };
        return bits > 2048 ? new DSArefPublicKeyEx(bits, v[0], v[1], v[2], v[3])
                : new DSArefPublicKeyLite(bits, v[0], v[1], v[2], v[3]);
    }

    // DSA

    private static DSAParameters dsaParameters(IDSArefPublicKey key) {
        return new DSAParameters(positive(key.getP()), positive(key.getQ()), positive(key.getG()));
    }

    private DSArefSignature dsaSign(DSAPrivateKeyParameters key, byte[] data) {
        DSASigner signer = new DSASigner();
        signer.init(true, new ParametersWithRandom(key, random));
        BigInteger[] rs = signer.generateSignature(data);
        int length = (key.getParameters().getQ().bitLength() + 7) / 8;
        return new DSArefSignature(unsigned(length, rs[0]), unsigned(length, rs[1]));
    }

    private static boolean dsaVerify(DSAPublicKeyParameters key, byte[] data, DSArefSignature signature) {
        DSASigner signer = new DSASigner();
        signer.init(false, key);
        return signer.verifySignature(data, positive(signature.getR()), positive(signature.getS()));
    }

    public DSArefSignature dsaSign(IDSArefPrivateKey key, byte[] data, String hsmIP) {
        return dsaSign(new DSAPrivateKeyParameters(positive(key.getPrivkey()), dsaParameters(key)), data);
    }

    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] data, String hsmIP) throws CryptoException {
        return dsaSign((DSAPrivateKeyParameters) ((AsymmetricCipherKeyPair) slot(DSA, keyIndex, keyType))
                .getPrivate(), data);
    }

    public boolean dsaVerify(IDSArefPublicKey key, byte[] data, DSArefSignature signature, String hsmIP) {
        return dsaVerify(new DSAPublicKeyParameters(positive(key.getPubkey()), dsaParameters(key)), data, signature);
    }

    public boolean dsaVerify(int keyIndex, int keyType, byte[] data, DSArefSignature signature, String hsmIP)
            throws CryptoException {
        return dsaVerify((DSAPublicKeyParameters) ((AsymmetricCipherKeyPair) slot(DSA, keyIndex, keyType))
                .getPublic(), data, signature);
    }

    // MACs

    private static byte[] mac(Mac mac, byte[] key, byte[]... parts) {
        mac.init(new KeyParameter(key));
        for (byte[] part : parts) {
            mac.update(part, 0, part.length);
        }
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    private static Digest digest(int algId) throws CryptoException {
        switch (algId) {
            case 1:
                return new SM3Digest();
            case 2:
                return new SHA1Digest();
            case 4:
                return new SHA256Digest();
            case 8:
                return new SHA512Digest();
            case 16:
                return new SHA384Digest();
            case 32:
                return new SHA224Digest();
            case 128:
                return new MD5Digest();
            default:
                throw new CryptoException("Unsupported HMAC algorithm " + algId);
        }
    }

    public byte[] generateHMAC(int algId, int keyIndex, byte[] data) throws CryptoException {
        return generateHMAC(algId, (byte[]) slot(SYMMETRIC, keyIndex, 0), data);
    }

    public byte[] generateHMAC(int algId, byte[] key, byte[] data) throws CryptoException {
        return mac(new HMac(digest(algId)), key, data);
    }

    public byte[] generateCMAC(int algId, int keyIndex, byte[] data) throws CryptoException {
        return generateCMAC(algId, (byte[]) slot(SYMMETRIC, keyIndex, 0), data);
    }

    public byte[] generateCMAC(int algId, byte[] key, byte[] data) throws CryptoException {
        return mac(new CMac(engine(algId)), key, data);
    }

    // Symmetric ciphers

    private static BlockCipher engine(int algId) throws CryptoException {
        switch (algId >> 8) {
            case 0x01:
                return new CamelliaEngine();
            case 0x02:
                return new SEEDEngine();
            case 0x04:
                return algId == 0x04A0 ? new SM4Engine() : new AESEngine();
            case 0x08:
                return new DESedeEngine();
            case 0x20:
                return new SM4Engine();
            case 0x80:
                return new ARIAEngine();
            default:
                throw new CryptoException("Unsupported algorithm " + Integer.toHexString(algId));
        }
    }

    private synchronized byte[] labelled(String keyLabel) {
        Object key = keys.get("label:" + keyLabel);
        if (key == null) {
            key = randomBytes(16);
            keys.put("label:" + keyLabel, key);
        }
        return (byte[]) key;
    }

    private static byte[] cipher(boolean encrypt, int algId, byte[] key, byte[] iv, byte[] data)
            throws CryptoException {
        BlockCipher engine = engine(algId);
        int bits = engine.getBlockSize() * 8;
        BlockCipher mode;
        switch (algId & 0xFF) {
            case 0x01:
                mode = engine;
                break;
            case 0x02:
                mode = new CBCBlockCipher(engine);
                break;
            case 0x04:
                mode = new CFBBlockCipher(engine, bits);
                break;
            case 0x08:
                mode = new OFBBlockCipher(engine, bits);
                break;
            case 0x20:
                mode = new SICBlockCipher(engine);
                break;
            default:
                throw new CryptoException("Unsupported mode " + Integer.toHexString(algId));
        }
        CipherParameters params = new KeyParameter(key);
        if (mode != engine) {
            params = new ParametersWithIV(params, iv);
        }
        try {
            BufferedBlockCipher cipher = new BufferedBlockCipher(mode);
            cipher.init(encrypt, params);
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (Exception e) {
            throw new CryptoException("Cipher " + Integer.toHexString(algId) + " failed", e);
        }
    }

    private static byte[] aead(boolean encrypt, int algId, byte[] key, byte[] iv, byte[] data, byte[] aad)
            throws CryptoException {
        AEADBlockCipher cipher;
        if (algId == 0x04A0) {
            cipher = new CCMBlockCipher(engine(algId));
            iv = Arrays.copyOf(iv, Math.min(iv.length, 13));
        } else if ((algId & 0xFF) == 0x40) {
            cipher = new GCMBlockCipher(engine(algId));
        } else {
            throw new CryptoException("Unsupported AEAD algorithm " + Integer.toHexString(algId));
        }
        try {
            cipher.init(encrypt, new AEADParameters(new KeyParameter(key), 128, iv, aad));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (Exception e) {
            throw new CryptoException("Cipher " + Integer.toHexString(algId) + " failed", e);
        }
    }

    public byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] data, String hsmIP) throws CryptoException {
        return cipher(true, algId, (byte[]) slot(SYMMETRIC, keyIndex, 0), iv, data);
    }

    public byte[] encrypt(int algId, String keyLabel, byte[] iv, byte[] data) throws CryptoException {
        return cipher(true, algId, labelled(keyLabel), iv, data);
    }

    public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] data, String hsmIP) throws CryptoException {
        return cipher(true, algId, key, iv, data);
    }

    public byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] data, String hsmIP) throws CryptoException {
        return cipher(false, algId, (byte[]) slot(SYMMETRIC, keyIndex, 0), iv, data);
    }

    public byte[] decrypt(int algId, String keyLabel, byte[] iv, byte[] data) throws CryptoException {
        return cipher(false, algId, labelled(keyLabel), iv, data);
    }

    public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] data, String hsmIP) throws CryptoException {
        return cipher(false, algId, key, iv, data);
    }

    public byte[] encrypt_add(int algId, int keyIndex, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException {
        return aead(true, algId, (byte[]) slot(SYMMETRIC, keyIndex, 0), iv, data, aad);
    }

    public byte[] encrypt_add(int algId, String keyLabel, byte[] iv, byte[] data, byte[] aad)
            throws CryptoException {
        return aead(true, algId, labelled(keyLabel), iv, data, aad);
    }

    public byte[] encrypt_add(int algId, byte[] key, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException {
        return aead(true, algId, key, iv, data, aad);
    }

    public byte[] decrypt_add(int algId, int keyIndex, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException {
        return aead(false, algId, (byte[]) slot(SYMMETRIC, keyIndex, 0), iv, data, aad);
    }

    public byte[] decrypt_add(int algId, String keyLabel, byte[] iv, byte[] data, byte[] aad)
            throws CryptoException {
        return aead(false, algId, labelled(keyLabel), iv, data, aad);
    }

    public byte[] decrypt_add(int algId, byte[] key, byte[] iv, byte[] data, byte[] aad, String hsmIP)
            throws CryptoException {
        return aead(false, algId, key, iv, data, aad);
    }

    // SM9 stand-in: every value is an HMAC-SM3 of the master secret s; only this process, which
    // keeps the secrets of the masters it has seen, can check a signature or encrypt to a user.

    private static byte[] sm3(byte[] key, String label, byte[]... parts) {
        return mac(new HMac(new SM3Digest()), key,
                Arrays.concatenate(label.getBytes(StandardCharsets.UTF_8), Arrays.concatenate(parts)));
    }

    private static byte[][] sm3Parts(byte[] key, String label, int count, byte[]... parts) {
        byte[][] out = new byte[count][];
        for (int i = 0; i < count; i++) {
            out[i] = sm3(key, label + i, parts);
        }
        return out;
    }

    /** Registers the master of secret s, returning s. */
    private byte[] sm9Master(byte[] s) {
        synchronized (sm9Masters) {
            sm9Masters.put(Hex.toHexString(Arrays.concatenate(sm3Parts(s, "sign public ", 4))), s);
            sm9Masters.put(Hex.toHexString(Arrays.concatenate(sm3Parts(s, "enc public ", 2))), s);
        }
        return s;
    }

    private static byte[][] sm9User(String kind, byte[] s, byte hid, byte[] userId, int count) {
        return sm3Parts(s, kind + " user ", count, new byte[] { hid }, userId);
    }

    private static SM9refSignMasterPublicKey sm9SignPublic(byte[] s) {
        byte[][] v = sm3Parts(s, "sign public ", 4);
        return new SM9refSignMasterPublicKey(v[0], v[1], v[2], v[3]);
    }

    private static SM9refEncMasterPublicKey sm9EncPublic(byte[] s) {
        byte[][] v = sm3Parts(s, "enc public ", 2);
        return new SM9refEncMasterPublicKey(v[0], v[1]);
    }

    /** The 384-byte pairing value of a master. */
    private static byte[] sm9PairG(byte[] s, String kind) {
        return Arrays.concatenate(sm3Parts(s, kind + " pairG ", 12));
    }

    public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int bits, String hsmIP) {
        byte[] s = sm9Master(randomBytes(32));
        return new SM9refSignMasterKeyPair(sm9SignPublic(s), new SM9refSignMasterPrivateKey(s), sm9PairG(s, "sign"));
    }

    public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int bits, String hsmIP) {
        byte[] s = sm9Master(randomBytes(32));
        return new SM9refEncMasterKeyPair(sm9EncPublic(s), new SM9refEncMasterPrivateKey(s), sm9PairG(s, "enc"));
    }

    public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        return sm9SignPublic((byte[]) slot(SM9_SIGN_MASTER, keyIndex, 0));
    }

    public byte[] getSM9SignMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        return sm9PairG((byte[]) slot(SM9_SIGN_MASTER, keyIndex, 0), "sign");
    }

    public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        return sm9EncPublic((byte[]) slot(SM9_ENC_MASTER, keyIndex, 0));
    }

    public byte[] getSM9EncMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        return sm9PairG((byte[]) slot(SM9_ENC_MASTER, keyIndex, 0), "enc");
    }

    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int masterKeyIndex, byte hid, byte[] userId,
            String hsmIP) throws CryptoException {
        return generateSM9SignUserPrivateKey(new SM9refSignMasterPrivateKey(
                (byte[]) slot(SM9_SIGN_MASTER, masterKeyIndex, 0)), hid, userId, hsmIP);
    }

    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey masterKey, byte hid,
            byte[] userId, String hsmIP) {
        byte[][] v = sm9User("sign", sm9Master(masterKey.getS()), hid, userId, 2);
        return new SM9refSignUserPrivateKey(v[0], v[1]);
    }

    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int masterKeyIndex, byte hid, byte[] userId,
            String hsmIP) throws CryptoException {
        return generateSM9EncUserPrivateKey(new SM9refEncMasterPrivateKey(
                (byte[]) slot(SM9_ENC_MASTER, masterKeyIndex, 0)), hid, userId, hsmIP);
    }

    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey masterKey, byte hid,
            byte[] userId, String hsmIP) {
        byte[][] v = sm9User("enc", sm9Master(masterKey.getS()), hid, userId, 4);
        return new SM9refEncUserPrivateKey(v[0], v[1], v[2], v[3]);
    }

    private static byte[] sm9Public(SM9refSignMasterPublicKey key) {
        return Arrays.concatenate(key.getXa(), key.getXb(), key.getYa(), key.getYb());
    }

    /** h binds the user key, the master, a random (x, y) and the data. */
    private SM9refSignature sm9Sign(byte[] userKey, SM9refSignMasterPublicKey masterPublicKey, byte[] data) {
        byte[] x = randomBytes(32);
        byte[] y = randomBytes(32);
        return new SM9refSignature(sm3(userKey, "signature", sm9Public(masterPublicKey), x, y, data), x, y);
    }

    public SM9refSignature sm9Sign(int userKeyIndex, SM9refSignMasterPublicKey masterPublicKey, byte[] data,
            String hsmIP) throws CryptoException {
        return sm9Sign(Arrays.concatenate((byte[][]) slot(SM9_SIGN_USER, userKeyIndex, 0)), masterPublicKey, data);
    }

    public SM9refSignature sm9Sign(int userKeyIndex, SM9refSignMasterPublicKey masterPublicKey, byte[] pairG,
            byte[] data, String hsmIP) throws CryptoException {
        return sm9Sign(userKeyIndex, masterPublicKey, data, hsmIP);
    }

    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey userKey, SM9refSignMasterPublicKey masterPublicKey,
            byte[] data, String hsmIP) {
        return sm9Sign(Arrays.concatenate(userKey.getX(), userKey.getY()), masterPublicKey, data);
    }

    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey userKey, SM9refSignMasterPublicKey masterPublicKey,
            byte[] pairG, byte[] data, String hsmIP) {
        return sm9Sign(userKey, masterPublicKey, data, hsmIP);
    }

    /** The secret of a master this process has seen, by its public key; null for any other. */
    private byte[] sm9Secret(byte[] publicKey) {
        synchronized (sm9Masters) {
            return sm9Masters.get(Hex.toHexString(publicKey));
        }
    }

    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey masterPublicKey, byte[] data,
            SM9refSignature signature, String hsmIP) {
        byte[] s = sm9Secret(sm9Public(masterPublicKey));
        if (s == null) {
            return false;
        }
        byte[] userKey = Arrays.concatenate(sm9User("sign", s, hid, userId, 2));
        return Arrays.constantTimeAreEqual(signature.getH(), sm3(userKey, "signature", sm9Public(masterPublicKey),
                signature.getX(), signature.getY(), data));
    }

    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey masterPublicKey, byte[] pairG,
            byte[] data, SM9refSignature signature, String hsmIP) {
        return sm9Verify(hid, userId, masterPublicKey, data, signature, hsmIP);
    }

    // SM9 encryption stand-in: the sender derives the receiver's user key from the master as above.
    // C1 is 32 random bytes; a key stream of HMAC-SM3 blocks of the user key, C1 and the user id
    // is XORed with the data (mode 0) or keys SM4-CTR (mode 1) to give C2; C3 is an HMAC-SM3 of
    // C1, the user id and C2. The ciphertext is C1 || C3 || C2.

    private static byte[] sm9Stream(byte[] userKey, byte[] c1, byte[] userId, int length) {
        return Arrays.copyOf(Arrays.concatenate(sm3Parts(userKey, "enc stream ", length / 32 + 1, c1, userId)), length);
    }

    private static byte[] sm9Cipher(boolean encrypt, int encMode, byte[] userKey, byte[] userId, byte[] c1,
            byte[] data) throws CryptoException {
        if (encMode == 1) {
            return cipher(encrypt, 0x2020, sm9Stream(userKey, c1, userId, 16), new byte[16], data);
        }
        byte[] out = sm9Stream(userKey, c1, userId, data.length);
        for (int i = 0; i < out.length; i++) {
            out[i] ^= data[i];
        }
        return out;
    }

    public byte[] sm9Encrypt(byte hid, byte[] userId, SM9refEncMasterPublicKey masterPublicKey, int encMode,
            byte[] data, String hsmIP) throws CryptoException {
        byte[] s = sm9Secret(Arrays.concatenate(masterPublicKey.getX(), masterPublicKey.getY()));
        if (s == null) {
            throw new CryptoException("Unknown SM9 encryption master public key");
        }
        byte[] userKey = Arrays.concatenate(sm9User("enc", s, hid, userId, 4));
        byte[] c1 = randomBytes(32);
        byte[] c2 = sm9Cipher(true, encMode, userKey, userId, c1, data);
        return Arrays.concatenate(c1, sm3(userKey, "enc mac", c1, userId, c2), c2);
    }

    private static byte[] sm9Decrypt(byte[] userKey, byte[] userId, int encMode, byte[] data) throws CryptoException {
        if (data.length < 64) {
            throw new CryptoException("SM9 ciphertext too short");
        }
        byte[] c1 = Arrays.copyOfRange(data, 0, 32);
        byte[] c2 = Arrays.copyOfRange(data, 64, data.length);
        if (!Arrays.constantTimeAreEqual(Arrays.copyOfRange(data, 32, 64), sm3(userKey, "enc mac", c1, userId, c2))) {
            throw new CryptoException("SM9 decryption failed");
        }
        return sm9Cipher(false, encMode, userKey, userId, c1, c2);
    }

    public byte[] sm9Decrypt(int userKeyIndex, byte[] userId, int encMode, byte[] data, String hsmIP)
            throws CryptoException {
        return sm9Decrypt(Arrays.concatenate((byte[][]) slot(SM9_ENC_USER, userKeyIndex, 0)), userId, encMode, data);
    }

    public byte[] sm9Decrypt(SM9refEncUserPrivateKey userKey, byte[] userId, int encMode, byte[] data, String hsmIP)
            throws CryptoException {
        return sm9Decrypt(Arrays.concatenate(userKey.getXa(), userKey.getXb(), userKey.getYa(), userKey.getYb()),
                userId, encMode, data);
    }
}
