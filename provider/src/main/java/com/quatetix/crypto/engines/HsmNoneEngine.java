package com.quatetix.crypto.engines;

import com.quatetix.crypto.BlockCipher;
import com.quatetix.crypto.CipherParameters;

/**
 * Placeholder engine for ciphers that run on the HSM: it only gives Bouncy Castle's cipher
 * classes a name and a block size. The device does the work, so nothing here processes data.
 */
public class HsmNoneEngine implements BlockCipher {
    public void init(boolean forEncryption, CipherParameters params) {
    }

    public String getAlgorithmName() {
        return "HsmNone";
    }

    public int getBlockSize() {
        return 16;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        throw new UnsupportedOperationException("the HSM processes the data");
    }

    public void reset() {
    }
}
