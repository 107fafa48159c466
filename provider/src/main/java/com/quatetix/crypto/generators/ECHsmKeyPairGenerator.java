/*
 * Produces EC key pairs through the HSM, on the device named by the hsmIP in the generation
 * parameters. init stores those parameters, the random source and the domain parameters.
 * generateKeyPair then either reads a stored key, named by an HsmKeyParameter or by a strength of
 * 0x10000 or more, or asks the device to generate a key of the requested curve type and size. For
 * a stored key, the curve is rebuilt from the device's curve type and bit length through
 * createNamedCurveSpec and createKeyGenParamsJCE, replacing the domain parameters from init. A
 * fresh pair is mapped onto the init parameters instead.
 */
package com.quatetix.crypto.generators;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.x9.ECNamedCurveTable;
import com.quatetix.asn1.x9.X9ECParameters;
import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.jcajce.provider.asymmetric.ec.ECUtils;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jce.spec.ECNamedCurveSpec;
import com.quatetix.math.ec.ECCurve;
import com.quatetix.math.ec.ECMultiplier;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.math.ec.FixedPointCombMultiplier;
import com.quatetix.util.BigIntegerUitl;
import com.quatetix.util.KeyIndexUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.ECParameterSpec;

/**
 * EC key pair generator that generates or looks up keys on the HSM device.
 */
public class ECHsmKeyPairGenerator extends ECKeyPairGenerator {
    /**
     * Set by init and read by generateKeyPair for the HsmKeyParameter, the hsmIP and the curve
     * type name, so init must come first.
     */
    public ECKeyGenerationParameters keyGenerationParameters;

    /**
     * The strength from init; ECKeyPairGenerator keeps none.
     */
    private int strength;

    @Override
    public void init(KeyGenerationParameters param) {
        ECKeyGenerationParameters ecP = (ECKeyGenerationParameters) param;
        this.keyGenerationParameters = ecP;
        this.random = ecP.getRandom();
        this.params = ecP.getDomainParameters();
        this.strength = ecP.getStrength();
        // A null random from the parameters is replaced with a new SecureRandom, so this.random is
        // never null after init.
        if (random == null) {
            random = new SecureRandom();
        }
    }

    /**
     * Resolves a curve by name first and, failing that, as an OID; a string that is not OID syntax
     * makes the ASN1ObjectIdentifier constructor throw, which is reported as an unknown curve
     * name.
     */
    protected ECNamedCurveSpec createNamedCurveSpec(String curveName)
            throws InvalidAlgorithmParameterException
    {
        X9ECParameters p = ECUtils.getDomainParametersFromName(curveName);

        if (p == null) // maybe an OID
        {
            try
            {
                ASN1ObjectIdentifier  oid = new ASN1ObjectIdentifier(curveName);

                p = ECNamedCurveTable.getByOID(oid);

                if (p == null)
                {
                    throw new InvalidAlgorithmParameterException("unknown curve OID: " + curveName);
                }
            }
            catch (IllegalArgumentException ex)
            {
                throw new InvalidAlgorithmParameterException("unknown curve name: " + curveName);
            }
        }

        byte[] seed = null;

        return new ECNamedCurveSpec(
                curveName,
                p.getCurve(),
                p.getG(),
                p.getN(),
                p.getH(),
                seed);
    }

    /**
     * Converts a JCE ECParameterSpec into lightweight domain parameters; the int cofactor becomes
     * a BigInteger, e.g. 1 becomes BigInteger.ONE.
     */
    protected ECKeyGenerationParameters createKeyGenParamsJCE(ECParameterSpec p, SecureRandom r)
    {
        ECCurve curve = EC5Util.convertCurve(p.getCurve());
        ECPoint g = EC5Util.convertPoint(curve, p.getGenerator());
        BigInteger n = p.getOrder();
        BigInteger h = BigInteger.valueOf(p.getCofactor());
        ECDomainParameters dp = new ECDomainParameters(curve, g, n, h);
        return new ECKeyGenerationParameters(dp, r);
    }

