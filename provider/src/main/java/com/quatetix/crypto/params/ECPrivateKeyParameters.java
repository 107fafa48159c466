/*
 * Holds an EC private scalar d with its domain parameters and, depending on the constructor, an
 * HSM address, key index, key type, bit length, curve type and PIN. Each constructor passes true
 * as the private flag to the ECKeyParameters constructor that takes the matching arguments, and
 * then stores d and, where given, the pin.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * All constructors mark the key private. d is stored as given.
 */
public class ECPrivateKeyParameters extends ECKeyParameters
{
    /**
     * Package-private, so classes in this package can read d without calling getD.
     */
    BigInteger  d;
    /**
     * Only the full constructor sets the PIN. Otherwise getPin returns null.
     */
    String pin;

    /**
     * With this form, keyIndex, keyType, bits and curveType all stay 0 and hsmIP stays null.
     */
    public ECPrivateKeyParameters(
        BigInteger          d,
        ECDomainParameters  params)
    {
        super(true, params);

        this.d = d;
    }

    /**
     * This index form leaves hsmIP null and stores pin unchecked.
     */
    public ECPrivateKeyParameters(int keyIndex, int keyType, int bits, int curveType, BigInteger d,
            ECDomainParameters params, String pin) {
        super(keyIndex, keyType, bits, curveType, true, params);
        this.d = d;
        this.pin = pin;
    }

    public ECPrivateKeyParameters(int bits, int curveType, BigInteger d, ECDomainParameters params) {
        super(bits, curveType, true, params);
        this.d = d;
    }

    /**
     * Only hsmIP is set; index, type, bits and curveType stay 0.
     */
    public ECPrivateKeyParameters(String hsmIP, BigInteger d, ECDomainParameters params){
        super(hsmIP, true, params);
        this.d = d;
    }

    /**
     * ECKeyParameters passes 0 for keyIndex and bits here, so getKeyIndex and getBits return 0.
     */
    public ECPrivateKeyParameters(String hsmIP, int optype, int curveType, BigInteger d, ECDomainParameters params) {
        super(hsmIP, optype, curveType, true, params);
        this.d = d;
    }

    /**
     * Passes keyIndex, optype, bits and curveType on to ECKeyParameters.
     */
    public ECPrivateKeyParameters(String hsmIP, int keyIndex, int optype, int bits, int curveType, BigInteger d, ECDomainParameters params, String pin) {
        super(hsmIP, keyIndex, optype, bits, curveType, true, params);
        this.d = d;
        this.pin = pin;
    }

    public BigInteger getD()
    {
        return d;
    }

    /**
     * Returns null unless one of the two constructors that take a pin was used.
     */
    public String getPin() {
        return pin;
    }
}
