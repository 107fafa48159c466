package com.quatetix.jcajce.provider.asymmetric.ec.bcbip;

import com.quatetix.jce.interfaces.ECPointEncoder;
import com.quatetix.util.Strings;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

/**
 * ECDSA-BC-BIP 私钥, 私钥数据保存在密码设备内, 此处只记录索引与路径
 *
 */
public class SwBCBipJCEECPrivateKey implements ECPrivateKey, ECPointEncoder{


    static final long serialVersionUID = 994553197664784084L;
    private String algorithm = "ECDSA-BC-BIP";
    private int keyIndex;
    private String keyPath;
	private String pin;
    
    

    /**
     * Only the device reference and PIN are copied. This object never holds private key material.
     */
    public SwBCBipJCEECPrivateKey(SwBCBipAlgorithmParameterSpec spec) {
    	this.keyIndex=spec.getKeyIndex();
    	this.keyPath=spec.getKeyPath();
    	this.pin=spec.getPin();
    }

    /**
     * The key material stays inside the device, so domain parameters, encoding and the scalar all
     * throw.
     */
    @Override
    public ECParameterSpec getParams() {
		throw new UnsupportedOperationException( "getParams unsupported" );
	}

    @Override
    public String getAlgorithm()
    {
        return this.algorithm;
    }

    @Override
    public String getFormat()
    {
        return "PKCS#8";
    }

    @Override
    public byte[] getEncoded()
    {
        throw new UnsupportedOperationException( "getEncoded unsupported" );
    }

    /**
	 * 密钥索引
	 */
	public int getKeyIndex() {
		return keyIndex;
	}
	/**
	 * 路径
	 */
	public String getKeyPath() {
		return keyPath;
	}

	 /**
	  * Ignored: there is no point to encode for a key held in the device.
	  */
	 @Override
	 public void setPointFormat(
	            String style)
	        {
	        }
	 
	 
	 
	 /**
	  * Equality uses index and path only. The PIN is ignored, so keys that differ only in PIN are
	  * equal. keyPath is non-null because the spec constructor rejects null.
	  */
	 @Override
	 public boolean equals(Object o){
		 if(!(o instanceof SwBCBipJCEECPrivateKey)) {
				return false;
			}
			SwBCBipJCEECPrivateKey swBCBipJCEECPrivateKey = (SwBCBipJCEECPrivateKey)o;
			return (swBCBipJCEECPrivateKey.getKeyIndex() == keyIndex && swBCBipJCEECPrivateKey.getKeyPath().equals(keyPath));
	 }
	 
	 @Override
	 public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + keyIndex;
			result = prime * result + keyPath.hashCode();
			return result;
		}

		/**
		 * The PIN is deliberately left out of the text.
		 */
		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
	        String nl = Strings.lineSeparator();

	        	buf.append("ECDSA-BC-BIP Private Key").append(nl);
	        	buf.append("               keyIndex: ").append(this.keyIndex).append(nl);
	        	buf.append("               keyPath : ").append(this.keyPath).append(nl);
	        	
	        return buf.toString();
		}

		@Override
		public BigInteger getS() {
			throw new UnsupportedOperationException( "getS unsupported" );
		}
		
		public String getPin() {
			return pin;
		}

}
