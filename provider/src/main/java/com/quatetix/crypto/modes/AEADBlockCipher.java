package com.quatetix.crypto.modes;

import com.quatetix.crypto.BlockCipher;
import com.quatetix.crypto.CipherParameters;
import com.quatetix.crypto.DataLengthException;
import com.quatetix.crypto.InvalidCipherTextException;

// Supports a streaming mode of operation
public interface AEADBlockCipher
{
    /**
     * initialise the underlying cipher. Parameter can either be an AEADParameters or a ParametersWithIV object.
     */
	public void init(boolean forEncryption, CipherParameters params)
			throws IllegalArgumentException;

    /**
     * return the name of the algorithm we are wrapping.
     */
	public String getAlgorithmName();

    /**
     * return the block cipher instance we are wrapping.
     */
	public BlockCipher getUnderlyingCipher();

    /**
     * add a single byte to the associated data check.
     * <p>
     * If the implementation supports it, this will be an online operation and will not retain the associated data.
     * </p>
     * @param in the byte to be processed.
     */
	public void processAADByte(byte in);

    /**
     * add a sequence of bytes to the associated data check.
     * <p>
     * If the implementation supports it, this will be an online operation and will not retain the associated data.
     * </p>
     * @param in the input byte array.
     * @param inOff the offset into the in array where the data starts.
     * @param len the number of bytes to be processed.
     */
	public void processAADBytes(byte[] in, int inOff, int len);

    /**
     * encrypt/decrypt a single byte.
     *
     * @param in the byte to be processed.
     * @param out the output buffer the processed byte goes into.
     * @param outOff the offset into the output byte array the processed data stars at.
     * @exception DataLengthException if the output buffer is too small.
     */
	public int processByte(byte in, byte[] out, int outOff)
			throws DataLengthException;

    /**
     * process a block of bytes from in putting the result into out.
     *
     * @param in the input byte array.
     * @param inOff the offset into the in array where the data to be processed starts.
     * @param len the number of bytes to be processed.
     * @param out the output buffer the processed bytes go into.
     * @param outOff the offset into the output byte array the processed data stars at.
     * @exception DataLengthException if the output buffer is too small.
     */
	public int processBytes(byte[] in, int inOff, int len, byte[] out,
			int outOff) throws DataLengthException;

    /**
     * Finish the operation either appending or verifying the MAC at the end of the data.
     *
     * @param out space for any resulting output data.
     * @param outOff offset into out to start copying the data at.
     * @return number of bytes written into out.
     * @throws InvalidCipherTextException if the MAC fails to match.
     */
	public int doFinal(byte[] out, int outOff) throws IllegalStateException,
			InvalidCipherTextException;

    /**
     * Return the value of the MAC associated with the last stream processed.
     *
     * @return MAC for plaintext data.
     */
	public byte[] getMac();

    /**
     * return the size of the output buffer required for a processBytes an input of len bytes.
     * 
     * @param len the length of the input.
     * @return the space required to accommodate a call to processBytes and doFinal with len bytes of input.
     */
	public int getUpdateOutputSize(int len);

    /**
     * return the size of the output buffer required for a processBytes plus a doFinal for an input of len bytes.
     * 
     * @param len the length of the input.
     * @return the space required to accommodate a call to processByte and doFinal with len bytes of input.
     */
    public int getOutputSize(int len);

    /**
     * Reset the cipher and the mac.
     */
    public void reset();
}
