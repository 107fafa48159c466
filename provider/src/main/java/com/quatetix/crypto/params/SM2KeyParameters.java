package com.quatetix.crypto.params;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * 公钥的x、y坐标
 * x and y are the public point coordinates. Either may be null.
 */
public class SM2KeyParameters extends AsymmetricKeyParameter {
    private BigInteger x;
    private BigInteger y;

    /**
     * SDF公钥/私钥构造方法
     */
    public SM2KeyParameters(int keyIndex, int keyType, int bits, boolean isPrivateKey, BigInteger x, BigInteger y) {
        super(isPrivateKey, keyIndex, keyType, bits);
        this.x = x;
        this.y = y;
    }

    /**
     * 公钥/私钥构造方法
     */
    public SM2KeyParameters(int bits,
                            boolean isPrivateKey, BigInteger x,
                            BigInteger y) {
        super(isPrivateKey, bits);
        this.x = x;
        this.y = y;
    }

    public SM2KeyParameters(String hsmIP, int bits,
                            boolean isPrivateKey, BigInteger x,
                            BigInteger y) {
        super(hsmIP, isPrivateKey, bits);
        this.x = x;
        this.y = y;
    }

    public SM2KeyParameters(String hsmIP, int keyIndex, int optype, int bits,
                            boolean isPrivateKey, BigInteger x,
                            BigInteger y) {
        super(hsmIP, isPrivateKey,keyIndex,optype, bits);
        this.x = x;
        this.y = y;
    }

    /**
     * 获取公钥中的X
     */
    public BigInteger getX() {
        return x;
    }

    /**
     * 获取公钥中的Y
     */
    public BigInteger getY() {
        return y;
    }

    /**
     * 根据公钥的x,y构建ECPoint，任一坐标为空时返回null
     * Returns a java.security.spec.ECPoint, or null unless both coordinates are present.
     */
    public ECPoint getW() {
        // Builds a java.security.spec.ECPoint, not the com.quatetix.math.ec point type.
        if (x != null && y != null) {
            return new ECPoint(x, y);
        }
        return null;
    }

}
