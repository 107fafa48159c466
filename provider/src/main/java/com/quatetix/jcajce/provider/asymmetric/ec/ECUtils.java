/*
 * Translates between curve names, integer curve-type codes and domain parameters for EC keys.
 * Names reach the curve tables through getBCCurveName, which renames the two device names W-192
 * and K1-256. getDomainParametersFromName then resolves a name or a dotted OID into
 * X9ECParameters, and getECDomainParametersFromName and getNamedCurveSpec build on that result.
 * The getSw and getCurveType methods map standard names to device-style names such as P-256 and to
 * curve-type codes, and getKeyBits reads the size back out of such a name. No state is kept and
 * every method is static.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.asn1.ASN1ObjectIdentifier;
import com.quatetix.asn1.DERNull;
import com.quatetix.asn1.x9.ECNamedCurveTable;
import com.quatetix.asn1.x9.X962Parameters;
import com.quatetix.asn1.x9.X9ECParameters;
import com.quatetix.asn1.x9.X9ECPoint;
import com.quatetix.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.AsymmetricKeyParameter;
import com.quatetix.crypto.params.ECDomainParameters;
import com.quatetix.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.jcajce.provider.asymmetric.util.ECUtil;
import com.quatetix.jce.spec.ECNamedCurveSpec;
import com.quatetix.math.ec.ECCurve;
import com.quatetix.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

public class ECUtils {

    /**
     * The key parameters of an EC public key, for Bouncy Castle's EC signatures, agreements and
     * ciphers.
     */
    static AsymmetricKeyParameter generatePublicKeyParameter(PublicKey key) throws InvalidKeyException {
        // Keys of this provider's own EC class hand back their stored parameters directly; any
        // other PublicKey goes through ECUtil.
        if (key instanceof BCECPublicKey) {
            return ((BCECPublicKey) key).engineGetKeyParameters();
        }
        return ECUtil.generatePublicKeyParameter(key);
    }

    /**
     * The name Bouncy Castle knows for the device curves "W-192" (wapip192v1) and "K1-256"
     * (secp256k1); any other name as given.
     */
    private static String getBCCurveName(String curveName) {
        if ("W-192".equalsIgnoreCase(curveName)) {
            return "wapip192v1";
        } else if ("K1-256".equalsIgnoreCase(curveName)) {
            return "secp256k1";
        }
        return curveName;
    }

    static X9ECParameters getDomainParametersFromGenSpec(ECGenParameterSpec genSpec) {
        return getDomainParametersFromName(genSpec.getName());
    }

    public static X9ECParameters getDomainParametersFromName(String curveName) {
        X9ECParameters domainParameters;
        // The rename comes first so that every lookup below sees a name the tables know; e.g.
        // K1-256 becomes secp256k1.
        curveName = getBCCurveName(curveName);
        try {
            // A first character of 0, 1 or 2 marks a dotted OID. An empty name throws
            // StringIndexOutOfBoundsException here and a null name throws NullPointerException;
            // the catch below handles neither.
            if (curveName.charAt(0) >= '0' && curveName.charAt(0) <= '2') {
                ASN1ObjectIdentifier oidID = new ASN1ObjectIdentifier(curveName);
                domainParameters = ECUtil.getNamedCurveByOid(oidID);
            } else if (curveName.indexOf(' ') > 0) {
                curveName = curveName.substring(curveName.indexOf(' ') + 1);
                domainParameters = ECUtil.getNamedCurveByName(curveName);
            } else {
                domainParameters = ECUtil.getNamedCurveByName(curveName);
            }
        } catch (IllegalArgumentException ex) {
            domainParameters = ECUtil.getNamedCurveByName(curveName);
        }

        return domainParameters;
    }

    public static ECDomainParameters getECDomainParametersFromName(String curveName)
            throws InvalidAlgorithmParameterException {
        X9ECParameters p = getDomainParametersFromName(curveName);
        // On a miss, the caller's original, unrenamed string is tried as an OID in the named-curve
        // table. A string that is not an OID makes the constructor throw IllegalArgumentException,
        // which is reported as an unknown curve name. A valid OID with no entry raises the OID
        // message, which the catch does not intercept because it is not an
        // IllegalArgumentException.
        if (p == null) {
            try {
                p = ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(curveName));
                if (p == null) {
                    throw new InvalidAlgorithmParameterException("unknown curve OID: " + curveName);
                }
            } catch (IllegalArgumentException ex) {
                throw new InvalidAlgorithmParameterException("unknown curve name: " + curveName);
            }
        }
        ECCurve curve = p.getCurve();
        ECPoint g = p.getG();
        BigInteger n = p.getN();
        BigInteger h = p.getH();
        // Only curve, generator, order and cofactor are carried over; any seed is dropped.
        return new ECDomainParameters(curve, g, n, h);
    }

    public static ECNamedCurveSpec getNamedCurveSpec(String curveName) throws InvalidAlgorithmParameterException {
        ECDomainParameters ecDomainParameters = getECDomainParametersFromName(curveName);
        byte[] seed = null;
        // The spec keeps the caller's name as given, not the renamed one, and has no seed.
        return new ECNamedCurveSpec(curveName, ecDomainParameters.getCurve(), ecDomainParameters.getG(),
                ecDomainParameters.getN(), ecDomainParameters.getH(), seed);
    }

    /**
     * 根据曲线类型、密钥位数获得曲线类型名称
     *
     * @param curveType
     * @param bits
     * @return
     */
    public static String getCurveTypeName(int curveType, int bits) {
        String curveString = null;

        // Example: type 524289 with 256 bits gives P-256, and type 524296 with 256 bits gives
        // K1-256. Any other type throws RuntimeCryptoException.
        switch (curveType) {
            case 524289:
                curveString = "P" + "-" + bits;
                break;
            case 524290:
                curveString = "K" + "-" + bits;
                break;
            case 524291:
                curveString = "B" + "-" + bits;
                break;
            case 524295:
                curveString = "W" + "-" + bits;
                break;
            case 524296:
                curveString = "K1" + "-" + bits;
                break;

            default:
                throw new RuntimeCryptoException(
                        "get Curve Type Name error:" + "CurveType=" + curveType + "," + "Bits=" + bits);
        }

        return curveString;
    }

    public static int getCurveType(String curveName) {

        // These are case-sensitive substring tests, so their order settles overlaps. Any name
        // containing P matches first, and K1 is tested before K because K1-256 also contains K.
        // For example, K-233 gives 524290 and K1-256 gives 524296, the codes that getCurveTypeName
        // turns back into those prefixes.
        if (curveName.contains("P")) {
            return 524289;
        } else if (curveName.contains("K1")) {
            return 524296;
        } else if (curveName.contains("K")) {
            return 524290;
        } else if (curveName.contains("B")) {
            return 524291;
        } else if (curveName.contains("W")) {
            return 524295;
        }

        throw new RuntimeCryptoException("curveType error:" + "CurveType=" + curveName);
    }

    /**
     * 根据标准算法名称获取曲线类型
     *
     * @param dercurveName
     * @return
     */
    public static int getSwCurveType(String dercurveName) {

        // Standard names match exactly and case-sensitively; only W-192 is compared ignoring case.
        // Anything else falls through to getCurveType; e.g. P-384 gets 524289 there.
        if (dercurveName.equals("prime192v1")) {
            return 524289;
        } else if (dercurveName.equals("secp224r1")) {
            return 524289;
        } else if (dercurveName.equals("prime256v1")) {
            return 524289;
        } else if (dercurveName.equals("secp256k1")) {
            return 524296;
        } else if (dercurveName.equals("secp384r1")) {
            return 524289;
        } else if (dercurveName.equals("secp521r1")) {
            return 524289;
        } else if (dercurveName.equals("sect163k1")) {
            return 524290;
        } else if (dercurveName.equals("sect233k1")) {
            return 524290;
        } else if (dercurveName.equals("sect283k1")) {
            return 524290;
        } else if (dercurveName.equals("sect409k1")) {
            return 524290;
        } else if (dercurveName.equals("sect571k1")) {
            return 524290;
        } else if (dercurveName.equals("sect163r2")) {
            return 524291;
        } else if (dercurveName.equals("sect233r1")) {
            return 524291;
        } else if (dercurveName.equals("sect283r1")) {
            return 524291;
        } else if (dercurveName.equals("sect409r1")) {
            return 524291;
        } else if (dercurveName.equals("sect571r1")) {
            return 524291;
        } else if (dercurveName.equalsIgnoreCase("W-192")) {
            return 524295;
        }

        return getCurveType(dercurveName);
    }

    /**
     * 根据标准算法名称获取曲线类型名称
     *
     * @param dercurveName
     * @return
     */
    public static String getSwCurveTypeFromDer(String dercurveName) {

        // Each supported standard name maps to a device name that isSwCurveType accepts. Any other
        // name, including a lowercase w-192, throws RuntimeCryptoException.
        if (dercurveName.equals("prime192v1")) {
            return "P-192";
        } else if (dercurveName.equals("secp224r1")) {
            return "P-224";
        } else if (dercurveName.equals("prime256v1")) {
            return "P-256";
        } else if (dercurveName.equals("secp256k1")) {
            return "K1-256";
        } else if (dercurveName.equals("secp384r1")) {
            return "P-384";
        } else if (dercurveName.equals("secp521r1")) {
            return "P-521";
        } else if (dercurveName.equals("sect163k1")) {
            return "K-163";
        } else if (dercurveName.equals("sect233k1")) {
            return "K-233";
        } else if (dercurveName.equals("sect283k1")) {
            return "K-283";
        } else if (dercurveName.equals("sect409k1")) {
            return "K-409";
        } else if (dercurveName.equals("sect571k1")) {
            return "K-571";
        } else if (dercurveName.equals("sect163r2")) {
            return "B-163";
        } else if (dercurveName.equals("sect233r1")) {
            return "B-233";
        } else if (dercurveName.equals("sect283r1")) {
            return "B-283";
        } else if (dercurveName.equals("sect409r1")) {
            return "B-409";
        } else if (dercurveName.equals("sect571r1")) {
            return "B-571";
        } else if (dercurveName.equals("W-192")) {
            return "W-192";
        }

        throw new RuntimeCryptoException("not support CurveType:CurveType=" + dercurveName);
    }

    /**
     * 判定是否是支持的曲线类型名称
     *
     * @param dercurveName
     * @return
     */
    public static boolean isSwCurveType(String dercurveName) {

        // Comparisons ignore case, so p-256 is accepted. These seventeen names are exactly the
        // outputs of getSwCurveTypeFromDer.
        if ("P-192".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("K1-256".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("P-224".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("P-256".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("P-384".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("P-521".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("K-163".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("K-233".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("K-283".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("K-409".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("K-571".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("B-163".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("B-233".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("B-283".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("B-409".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("B-571".equalsIgnoreCase(dercurveName)) {
            return true;
        } else if ("W-192".equalsIgnoreCase(dercurveName)) {
            return true;
        }

        return false;
    }

    static X962Parameters getDomainParametersFromName(ECParameterSpec ecSpec, boolean withCompression) {
        X962Parameters params;
        // A named spec becomes an OID reference, and its name is renamed first. If the table has
        // no OID for the name, the name itself must be a dotted OID, or the ASN1ObjectIdentifier
        // constructor throws.
        if (ecSpec instanceof ECNamedCurveSpec) {
            ASN1ObjectIdentifier curveOid = ECUtil.getNamedCurveOid(getBCCurveName(((ECNamedCurveSpec) ecSpec).getName()));
            if (curveOid == null) {
                curveOid = new ASN1ObjectIdentifier(((ECNamedCurveSpec) ecSpec).getName());
            }
            params = new X962Parameters(curveOid);
        } else if (ecSpec == null) {
            // A null spec encodes as ASN.1 NULL, so the parameters are implied rather than written
            // out.
            params = new X962Parameters(DERNull.INSTANCE);
        } else {
            // Any other spec is written out in full as curve, generator, order, cofactor and seed;
            // withCompression only chooses how the generator point is encoded.
            ECCurve curve = EC5Util.convertCurve(ecSpec.getCurve());
            X9ECParameters ecP =
                    new X9ECParameters(curve,
                            new X9ECPoint(EC5Util.convertPoint(curve, ecSpec.getGenerator()), withCompression), ecSpec
                                    .getOrder(), BigInteger.valueOf(ecSpec.getCofactor()), ecSpec.getCurve().getSeed());
            params = new X962Parameters(ecP);
        }

        return params;
    }

    public static int getKeyBits(String curveName) {
        // Reads the number after the first hyphen: P-256 and K1-256 both give 256. A name without
        // a hyphen throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        String[] infos = curveName.split("-");
        return Integer.parseInt(infos[1]);
    }

    /**
     *  判定算法OID是否是EC算法类型
     *
     * @param algOid 算法OID
     * @return
     */
    public static boolean isECAlgorithm(ASN1ObjectIdentifier algOid) {

        // Only id_ecPublicKey counts as EC; a null algOid throws NullPointerException.
        if (algOid.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
            return true;
        }

        return false;
    }
}
