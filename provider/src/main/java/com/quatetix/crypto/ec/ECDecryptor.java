package com.quatetix.crypto.ec;

import com.quatetix.crypto.CipherParameters;
import com.quatetix.math.ec.ECPoint;

/**
 * interface that a public/private key ec decryptor should conform to.
 */
public interface ECDecryptor
{
    /**
     * initialise the decryptor.
     *
     * @param param the necessary ec key parameters.
     */
    public void init(CipherParameters param);

    /**
     * given a ciphertext, return the plaintext ec
     *
     * @param in
     *            the ciphertext @return the plaintext
     */
    public ECPoint decrypt(ECPair in);


}
