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

/**
 * Entries live only in memory, filled by engineLoad from the device's key status; the input stream
 * and password are ignored.
 */
public class SWKSKeyStore1  extends KeyStoreSpi
{
    static final int NULL       = 0;
    static final int CERTIFICATE = 1;
    static final int KEY         = 2;
    static final int SECRET      = 3;
    static final int SEALED      = 4;

    static final int KEY_PRIVATE = 0;
    static final int KEY_PUBLIC = 1;
    static final int KEY_SECRET = 2;

    protected SecureRandom random = new SecureRandom();
    
    private HashMap<String,KeyPair> cache = new HashMap<String,KeyPair>();
    
    /**
     * Copies the keys into a Vector, so a later load does not change an enumeration already handed
     * out.
     */
    public Enumeration<String> engineAliases() {
    	Iterator<String> i = cache.keySet().iterator();
    	Vector<String> v = new Vector<String>();
    	while(i.hasNext())
    		v.add(i.next());
        return v.elements();
    }

    public boolean engineContainsAlias(
        String alias)
    {
        return cache.containsKey(alias);
    }

    public void engineDeleteEntry(
        String alias)
        throws KeyStoreException
    {
    	throw new KeyStoreException("HSM not support delete");
    }

    /**
     * A new self-signed certificate is made on every call, so two calls give different
     * certificates.
     */
    public Certificate engineGetCertificate(
        String alias)
    {
    	KeyPair kp = cache.get(alias);
        return genCert(kp);
    }

    /**
     * Matches by encoded public key; with several matches the one found first in HashMap order
     * wins.
     */
    public String engineGetCertificateAlias(Certificate cert)
    {
        PublicKey pk = cert.getPublicKey();
        if(pk==null)
        	return null;
        String alias = findAlias(pk);
        return alias;
    }


    public Certificate[] engineGetCertificateChain(
        String alias)
    {
        return null;
    }

