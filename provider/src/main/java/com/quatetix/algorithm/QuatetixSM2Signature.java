package com.quatetix.algorithm;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.util.Arrays;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class QuatetixSM2Signature {
    /**
     * Returns the verification result. Throws on null input, an unknown signature layout, an
     * unparseable certificate or a provider error. Calls run one at a time, since each switches the
     * process-wide QUATETIX.SSL property to TRUE (software classes) while it verifies.
     */
    public static synchronized boolean SM2verifySign(byte[] plain, byte[] bCert, byte[] signD) throws Exception {
        if (plain == null) {
            throw new Exception("原文不能为空");
        } else if (bCert == null) {
            throw new Exception("证书不能为空");
        } else if (signD == null) {
            throw new Exception("签名值不能为空");
        } else {
            byte[] encodedSign;
            // 64 bytes is read as raw r then s, 32 bytes each, and re-encoded as a DER structure.
            // Longer input starting with 0x30 is passed on as already encoded.
            if (signD.length == 64) {
                byte[] bR = Arrays.copyOfRange(signD, 0, 32);
                byte[] bS = Arrays.copyOfRange(signD, 32, 64);
                SM2SignStructure sign = SM2StructureUtil.convert(bR, bS);
                encodedSign = sign.getEncoded("DER");
            } else if (signD.length > 64 && signD[0] == 48) {
                encodedSign = signD;
            } else {
                throw new Exception("签名值格式错误");
            }

            SwxaProvider sp = new SwxaProvider(null, null);
            // The caller's mode is put back in the finally block, on success, exception or error alike.
            String ssl = System.getProperty("QUATETIX.SSL");
            System.setProperty("QUATETIX.SSL", "TRUE");
            try {
                ByteArrayInputStream bIn = new ByteArrayInputStream(bCert);
                Certificate cert = null;

                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X509", sp);
                    cert = cf.generateCertificate(bIn);
                } catch (Exception e) {
                    throw new RuntimeCryptoException("证书格式错误");
                }

                boolean flag = false;

                try {
                    Signature signature = Signature.getInstance("SM3WithSM2", sp);
                    signature.initVerify(cert);
                    signature.update(plain);
                    flag = signature.verify(encodedSign);
                } catch (Exception e) {
                    throw new RuntimeCryptoException("验证签名有效性错误", e);
                }

                return flag;
            } finally {
                if (ssl == null) {
                    System.clearProperty("QUATETIX.SSL");
                } else {
                    System.setProperty("QUATETIX.SSL", ssl);
                }
            }
        }
    }
}
