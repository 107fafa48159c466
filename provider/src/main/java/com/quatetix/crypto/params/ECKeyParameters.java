/*
 * Base for EC keys that adds the domain parameters and an integer curve type to the shared key
 * metadata. Its subclasses pick which constructor supplies the index, type, bits and HSM address.
 */
package com.quatetix.crypto.params;

public class ECKeyParameters extends AsymmetricKeyParameter
{
    /**
     * These fields are package-private, so other classes in this package can read or set them
     * directly.
     */
    ECDomainParameters params;
    /**
     * Stays 0 in the constructors that take no curveType.
     */
    int curveType;

    protected ECKeyParameters(
        boolean              isPrivate,
        ECDomainParameters   params)
    {
        // keyIndex, keyType and bits stay 0 here, and hsmIP stays null.
        super(isPrivate);

        this.params = params;
    }

    protected ECKeyParameters(int keyIndex, int keyType, int bits, int curveType, boolean isPrivate,
            ECDomainParameters params) {
        super(isPrivate, keyIndex, keyType, bits);
        this.params = params;
        this.curveType = curveType;
    }

    public ECKeyParameters(int bits, int curveType, boolean isPrivate, ECDomainParameters params) {
        super(isPrivate, bits);
        this.params = params;
        this.curveType = curveType;
    }

    protected ECKeyParameters(String hsmIP, boolean isPrivate, ECDomainParameters params){
        super(hsmIP,isPrivate);
        this.params = params;
    }

    public ECKeyParameters(String hsmIP, int optype, int curveType, boolean isPrivate, ECDomainParameters params) {
        // This form always passes keyIndex 0 and bits 0, so only the HSM address, operation type
        // and curve type are recorded.
        super(hsmIP, isPrivate, 0, optype, 0);
        this.params = params;
        this.curveType = curveType;
    }

    protected ECKeyParameters(String hsmIP, int keyIndex, int optype, int keyBits, int curveType, boolean isPrivate, ECDomainParameters params) {
        super(hsmIP, isPrivate, keyIndex, optype, keyBits);
        this.params = params;
        this.curveType = curveType;
    }

    public ECDomainParameters getParameters()
    {
        return params;
    }

    public int getCurveType() {
        return curveType;
    }
}