    public Date engineGetCreationDate(
        String alias)
    {
        return null;
    }
    
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        return cache.get(alias).getPrivate();
    }

    public boolean engineIsCertificateEntry(String s)
    {
        return false;
    }

    /**
     * Every cached alias is a key entry; engineIsCertificateEntry always returns false.
     */
    public boolean engineIsKeyEntry(String alias)
    {
        return cache.containsKey(alias);
    }
    /**
     * Calling load again does not clear the cache; pairs under the same alias are replaced.
     */
    public void engineLoad(
        InputStream stream,
        char[]     password)
        throws IOException,
               NoSuchAlgorithmException,
               CertificateException
    {
    	ISDSCrypto Device=null;
    	
    	try {
    		Device = SwxaDeviceFactory.getInstance();
		} catch (Exception e) {
			throw new RuntimeCryptoException("get HSM instanse error",e);
		}
    	
    	
	    	int keyStatus[] = null;
	    	try{
	    		// 4 selects the RSA key slots
	    		keyStatus = Device.getKeyStatus(4);
	    	}catch(CryptoException ce){
	    		throw new RuntimeException("crypto.getKeyStatus(GlobalData.SGD_RSA) Error:"+ce.getMessage(),ce);
	    	}
			// Only slots with status above zero are loaded; slot i becomes alias RSAKey(i+1), so i
			// = 0 gives RSAKey1.
			for(int i=0;i<keyStatus.length;i++){
				if(keyStatus[i]>0){
					try{
						
						KeyPairGenerator kpgen = KeyPairGenerator.getInstance("RSA", "SwxaJCE");				
						// The one-based index goes into the upper 16 bits: i = 2 gives 3 << 16 =
						// 196608.
						kpgen.initialize((i+1)<<16);		
						KeyPair kp = kpgen.generateKeyPair();				
						// Pairs with no public encoding are skipped, so they never get an alias.
						if(kp!=null && kp.getPublic().getEncoded()!=null)
							cache.put("RSAKey"+String.valueOf(i+1),kp);
					}catch(NoSuchProviderException e) {
						// A missing provider only skips this slot; other exceptions leave load.
						System.out.println("NoSuchProviderException Error:" + e.getMessage());
					}
				}
			}
			
			try{
				// 3 selects the SM2 key slots
				keyStatus = Device.getKeyStatus(3);
			}catch(CryptoException ce){
				throw new RuntimeException("crypto.getKeyStatus(GlobalData.SGD_SM2) Error:"+ce.getMessage(),ce);
			}
			// SM2 slots follow the same rules as RSA, with aliases SM2Key1, SM2Key2 and so on.
			for(int i=0;i<keyStatus.length;i++){

				if(keyStatus[i]>0){
					try{

						KeyPairGenerator kpgen = KeyPairGenerator.getInstance("SM2", "SwxaJCE");				
						kpgen.initialize((i+1)<<16);		
						KeyPair kp = kpgen.generateKeyPair();				
						if(kp!=null && kp.getPublic().getEncoded()!=null)
							cache.put("SM2Key"+String.valueOf(i+1),kp);
					}catch(NoSuchProviderException e) {
						System.out.println("NoSuchProviderException Error:" + e.getMessage());
					}
				}
			}
    }

    public void engineSetCertificateEntry(
        String      alias,
        Certificate cert)
        throws KeyStoreException
    {
        throw new KeyStoreException("HSM not support.");
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("HSM not support.");
    }


    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
    	
    	throw new KeyStoreException("HSM not support import internal  Key.");

    }

    public int engineSize()
    {
        return cache.size();
    }

    public void engineStore(
        OutputStream stream,
        char[]       password)
        throws IOException,
               NoSuchAlgorithmException,
               CertificateException
    {
    	
    }
    
    /**
     * Any key whose algorithm is not RSA is signed as SM2; a failure is printed and null returned.
     */
    private Certificate genCert(KeyPair kp) {
        try {
			
			if("RSA".equals(kp.getPublic().getAlgorithm()))
				return genRsaCert(kp, kp.getPublic(), "CN=KEYSTORE", "CN=KEYSTORE");
			else
				return genSm2Cert(kp, kp.getPublic(), "CN=KEYSTORE", "CN=KEYSTORE");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
    
    /**
     * Issuer and subject are the same and the entry's own private key signs, so the certificate is
     * self-signed, serial 1, valid one year from now.
     */
    private X509Certificate genRsaCert(
            KeyPair rootKeyPair,
            PublicKey userPublicKey,
            String issuerDN,
            String subjectDN) throws Exception 
        {
            	BigInteger serialNumber=BigInteger.valueOf(1);
            	X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
            	certGen.setIssuerDN(new X509Name(issuerDN));
            	certGen.setSubjectDN(new X509Name(subjectDN));
            			Date startDate = new Date();
            			Date endDate = new Date();
            			endDate.setYear(startDate.getYear()+1);
            	certGen.setNotBefore(startDate);
            	certGen.setNotAfter( endDate);
            	certGen.setSerialNumber(serialNumber);
            	certGen.setSignatureAlgorithm("SHA1WithRSA");
            	certGen.setPublicKey(userPublicKey);
            	
            	X509Certificate cert=null;
            	cert =  certGen.generate(rootKeyPair.getPrivate());
            	return cert;
        }
    private X509Certificate genSm2Cert(
            KeyPair rootKeyPair,
            PublicKey userPublicKey,
            String issuerDN,
            String subjectDN) throws Exception 
        {
            	BigInteger serialNumber=BigInteger.valueOf(1);
            	X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
            	certGen.setIssuerDN(new X509Name(issuerDN));
            	certGen.setSubjectDN(new X509Name(subjectDN));
            			Date startDate = new Date();
            			Date endDate = new Date();
            			endDate.setYear(startDate.getYear()+1);
            	certGen.setNotBefore(startDate);
            	certGen.setNotAfter( endDate);
            	certGen.setSerialNumber(serialNumber);
            	certGen.setSignatureAlgorithm("SM3WithSM2");
            	certGen.setPublicKey(userPublicKey);
            	
            	X509Certificate cert=null;
            	cert =  certGen.generate(rootKeyPair.getPrivate());
            	return cert;
        }
    /**
     * Compares full encodings byte for byte; returns null when nothing matches.
     */
    private String findAlias(PublicKey publicKey) {
    	Iterator<String> i= cache.keySet().iterator();
    	
    	String alias="";
    	PrintUtil.toHexString(publicKey.getEncoded());
    	while(i.hasNext()){
    		String CurrentAlias = i.next();
    		if(Arrays.equals(cache.get(CurrentAlias).getPublic().getEncoded(), publicKey.getEncoded())){
    			alias = CurrentAlias;
    			return alias;
    		}
    	}

    	return null;
    }
    

    public static class SwxaStore1
        extends SWKSKeyStore1
    {
    }
    
}
