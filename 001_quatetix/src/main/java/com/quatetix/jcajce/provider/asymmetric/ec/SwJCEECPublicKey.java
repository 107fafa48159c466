package com.quatetix.jcajce.provider.asymmetric.ec;

import com.quatetix.asn1.x509.SubjectPublicKeyInfo;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.jcajce.provider.config.ProviderConfiguration;
import com.quatetix.jce.interfaces.ECPublicKey;
import com.quatetix.math.ec.ECPoint;
import com.quatetix.util.Strings;

import java.security.spec.ECParameterSpec;

/**
 * 国密公钥
 *
 */
public class SwJCEECPublicKey extends JCEECPublicKey implements ECPublicKey {


	static final long serialVersionUID = 2422789860422731812L;

	/**
	 * 公钥索引
	 */
	private int keyIndex;
	/**
	 * 密钥类型(签名/加密)
	 */
	private int keyType;

	/**
	 * 国密位数
	 */
	private int bits;
	
	/**
	 * 国密曲线类型
	 */
	private int curveType;

	
	/**
	 * 椭圆曲线点
	 */
	transient private ECPoint q = super.getQ();
	

	@Override
	public int getKeyIndex() {
		return keyIndex;
	}

	@Override
	public int getKeyType() {
		return keyType;
	}

	@Override
	public int getBits() {
		return bits;
	}

	@Override
	public int getCurveType() {
		return curveType;
	}

	public SwJCEECPublicKey(int keyIndex,
			int keyType,
			int bits,
			int curveType,
			String algorithm,
			ECPublicKeyParameters params, 
			ECParameterSpec spec, 
			ProviderConfiguration configuration) {
		super(algorithm,params,spec,configuration);
		this.keyIndex=keyIndex;
		this.keyType=keyType;
		this.bits = bits;
		this.curveType = curveType;
	}

	/**
	 * Key built from SubjectPublicKeyInfo: keyIndex and keyType stay 0, so toString reports it as
	 * an external key.
	 */
	public SwJCEECPublicKey(String algorithm, SubjectPublicKeyInfo info, ProviderConfiguration configuration) {
		super(algorithm,info,configuration);
		
		// Bits and curve type are read back from the superclass after it has parsed info.
		this.bits = super.getBits();
		this.curveType = super.getCurveType();
	}
	
	 @Override
	 public String toString()
	    {
		 StringBuffer buf = new StringBuffer();
	        String nl = Strings.lineSeparator();

	        // keyIndex 0 marks a key held outside the device, so its coordinates are printed. Any
	        // other index prints only the device reference.
	        if(keyIndex == 0) {
	        	buf.append("External EC PublicKey").append(nl);
	        	buf.append("Bits:").append(this.bits).append(nl);
	        	buf.append("CurveType:").append(this.curveType).append(nl);
	        	// q is taken from super.getQ() when the fields are initialised, after the
	        	// superclass constructor has run.
	        	buf.append("X:").append(this.q.getAffineXCoord().toBigInteger().toString(16)).append(nl);
	        	buf.append("Y:").append(this.q.getAffineYCoord().toBigInteger().toString(16)).append(nl);
	
	        }else {
	        	buf.append("Internal EC PublicKey[ KeyIndex = " +keyIndex+",KeyType = "+keyType +" ,Bits = "+this.bits+" ,CurveType= "+this.curveType +"]").append(nl);
	        }
	        
	        return buf.toString();
	    }

}
