/*
 * EC public key that keeps the point Q alongside the inherited EC metadata. Each constructor
 * passes false for the private flag and stores the normalized point.
 */
package com.quatetix.crypto.params;

import com.quatetix.math.ec.ECPoint;

public class ECPublicKeyParameters
    extends ECKeyParameters
{
    ECPoint     Q;

    public ECPublicKeyParameters(
        ECPoint            Q,
        ECDomainParameters  params)
    {
        super(false, params);

        // Stores the result of normalize(), not the argument itself, so getQ returns that point. A
        // null Q throws here.
        this.Q = Q.normalize();
    }

    public ECPublicKeyParameters(int bits, int curveType, ECPoint Q, ECDomainParameters params) {
        super(bits, curveType, false, params);
        this.Q = Q.normalize();
    }

    public ECPublicKeyParameters(int keyIndex, int keyType, int bits, int curveType, ECPoint Q,
            ECDomainParameters params) {
        super(keyIndex, keyType, bits, curveType, false, params);
        this.Q = Q.normalize();

    }

    public ECPublicKeyParameters(String hsmIP, ECPoint Q, ECDomainParameters params){
        super(hsmIP, false, params);

        this.Q = Q.normalize();
    }

    public ECPublicKeyParameters(String hsmIP, int optype, int curveType, ECPoint Q, ECDomainParameters params) {
        // Through this parent constructor, keyIndex and bits end up 0.
        super(hsmIP, optype, curveType, false, params);
        this.Q = Q.normalize();
    }

    public ECPublicKeyParameters(String hsmIP, int keyIndex, int optype, int bits, int curveType, ECPoint Q, ECDomainParameters params) {
        super(hsmIP, keyIndex, optype, bits, curveType, false, params);
        this.Q = Q.normalize();
    }

    public ECPoint getQ()
    {
        return Q;
    }
}