    @Override
    public AsymmetricCipherKeyPair generateKeyPair() {
        BigInteger d = null;
        ECPoint Q = null;
        ISDSCrypto device = null;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        // strengths of 0x10000 and above carry an internal key index in the upper bits
        // (an HsmKeyParameter names such a key too; hsmIP names the device, null the default one)
        HsmKeyParameter hsmKeyParameter = keyGenerationParameters.getHsmKeyParameter();
        String hsmIP = keyGenerationParameters.getHsmIP();
        if (hsmKeyParameter != null || strength >= 0x10000) {


            // Default index from the strength, e.g. 0x30000 >> 16 = 3; an HsmKeyParameter's sIndex
            // overrides it.
            int index = strength >> 16;
            if (hsmKeyParameter != null) {
                index = hsmKeyParameter.getsIndex();
            }
            KeyIndexUtil.KeyIndexStruct struct = null;
            try {
                struct = KeyIndexUtil.parse2KeyIndex(index);
            } catch (Exception e) {
                throw new RuntimeCryptoException("Trans key index error", e);
            }
            int keyIndex = struct.keyIndex;
            int keyType = struct.keyType;
            ECDSArefPublicKey publicKey = null;
            try {
                // The public key is read by index and type from the device at hsmIP; its curve
                // type and bit length then decide the curve.
                publicKey = device.getECDSAPublicKey(keyIndex, keyType, hsmIP);
            } catch (Exception ex) {
                throw new RuntimeCryptoException("Get ECDSA public key error", ex);
            }
            BigInteger x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
            BigInteger y = BigIntegerUitl.toPositiveInteger(publicKey.getY());
            int bits = publicKey.getBits();
            int curveType = publicKey.getCurvetype();
            String curveName = ECUtils.getCurveTypeName(curveType, bits);
            try {
                // Rebuilds this.params for the device's curve so that Q below is mapped onto that
                // curve; if the name is unknown, the exception is printed and this.params keeps
                // its value from init.
                ECNamedCurveSpec ecNamedCurveSpec = this.createNamedCurveSpec(curveName);
                ECKeyGenerationParameters ecKeyGenerationParameters = this.createKeyGenParamsJCE(ecNamedCurveSpec, this.random);
                this.params = ecKeyGenerationParameters.getDomainParameters();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }

            // The private scalar is the packed index itself (index 3 gives d = 3), so the private
            // half only names the device key.
            d = new BigInteger(index + "");


            java.security.spec.ECPoint publicPoint =
                    new java.security.spec.ECPoint(x, y);
            Q = EC5Util.convertPoint(this.params.getCurve(), publicPoint);
            // Both halves carry hsmIP, keyIndex and keyType to name the stored key.
            return new AsymmetricCipherKeyPair(
                    new ECPublicKeyParameters(hsmIP, keyIndex, keyType, bits, curveType, Q, this.params),
                    new ECPrivateKeyParameters(hsmIP, keyIndex, keyType, bits, curveType, d, this.params, null)
            );

        }else {
            // A standard name (prime256v1) or a device one (P-256).
            // The curve type is looked up by the name given in the generation parameters. Q is
            // mapped onto this.params from init, so those parameters must match the curve the
            // device used.
            String curveTypeName = keyGenerationParameters.getCurveType();
            // Maps the curve name from the parameters to the device's curve type number.
            int curveType = ECUtils.getSwCurveType(curveTypeName);
            ECDSArefKeyPair ecdsArefKeyPair = null;
            try {
                // The strength is passed as the key size alongside the curve type, and the device
                // returns both halves.
                ecdsArefKeyPair = device.generateECDSAKeyPair(strength, curveType, hsmIP);
            } catch (CryptoException e) {
                throw new RuntimeCryptoException("generateECDSAKeyPair(keysize, curetype) error: ", e);
            }
            int bits = ecdsArefKeyPair.getPrivateKey().getBits();


            // Here d is the real private scalar from the device, unlike the index value used for a
            // stored key.
            d = BigIntegerUitl.toPositiveInteger(ecdsArefKeyPair.getPrivateKey().getD());
            BigInteger x = BigIntegerUitl.toPositiveInteger(ecdsArefKeyPair.getPublicKey().getX());
            BigInteger y = BigIntegerUitl.toPositiveInteger(ecdsArefKeyPair.getPublicKey().getY());
            java.security.spec.ECPoint publicPoint =
                    new java.security.spec.ECPoint(x, y);
            Q = EC5Util.convertPoint(this.params.getCurve(), publicPoint);

            // Index and type are left at 0 because the pair's values are held here rather than
            // named by index.
            return new AsymmetricCipherKeyPair(
                    new ECPublicKeyParameters(hsmIP, 0, 0, bits, curveType, Q, this.params),
                    new ECPrivateKeyParameters(hsmIP, 0, 0, bits, curveType, d, this.params, null));
        }
    }

    /**
     * Supplies the multiplier used for base-point multiplication.
     */
    @Override
    protected ECMultiplier createBasePointMultiplier() {
        return new FixedPointCombMultiplier();
    }
}
