package com.quatetix.crypto.ec;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.math.ec.ECPoint;

/**
 * interface that a public/private key ec encryptor should conform to.
 */
public interface ECEncryptor
{
    /**
     * initialise the encryptor.
     *
     * @param param the necessary ec key parameters.
     */
    public void init(CipherParameters param);

    /**
     * given a message ec, return the ciphertext ec
     *
     * @param m
     *            the message ec @return the ciphertext
     */
    public ECPair encrypt(ECPoint m);


}
