/*
 * Computes ECDH agreement through a crypto device fetched from SwxaDeviceFactory. init stores the
 * private key parameters that getFieldSize and calculateAgreement both read, so init must run
 * first. calculateAgreement checks that the peer shares the domain parameters, packs the peer
 * point, and asks the device to agree using either a device key index or the encoded private
 * scalar.
 */
package com.quatetix.crypto.agreement;

import com.quatetix.crypto.BasicAgreement;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.math.ec.ECPoint;

import java.math.BigInteger;

public class SwECDHBasicAgreement
  implements BasicAgreement
{
  private ECPrivateKeyParameters key;
  private ISDSCrypto crypto = null;
  
  public SwECDHBasicAgreement()
    throws CryptoException
  {
    // The device is fetched at construction, so its failure surfaces as CryptoException before
    // init is ever called.
    this.crypto = SwxaDeviceFactory.getInstance();
  }
  
  public void init(CipherParameters key)
  {
    this.key = ((ECPrivateKeyParameters)key);
  }
  
  public int getFieldSize()
  {
    // Field size in bytes, rounded up: 256 bits gives (256+7)/8 = 32, and 521 bits gives 66.
    return (this.key.getParameters().getCurve().getFieldSize() + 7) / 8;
  }
  
  public BigInteger calculateAgreement(CipherParameters pubKey)
  {
    ECPublicKeyParameters pub = (ECPublicKeyParameters)pubKey;
    if (!pub.getParameters().equals(this.key.getParameters())) {
      throw new IllegalStateException("ECDH public key has wrong domain parameters");
    }
    ECPoint Q = pub.getQ();
    
    // toByteArray gives minimal two's-complement bytes, which can carry a leading zero or be
    // shorter than the field; they are passed on as is.
    byte[] x = Q.getAffineXCoord().toBigInteger().toByteArray();
    byte[] y = Q.getAffineYCoord().toBigInteger().toByteArray();
    
    ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey(this.key.getBits(), this.key.getCurveType(), x, y);
    
    byte[] out = null;
    try
    {
      // a positive key index selects a key held inside the device
      if (this.key.getKeyIndex() > 0) {
        out = this.crypto.ecdhAgreement(this.key.getKeyIndex(), this.key.getKeyType(), refPublicKey.encode());
      } else {
        byte[] d = this.key.getD().toByteArray();
        ECDSArefPrivateKey refPrivateKey = new ECDSArefPrivateKey(this.key.getBits(), this.key.getCurveType(), d);
        
        out = this.crypto.ecdhAgreement(refPrivateKey.encode(), refPublicKey.encode());
      }
    }
    catch (CryptoException e)
    {
      // Rethrown unchecked because calculateAgreement declares no checked exception.
      throw new RuntimeCryptoException("ECDH algorithm key agreement calculateAgreement error", e);
    }
    // out is read as an unsigned big-endian number.
    return new BigInteger(1, out);
  }
}
