/*
 * Exposes keys held on the HSM as a read-only KeyStoreSpi. engineLoad gets the device from
 * SwxaDeviceFactory and reads three key-status arrays. For every slot with a positive status, it
 * initialises a SwxaJCE generator and caches the result: key pairs go under "RSAKey<n>" or
 * "SM2Key<n>", and secret keys under "SM4Key<n>". Every lookup reads these two maps, so nothing is
 * visible until engineLoad has run. Certificates are not stored but built on demand as self-signed
 * certificates. Writes and deletes throw KeyStoreException, and engineStore writes nothing.
 */
package com.quatetix.jcajce.provider.keystore.swks;

import com.quatetix.asn1.x509.X509Name;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.util.PrintUtil;
import com.quatetix.x509.X509V3CertificateGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SWKSKeyStore1 extends KeyStoreSpi {

  static final int NULL = 0;
  static final int CERTIFICATE = 1;
  static final int KEY = 2;
  static final int SECRET = 3;
  static final int SEALED = 4;

  static final int KEY_PRIVATE = 0;
  static final int KEY_PUBLIC = 1;
  static final int KEY_SECRET = 2;

  protected SecureRandom random = new SecureRandom();
  /**
   * Key pairs by alias, filled only by engineLoad; they supply private keys, generated
   * certificates and the public-key search in findAlias.
   */
  private HashMap<String, KeyPair> cache = new HashMap<String, KeyPair>();
  private HashMap<String, SecretKey> secretKeyHashMap = new HashMap<String, SecretKey>();

  /**
   * Key-pair aliases come first, then secret-key aliases; the order within each group follows
   * HashMap iteration and is unspecified.
   */
  public Enumeration<String> engineAliases() {
    Iterator<String> it = cache.keySet().iterator();
    Vector<String> allAlias = new Vector<String>();
    while (it.hasNext()) {
      allAlias.add(it.next());
    }
    it = secretKeyHashMap.keySet().iterator();
    while (it.hasNext()) {
      allAlias.add(it.next());
    }
    return allAlias.elements();
  }

  public boolean engineContainsAlias(String alias) {
    if (cache.containsKey(alias)) {
      return cache.containsKey(alias);
    } else {
      return secretKeyHashMap.containsKey(alias);
    }
  }

  public void engineDeleteEntry(String alias) throws KeyStoreException {
    throw new KeyStoreException("HSM not support delete");
  }

  /**
   * A new certificate is built on every call. For a secret-key alias or an unknown alias, the pair
   * is null, genCert catches the resulting failure and the result is null.
   */
  public Certificate engineGetCertificate(String alias) {
    Certificate cert = null;
    KeyPair kp = cache.get(alias);
    cert = genCert(kp);
    return cert;
  }

  /**
   * Matches by comparing the certificate's encoded public key with each cached pair; the result is
   * null when the certificate has no key or nothing matches.
   */
  public String engineGetCertificateAlias(Certificate cert) {
    String alias = null;
    PublicKey publicKey = cert.getPublicKey();
    if (publicKey == null) {
      return null;
    }
    alias = findAlias(publicKey);
    return alias;
  }

  /**
   * No chains or creation dates are kept, so both methods return null for every alias.
   */
  public Certificate[] engineGetCertificateChain(String alias) {
    return null;
  }

  public Date engineGetCreationDate(String alias) {
    return null;
  }

  /**
   * A key-pair alias takes precedence over a secret-key alias, and the password is ignored. A key
   * pair yields its private key, and an unknown alias yields null.
   */
  public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException,
      UnrecoverableKeyException {
    Key key = null;
    if (cache.get(alias) == null) {
      key = secretKeyHashMap.get(alias);
    } else {
      KeyPair kp = cache.get(alias);
      key = kp.getPrivate();
    }
    return key;
  }

  public boolean engineIsCertificateEntry(String alias) {
    return false;
  }

  /**
   * Every entry counts as a key entry, so this matches engineContainsAlias.
   */
  public boolean engineIsKeyEntry(String alias) {
    if (cache.containsKey(alias)) {
      return cache.containsKey(alias);
    } else {
      return secretKeyHashMap.containsKey(alias);
    }
  }

  public void engineLoad(InputStream stream, char[] password) throws IOException,
      NoSuchAlgorithmException, CertificateException {
    int[] keyStatus = null;
    KeyPair keyPair = null;
    SecretKey secKey = null;
    ISDSCrypto crypto = null;
    try {
      crypto = SwxaDeviceFactory.getInstance();
    } catch (Exception e) {
      // Failure to obtain the device is rethrown unchecked, so callers see it even though it is
      // not a declared exception.
      throw new RuntimeCryptoException("get HSM instanse error", e);
    }
    try {
      keyStatus = crypto.getKeyStatus(4);
    } catch (CryptoException e) {
      throw new RuntimeException("crypto.getKeyStatus(GlobalData.SGD_RSA) Error:" + e.getMessage(),
          e);
    }
    // Slot i maps to alias number i+1, and + binds tighter than <<. For example, keyStatus[2] > 0
    // gives initialize(3 << 16 = 196608) and the alias "RSAKey3".
    for (int i = 0; i < keyStatus.length; i++) {
      if (keyStatus[i] > 0) {
        try {
          KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SwxaJCE");
          kpg.initialize(i + 1 << 16);
          keyPair = kpg.generateKeyPair();
          // The pair is cached only if its public key has an encoding; otherwise the slot is
          // skipped without notice.
          if (keyPair != null && keyPair.getPublic().getEncoded() != null) {
            // A later load replaces pairs under the same alias, and the maps are never cleared.
            cache.put("RSAKey" + String.valueOf(i + 1), keyPair);
          }
        } catch (NoSuchProviderException e) {
          // A missing provider is printed and the loop moves on to the next slot.
          // NoSuchAlgorithmException is not caught and ends the load.
          System.out.println("NoSuchProviderException Error:" + e.getMessage());
        }
      }
    }
    try {
      keyStatus = crypto.getKeyStatus(3);
    } catch (CryptoException e) {
      throw new RuntimeException("crypto.getKeyStatus(GlobalData.SGD_SM2) Error:" + e.getMessage(),
          e);
    }
    for (int i = 0; i < keyStatus.length; i++) {
      if (keyStatus[i] > 0) {
        try {
          KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", "SwxaJCE");
          kpg.initialize(i + 1 << 16);
          keyPair = kpg.generateKeyPair();
          if (keyPair != null && keyPair.getPublic().getEncoded() != null) {
            cache.put("SM2Key" + String.valueOf(i + 1), keyPair);
          }
        } catch (NoSuchProviderException e) {
          System.out.println("NoSuchProviderException Error:" + e.getMessage());
        }
      }
    }

    try {
      keyStatus = crypto.getKeyStatus(1);
    } catch (CryptoException e) {
      throw new RuntimeException("crypto.getKeyStatus(GlobalData.SGD_RSA) Error:" + e.getMessage(),
          e);
    }
    // The third status array follows the same pattern, but uses KeyGenerator and fills
    // secretKeyHashMap.
    for (int i = 0; i < keyStatus.length; i++) {
      if (keyStatus[i] > 0) {
        try {
          KeyGenerator kg = KeyGenerator.getInstance("SM4", "SwxaJCE");
          kg.init(i + 1 << 16);
          secKey = kg.generateKey();
          if (secKey != null && secKey.getEncoded() != null) {
            secretKeyHashMap.put("SM4Key" + String.valueOf(i + 1), secKey);
          }
        } catch (NoSuchProviderException e) {
          System.out.println("NoSuchProviderException Error:" + e.getMessage());
        }
      }
    }
  }

  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
    throw new KeyStoreException("HSM not support.");
  }

  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
      throws KeyStoreException {
    throw new KeyStoreException("HSM not support.");
  }

  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
      throws KeyStoreException {
    throw new KeyStoreException("HSM not support import internal  Key.");
  }

  /**
   * Counts entries in both maps, which matches the number of aliases engineAliases returns.
   */
  public int engineSize() {
    return cache.size() + secretKeyHashMap.size();
  }

  public void engineStore(OutputStream stream, char[] password) throws IOException,
      NoSuchAlgorithmException, CertificateException {}

  /**
   * A public key whose algorithm is "RSA" is signed with SHA1WithRSA, and every other algorithm
   * goes to SM3WithSM2. Any failure is printed and the result is null.
   */
  private Certificate genCert(KeyPair kp) {
    try {
      Certificate cert = null;
      if ("RSA".equals(kp.getPublic().getAlgorithm())) {
        cert = genRsaCert(kp, kp.getPublic(), "CN=SWXA", "CN=SWXA");
      } else {
        cert = genSm2Cert(kp, kp.getPublic(), "CN=SWXA", "CN=SWXA");
      }
      return cert;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The certificate is self-signed: issuer and subject are both "CN=SWXA" as genCert passes them,
   * and it is signed with the pair's own private key. The serial is fixed at 1, and it is valid
   * from now until the same moment one calendar year later.
   */
  private X509Certificate genRsaCert(KeyPair rootKey, PublicKey pubKey, String iss, String sub)
      throws Exception {
    X509Certificate cert = null;
    BigInteger serno = BigInteger.valueOf(1L);// 创建序列号
    X509V3CertificateGenerator v3g = new X509V3CertificateGenerator();
    v3g.setIssuerDN(new X509Name(iss));// 设置颁发者主题名称
    v3g.setSubjectDN(new X509Name(sub));// 设置使用者主题名称
    Date dt = new Date();// 设置起始有效期
    Date dt2 = new Date();
    dt2.setYear(dt.getYear() + 1);// 设置终止有效期
    v3g.setNotBefore(dt);
    v3g.setNotAfter(dt2);
    v3g.setSerialNumber(serno);// 设置序列号
    v3g.setSignatureAlgorithm("SHA1WithRSA");
    v3g.setPublicKey(pubKey);// 设置公钥
    cert = v3g.generate(rootKey.getPrivate());
    return cert;
  }

  /**
   * Builds the same certificate as genRsaCert except that it is signed with SM3WithSM2.
   */
  private X509Certificate genSm2Cert(KeyPair rootKey, PublicKey pubKey, String iss, String sub)
      throws Exception {
    X509Certificate cert = null;
    BigInteger serno = BigInteger.valueOf(1L);// 创建序列号
    X509V3CertificateGenerator v3g = new X509V3CertificateGenerator();
    v3g.setIssuerDN(new X509Name(iss));// 设置颁发者主题名称
    v3g.setSubjectDN(new X509Name(sub));// 设置使用者主题名称
    Date dt = new Date();// 设置起始有效期
    Date dt2 = new Date();
    dt2.setYear(dt.getYear() + 1);// 设置终止有效期
    v3g.setNotBefore(dt);
    v3g.setNotAfter(dt2);
    v3g.setSerialNumber(serno);// 设置序列号
    v3g.setSignatureAlgorithm("SM3WithSM2");
    v3g.setPublicKey(pubKey);// 设置公钥
    cert = v3g.generate(rootKey.getPrivate());
    return cert;
  }

  /**
   * Only key pairs are searched, since secret keys have no public key; the first alias whose
   * encoding matches byte for byte is returned.
   */
  private String findAlias(PublicKey pubKey) {
    Iterator<String> it = cache.keySet().iterator();
    PrintUtil.toHexString(pubKey.getEncoded());
    String currAlias = null;
    while (it.hasNext()) {
      currAlias = it.next();
      KeyPair kp = cache.get(currAlias);
      if (Arrays.equals(kp.getPublic().getEncoded(), pubKey.getEncoded())) {
        return currAlias;
      }
    }
    return null;
  }

  /**
   * The nested subclass adds no behaviour and inherits everything from SWKSKeyStore1.
   */
  public static class SwxaStore1 extends SWKSKeyStore1 {

  }

}
