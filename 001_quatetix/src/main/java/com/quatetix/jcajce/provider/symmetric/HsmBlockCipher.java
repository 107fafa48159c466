package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.asn1.nist.NISTObjectIdentifiers;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.crypto.BlockCipher;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.engines.DESedeEngine;
import com.quatetix.crypto.engines.HsmNoneEngine;
import com.quatetix.crypto.modes.CBCBlockCipher;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.jcajce.provider.config.ConfigurableProvider;
import com.quatetix.jcajce.provider.symmetric.util.BaseBlockCipher;
import com.quatetix.util.Strings;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class HsmBlockCipher extends
		BaseBlockCipher
{

	private byte[] key = null;
	private int keyIndex = 0;
	private String keyLabel = null;
	private int blockSize;
	private int ivBlockSize;

	private String algName;
	private String padd = "PKCS5Padding";
	private String mode = "ECB";
	private int opmode;
	private byte[] iv = null;
	private byte[] ivRemain = null;
	private int macSize = 0;
	private AlgorithmParameters ivParameters = null;
	private BlockCipher blockCipher = null;
	// 线性缓冲
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();
	private ByteArrayOutputStream assoBuffer = new ByteArrayOutputStream();
	
	public HsmBlockCipher(BlockCipher engine, String name, int size)
	{
		super(engine);
		this.blockCipher = engine;
		this.algName = name;
		this.blockSize = size;
		this.ivBlockSize = size;
		this.iv = new byte[size];
	}

	public HsmBlockCipher(BlockCipher engine, String algName, int blkSize,
			String pad, String mod)
	{
		this(engine, algName, blkSize);
		this.padd = pad;
		this.mode = mod;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
					throws IllegalBlockSizeException, BadPaddingException
	{
		byte[] buf = new byte[engineGetOutputSize(inputLen)];
		try
		{
			int len = engineDoFinal(input, inputOffset, inputLen, buf, 0);
			byte[] out = new byte[len];
			System.arraycopy(buf, 0, out, 0, len);
			return out;
		} catch (ShortBufferException e)
		{
		}
		return null;
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException,
			IllegalBlockSizeException, BadPaddingException
	{
		if (input != null)
			this.buf.write(input, inputOffset, inputLen);

		if (this.buf.size() == 0)
			throw new BadPaddingException("the cipher data size is 0");
		// 对数据加解密处理
		byte[] out = process(true);
		System.arraycopy(out, 0, output, outputOffset, out.length);
		// 恢复初始向量,以便下一次使用
		if (this.iv.length > 0)
			System.arraycopy(this.ivRemain, 0, this.iv, 0, this.iv.length);
		return out.length; // 返回输出数据长度
	}

	/** 返回BLOCK长度,byte为单位 */
	protected int engineGetBlockSize()
	{
		return this.blockSize;
	}

	/** 返回Cipher Feedback初始化向量init vector */
	protected byte[] engineGetIV()
	{
		return this.iv;
	}
	
	protected int engineGetOutputSize(int inputLen)
	{
		// 保守估计,输出长度总会大于或等于输入长度
		if (this.opmode == 1)
		{
			// 当为加密数据, 已经包含输入长度
			if (mode.equalsIgnoreCase("GCM"))
				// 如果为GCM模式,由于非分组加密，因此加密输出的长度为原数据长度+tag长度
				return this.buf.size() + inputLen + macSize;
			else if (this.padd.equalsIgnoreCase("NoPadding"))
			{
				return this.buf.size() + inputLen;
			} else
			{
				return ((this.buf.size() + inputLen) / this.blockSize + 1)
						* this.blockSize;
			}
		} else if (this.opmode == 2)
		{
			if (this.padd.equalsIgnoreCase("NoPadding"))
				return this.buf.size() + inputLen;
			else
				return this.buf.size() + inputLen;
		} else
			return this.buf.size() + inputLen + this.blockSize;
	}

	/**
	 * 返回Cipher使用的AlgorithmParameters对象(参数)
	 */
	protected AlgorithmParameters engineGetParameters()
	{
		return this.ivParameters;
	}

	protected int engineGetKeySize(Key key)
	{
		return key.getEncoded().length * 8;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException
	{
		try
		{
			this.engineInit(opmode, key, (AlgorithmParameters) null, random);

		} catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}
	}
	
	protected void resetKey() {
		keyLabel = null;
		keyIndex = 0;
		key = null;
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		resetKey();
		if (null == key) {
			throw new InvalidKeyException("Key is null.");
		}
		if (key instanceof HsmSecretKeySpec) {
			HsmSecretKeySpec sw = (HsmSecretKeySpec) key;
			if (sw.getKeyIndex() != 0) {
				keyIndex = sw.getKeyIndex();
			} else if (sw.getKeyLabel() != null) {
				keyLabel = sw.getKeyLabel();
			} else {
				this.key = key.getEncoded();
			}
		} else {
			if (key.getEncoded().length % 8 != 0) {
				throw new InvalidKeyException("key size invalid; key length: " + key.getEncoded().length);
			}
			this.key = key.getEncoded();
		}

		if (params != null && params instanceof IvParameterSpec)
			this.iv = ((IvParameterSpec) params).getIV();
		else
			Arrays.fill(this.iv, (byte) 0);

		// 校验数据长度
		if (this.iv.length != this.ivBlockSize && !mode.equalsIgnoreCase("GCM"))
		{
			throw new InvalidAlgorithmParameterException(
					"IV size is not blockSize");
		}
		// 保留一份IV
		if (this.iv.length > 0)
		{
			this.ivRemain = new byte[this.iv.length];
			System.arraycopy(this.iv, 0, this.ivRemain, 0, this.iv.length);
		}
		// 判断是否为GCM
		if (mode.equalsIgnoreCase("GCM"))
		{
			if ((gcmSpecClass != null) && gcmSpecClass.isInstance(params))
			{
				try
				{
					Method tLen = gcmSpecClass.getDeclaredMethod("getTLen");
					Method iv = gcmSpecClass.getDeclaredMethod("getIV");
					int macSizeBits = (Integer) tLen.invoke(params);
					if ((macSizeBits < 32) || (macSizeBits > 128)
							|| ((macSizeBits % 8) != 0))
					{
						throw new IllegalArgumentException(
								"Invalid value for MAC size: " + macSizeBits);
					}
					this.macSize = (macSizeBits / 8);
					this.iv = (byte[]) (byte[]) iv.invoke(params);
				}
				catch (Exception e)
				{
					throw new InvalidAlgorithmParameterException(
							"Error: HsmBlockCipher...engineInit...Cannot process GCMParameterSpec.");
				}
			}
			else if (params instanceof IvParameterSpec)
			{
				IvParameterSpec param = (IvParameterSpec) params;
				this.iv = param.getIV();
				this.macSize = 16; // tag bits 16*8 = 128bit
			} else
			{
				throw new IllegalArgumentException(
						"invalid parameters passed to GCM");
			}
			if ((this.iv == null) || (this.iv.length < 1))
			{
				throw new IllegalArgumentException(
						"IV must be at least 1 byte");
			}
		} else if (params != null && params instanceof IvParameterSpec)
			this.iv = ((IvParameterSpec) params).getIV();
		else
			Arrays.fill(this.iv, (byte) 0);
		this.buf.reset();
		this.assoBuffer.reset();
		this.opmode = opmode;
		if (this.padd.equals("NoPadding")
				&& (opmode == Cipher.WRAP_MODE || opmode == Cipher.UNWRAP_MODE))
			this.padd = "PKCS7Padding";
	}

	protected void engineInit(int opMode, Key key,
			AlgorithmParameters algorithmParameters, SecureRandom secureRandom)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		IvParameterSpec spec = null;
		if (algorithmParameters != null)
		{
			try
			{
				spec = (IvParameterSpec) algorithmParameters
						.getParameterSpec(IvParameterSpec.class);
				this.ivParameters = algorithmParameters;
			} catch (InvalidParameterSpecException e)
			{
				throw new InvalidAlgorithmParameterException(
						"AlgorithmParameters get IvParameterSpec error:"
								+ e.getMessage());
			}
		}
		engineInit(opMode, key, spec, secureRandom);
	}

	/** 设置加解密模式
	 * 
	 * @param mode
	 *            string; 可接受的方式包括：ECB, CBC, CTR, GCM, CFB, OFB. */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		String modeName = Strings.toUpperCase(mode);
		if (modeName.equalsIgnoreCase("ECB"))
			this.mode = "ECB";
		else if (modeName.equalsIgnoreCase("CBC"))
			this.mode = "CBC";
		else if (modeName.equalsIgnoreCase("CTR"))
			this.mode = "CTR";
		else if (modeName.equalsIgnoreCase("GCM"))
			this.mode = "GCM";
		else if (modeName.equalsIgnoreCase("CFB"))
			this.mode = "CFB";
		else if (modeName.equalsIgnoreCase("OFB"))
			this.mode = "OFB";
		else
			throw new NoSuchAlgorithmException("can't support mode " + mode);
	}

	/** 设置加解密填充
	 * 
	 * @param padding
	 *            string; 可接受的方式包括：NoPadding, PKCS5Padding, PKCS7Padding. */
	protected void engineSetPadding(String padding)
			throws NoSuchPaddingException
	{

		String paddingName = Strings.toUpperCase(padding);

		if (paddingName.equalsIgnoreCase("NOPADDING"))
		{
			this.padd = "NoPadding";
		} else if (paddingName.equalsIgnoreCase("PKCS5PADDING"))
		{
			this.padd = "PKCS5Padding";
		} else if (paddingName.equalsIgnoreCase("PKCS7PADDING"))
		{
			this.padd = "PKCS7Padding";
		} else
		{
			throw new NoSuchPaddingException("Padding " + padding + " unknown.");
		}
		if ((!paddingName.equals("NOPADDING")) && ("GCM".equals(this.mode)))
		{
			throw new NoSuchPaddingException(
					"Only NoPadding can be used with GCM modes.");
		}
	}

	protected void engineUpdateAAD(byte[] input, int offset, int length)
	{
		this.assoBuffer.write(input, offset, length);
	}

	protected void engineUpdateAAD(ByteBuffer bytebuffer)
	{
		super.engineUpdateAAD(bytebuffer);
		int offset = bytebuffer.arrayOffset() + bytebuffer.position();
		int length = bytebuffer.limit() - bytebuffer.position();
		engineUpdateAAD(bytebuffer.array(), offset, length);
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// 先缓冲数据
		this.buf.write(input, inputOffset, inputLen);
		// 再处理缓冲
		try
		{
			return this.process(false);
		} catch (BadPaddingException e)
		{
			throw new RuntimeCryptoException(e);
		} catch (IllegalBlockSizeException e)
		{
			throw new RuntimeCryptoException(e);
		}
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException
	{
		int bLen = 0;
		byte[] b = this.engineUpdate(input, inputOffset, inputLen);
		if (b != null)
		{
			bLen = b.length;
			System.arraycopy(b, 0, output, outputOffset, bLen);
		}
		return bLen;
	}
	
	/**
	 * 对输入数据进行填充<br>
	 * @param input 输入数据
	 * @return 填充后的数据
	 * @throws IllegalBlockSizeException
	 */
	private byte[] padding(byte[] input) throws IllegalBlockSizeException
	{
		int inputLen = input.length;
		byte[] outputData = null;
		if ((("PKCS5Padding".equalsIgnoreCase(this.padd)) || ("PKCS7Padding"
				.equalsIgnoreCase(this.padd)))
				&& ((this.opmode == Cipher.ENCRYPT_MODE) || (this.opmode == Cipher.WRAP_MODE)))
		{
			int padData = (inputLen / this.blockSize + 1) * this.blockSize
					- inputLen;
			outputData = new byte[inputLen + padData];
			for (int i = inputLen; i < outputData.length; i++)
			{
				outputData[i] = ((byte) padData);
			}
			System.arraycopy(input, 0, outputData, 0, inputLen);
			input = null;
		} else
		{
			if (inputLen % this.blockSize != 0)
			{
				throw new IllegalBlockSizeException("Data length [" + inputLen
						+ "] " + "Block length[" + this.blockSize + "]");
			}
			outputData = input;
		}
		return outputData;
	}
	
	private byte[] Unpadding(byte[] input) throws BadPaddingException, IllegalBlockSizeException
	{
		int inputLen = input.length;
		byte[] output = null;
		int outputLen = 0;
		if ((("PKCS5Padding".equalsIgnoreCase(this.padd)) || ("PKCS7Padding"
				.equalsIgnoreCase(this.padd)))
				&& ((this.opmode == Cipher.DECRYPT_MODE) || (this.opmode == Cipher.UNWRAP_MODE)))
		{
			// 需要去填充
			if (inputLen % this.blockSize != 0)
			{
				throw new IllegalBlockSizeException("Data length[" + inputLen
						+ "]" + "Block length[" + this.blockSize + "]");
			}

			if (inputLen == 0)
			{
				throw new BadPaddingException("Wrong padding format");
			}

			int padData = input[(inputLen - 1)] & 0xff;
			int bad = ((padData == 0) || (padData > this.blockSize)) ? 1 : 0;
			for (int i = 1; i <= this.blockSize; i++)
			{
				int b = input[inputLen - i] & 0xff;
				int mask = (i <= padData) ? 0xff : 0;
				bad |= (b ^ padData) & mask;
			}
			if (bad != 0)
			{
				throw new BadPaddingException("Wrong padding format");
			}
			outputLen = inputLen - padData;
		} else
		{
			outputLen = inputLen;
		}
		output = new byte[outputLen];
		System.arraycopy(input, 0, output, 0, outputLen);

		Arrays.fill(input, (byte) 0);
		input = null;
		return output;
	}
	
	/**
	 * 获取算法ID<br>
	 * @return 算法ID,不支持时为0
	 */
	private int getAlgId()
	{
		int algId = 0;
		if ("ECB".equalsIgnoreCase(mode)) {
            if ("3DES".equalsIgnoreCase(algName))
                algId = 2049;
            else if ("AES".equalsIgnoreCase(algName))
                algId = 1025;
            else if ("SM1".equalsIgnoreCase(algName))
                algId = 257;
            else if ("SM4".equalsIgnoreCase(algName))
                algId = 8193;
            else if ("SSF33".equalsIgnoreCase(algName))
                algId = 513;
            else if ("SM7".equalsIgnoreCase(algName))
                algId = 32769;
        } else if ("CBC".equalsIgnoreCase(mode)) {
            if ("3DES".equalsIgnoreCase(algName))
                algId = 2050;
            else if ("AES".equalsIgnoreCase(algName))
                algId = 1026;
            else if ("SM1".equalsIgnoreCase(algName))
                algId = 258;
            else if ("SM4".equalsIgnoreCase(algName))
                algId = 8194;
            else if ("SSF33".equalsIgnoreCase(algName))
                algId = 514;
            else if ("SM7".equalsIgnoreCase(algName)) {
                algId = 32770;
            }
        } else if ("CFB".equalsIgnoreCase(mode)) {
        	if ("3DES".equalsIgnoreCase(algName))
                algId = 2052;
            else if ("AES".equalsIgnoreCase(algName))
                algId = 1028;
            else if ("SM7".equalsIgnoreCase(algName)) {
                algId = 32772;
            }
        } else if ("OFB".equalsIgnoreCase(mode)) {
        	if ("3DES".equalsIgnoreCase(algName))
                algId = 2056;
            else if ("AES".equalsIgnoreCase(algName))
                algId = 1032;
            else if ("SM7".equalsIgnoreCase(algName)) {
                algId = 32776;
            }
        } else if ("CTR".equalsIgnoreCase(mode)) {
            if ("SM1".equalsIgnoreCase(algName))
                algId = 288;
            else if ("SM4".equalsIgnoreCase(algName))
                algId = 8224;
            else if ("AES".equalsIgnoreCase(algName))
                algId = 1056;
            else if ("SM7".equalsIgnoreCase(algName)) {
                algId = 32800;
            }
        } else if ("GCM".equalsIgnoreCase(mode)) {
            if ("AES".equalsIgnoreCase(algName))
                algId = 1088;
            else if ("SM4".equalsIgnoreCase(algName))
                algId = 8256;
        } else if ("CCM".equalsIgnoreCase(mode)) {
        	if ("SM4".equalsIgnoreCase(algName))
                algId = 1184;
        } 
		return algId;
	}

	private byte[] process(boolean isFinal) throws BadPaddingException, IllegalBlockSizeException
	{
		byte[] input = this.buf.toByteArray();
		byte[] out = null;
		int algId=getAlgId();
		if(algId==0)
		{
			throw new RuntimeCryptoException("Not support algName="+algName);
		}
		else
		{
			// 判断是否是AEAD模式
			if ((algId == 1088)||(algId == 1184)||(algId == 8256))
			{
				if (!isFinal)
				{
					return null;
				}
				byte[] addBuf = this.assoBuffer.toByteArray();
				ISDSCrypto crypto=null;
		    	try {
					crypto = SwxaDeviceFactory.getInstance();
				} catch (Exception e) {
					throw new RuntimeCryptoException(e.getMessage());
				}
				
				if ((this.opmode == Cipher.ENCRYPT_MODE)
						|| (this.opmode == Cipher.WRAP_MODE))
				{					
					try {
						if(keyIndex != 0)
						{
							out = crypto.encrypt_add(algId, keyIndex, iv, input, addBuf);
						}
						else if(keyLabel != null) {
							out = crypto.encrypt_add(algId, keyLabel, iv, input, addBuf);
						}
						else
							out = crypto.encrypt_add(algId, key, iv, input, addBuf);
					} catch (Exception e) {
						throw new RuntimeCryptoException(e.getMessage());
					}

				} else if ((this.opmode == Cipher.DECRYPT_MODE)
						|| (this.opmode == Cipher.UNWRAP_MODE))
				{
					try {
						if(keyIndex != 0)
						{
							out = crypto.decrypt_add(algId, keyIndex, iv, input, addBuf);
						}
						else if(keyLabel != null) {
							out = crypto.decrypt_add(algId, keyLabel, iv, input, addBuf);
						}
						else
							out = crypto.decrypt_add(algId, key, iv, input, addBuf);
					} catch (Exception e) {
						throw new RuntimeCryptoException(e.getMessage());
					}
				}
				this.assoBuffer.reset();
				this.buf.reset();
				return out;
			}
			// 数据填充
			if (isFinal)
			{
				if ((this.opmode == Cipher.ENCRYPT_MODE)
						|| (this.opmode == Cipher.WRAP_MODE))
					input = padding(input);
				this.buf.reset();
			}
			else 
			{
				if (this.padd.equalsIgnoreCase("NoPadding"))
				{
					if (input.length < this.blockSize)
						return null;
					int tmpLen = (input.length / this.blockSize - 1)
							* this.blockSize;
					if (tmpLen == 0)
						return null;
					byte[] tmp = new byte[tmpLen];
					System.arraycopy(input, 0, tmp, 0, tmpLen);
					this.buf.reset();
					this.buf.write(input, tmp.length, input.length - tmp.length);
					// 处理数据
					input = tmp;
				} 
				else
				{
					if (input.length <= this.blockSize * 2)
						return null; // 为了最后填充
					int tmpLen = (input.length / this.blockSize - 1)
									* this.blockSize;
					byte[] tmp = new byte[tmpLen];
					System.arraycopy(input, 0, tmp, 0, tmpLen);
					this.buf.reset();
					this.buf.write(input, tmp.length, input.length - tmp.length);
					// 处理数据
					input = tmp;
				}
			}
			
			// 调用加解密
			ISDSCrypto crypto = null;
			try {
				crypto = SwxaDeviceFactory.getInstance();
			} catch (Exception e) {
				throw new RuntimeCryptoException("Error getting device instance of HSM", e);
			}
			if ((this.opmode == Cipher.ENCRYPT_MODE)
					|| (this.opmode == Cipher.WRAP_MODE)) {
				try {
					if(keyIndex != 0)
					{
						out = crypto.encrypt(algId, keyIndex, iv, input);
					}
					else if(keyLabel != null) {
						out = crypto.encrypt(algId, keyLabel, iv, input);
					}
					else
						out = crypto.encrypt(algId, key, iv, input);
					if (("CBC".equalsIgnoreCase(this.mode)) || ("CFB".equalsIgnoreCase(this.mode)) || ("OFB".equalsIgnoreCase(this.mode)))
						System.arraycopy(out, out.length - this.iv.length, this.iv, 0,
								this.iv.length);
				} catch (Exception e) {
					throw new RuntimeCryptoException("Symmetric encryption error,"+e.getMessage());
				}
			} else if ((this.opmode == Cipher.DECRYPT_MODE)
					|| (this.opmode == Cipher.UNWRAP_MODE))
			{
				try {
					if(keyIndex != 0)
					{
						out = crypto.decrypt(algId, keyIndex, iv, input);
					}
					else if(keyLabel != null) {
						out = crypto.decrypt(algId, keyLabel, iv, input);
					}
					else
						out = crypto.decrypt(algId, key, iv, input);
					if (("CBC".equalsIgnoreCase(this.mode)) || ("CFB".equalsIgnoreCase(this.mode)) || ("OFB".equalsIgnoreCase(this.mode)))
					System.arraycopy(input, input.length - this.iv.length, this.iv,
							0, this.iv.length);
				} catch (Exception e) {
					throw new RuntimeCryptoException("Symmetric encryption error, "+e.getMessage());
				}
			}
			// 去填充处理
			if (isFinal && ((this.opmode == Cipher.DECRYPT_MODE)
					|| (this.opmode == Cipher.UNWRAP_MODE))) {
				out = Unpadding(out);
			}

			return out;
		}
		
	}

	public int getIvBlockSize()
	{
		return ivBlockSize;
	}

	public void setIvBlockSize(int ivBlockSize)
	{
		this.ivBlockSize = ivBlockSize;
	}
	// GCM使用
	private static final Class gcmSpecClass = lookup("javax.crypto.spec.GCMParameterSpec");

	public static class SM1 extends HsmBlockCipher
	{
		public SM1()
		{
			super(new HsmNoneEngine(), "SM1", 16);
		}
	}

	public static class SM4 extends HsmBlockCipher
	{
		public SM4()
		{
			super(new HsmNoneEngine(), "SM4", 16);
		}
	}

	public static class SM7 extends HsmBlockCipher
	{
		public SM7()
		{
			super(new HsmNoneEngine(), "SM7", 16);
		}
	}

	public static class SSF33 extends HsmBlockCipher
	{
		public SSF33()
		{
			super(new HsmNoneEngine(), "SSF33", 16);
		}
	}

	public static class AES extends HsmBlockCipher
	{
		public AES()
		{
			super(new HsmNoneEngine(), "AES", 16);
		}
	}

	public static class DESede extends HsmBlockCipher
	{
		public DESede()
		{
			super(new DESedeEngine(), "3DES", 8);
		}
	}

	public static class SM1CBC extends HsmBlockCipher
	{
		public SM1CBC()
		{
			super(new HsmNoneEngine(), "SM1", 16, "PKCS5Padding", "CBC");
		}
	}

	public static class SM4CBC extends HsmBlockCipher
	{
		public SM4CBC()
		{
			super(new HsmNoneEngine(), "SM4", 16, "PKCS5Padding", "CBC");
		}
	}

	public static class SM7CBC extends HsmBlockCipher
	{
		public SM7CBC()
		{
			super(new HsmNoneEngine(), "SM7", 16, "PKCS5Padding", "CBC");
		}
	}

	public static class SSF33CBC extends HsmBlockCipher
	{
		public SSF33CBC()
		{
			super(new HsmNoneEngine(), "SSF33", 16, "PKCS5Padding", "CBC");
		}
	}

	public static class AESCBC extends HsmBlockCipher
	{
		public AESCBC()
		{
			super(new CBCBlockCipher(new HsmNoneEngine()), "AES", 16,
					"PKCS5Padding", "CBC");
		}
	}
	
	public static class AESCFB extends HsmBlockCipher
	{
		public AESCFB()
		{
			super(new CBCBlockCipher(new HsmNoneEngine()), "AES", 16,
					"PKCS5Padding", "CFB");
		}
	}
	
	public static class AESOFB extends HsmBlockCipher
	{
		public AESOFB()
		{
			super(new CBCBlockCipher(new HsmNoneEngine()), "AES", 16,
					"PKCS5Padding", "OFB");
		}
	}

	public static class AESGCM extends HsmBlockCipher
	{
		public AESGCM()
		{
			super(new HsmNoneEngine(), "AES", 16, "PKCS5Padding", "GCM");
			setIvBlockSize(16);
		}
	}

	public static class SM4GCM extends HsmBlockCipher
	{
		public SM4GCM()
		{
			super(new HsmNoneEngine(), "SM4", 16, "PKCS5Padding", "GCM");
			setIvBlockSize(16);
		}
	}

	public static class AESCTR extends HsmBlockCipher
	{
		public AESCTR()
		{
			super(new HsmNoneEngine(), "AES", 1, "NoPadding", "CTR");
			setIvBlockSize(16);
		}
	}

	
	public static class DESedeCBC extends HsmBlockCipher
	{
		public DESedeCBC()
		{
			super(new CBCBlockCipher(new DESedeEngine()), "3DES", 8,
					"PKCS5Padding", "CBC");
		}
	}
	
	public static class DESedeCFB extends HsmBlockCipher
	{
		public DESedeCFB()
		{
			super(new CBCBlockCipher(new DESedeEngine()), "3DES", 8,
					"PKCS5Padding", "CFB");
		}
	}
	
	public static class DESedeOFB extends HsmBlockCipher
	{
		public DESedeOFB()
		{
			super(new CBCBlockCipher(new DESedeEngine()), "3DES", 8,
					"PKCS5Padding", "OFB");
		}
	}

	public static class SM1CTR extends HsmBlockCipher
	{
		public SM1CTR()
		{
			super(new HsmNoneEngine(), "SM1", 1, "NoPadding", "CTR");
			setIvBlockSize(16);
		}
	}

	public static class SM4CTR extends HsmBlockCipher
	{
		public SM4CTR()
		{
			super(new HsmNoneEngine(), "SM4", 1, "NoPadding", "CTR");
			setIvBlockSize(16);
		}
	}

	public static class SM4CCM extends HsmBlockCipher
	{
		public SM4CCM()
		{
			super(new HsmNoneEngine(), "SM4", 16, "PKCS5Padding", "CCM");
			setIvBlockSize(16);
		}
	}

	public static class SM7CTR extends HsmBlockCipher
	{
		public SM7CTR()
		{
			super(new HsmNoneEngine(), "SM7", 1, "NoPadding", "CTR");
			setIvBlockSize(16);
		}
	}

	public static class Mappings extends SymmetricAlgorithmProvider
	{
		private static final String PREFIX = HsmBlockCipher.class.getName();

		public void configure(ConfigurableProvider provider)
		{
		  provider.addAlgorithmHsm("Cipher.AES", PREFIX+"$AES");
		  
          provider.addAlgorithmHsm("Cipher.AES128", PREFIX+"$AES");
          provider.addAlgorithmHsm("Cipher.AESCBC", PREFIX+"$AESCBC");
          provider.addAlgorithmHsm("Cipher.AESCFB", PREFIX+"$AESCFB");
          provider.addAlgorithmHsm("Cipher.AESOFB", PREFIX+"$AESOFB");
          provider.addAlgorithmHsm("Cipher.AESGCM", PREFIX+"$AESGCM");
          provider.addAlgorithmHsm("Cipher.AESCTR", PREFIX+"$AESCTR");
          provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes128_ECB, PREFIX+"$AES");
          provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes192_ECB, PREFIX+"$AES");
          provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes256_ECB, PREFIX+"$AES");
          provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes128_CBC, PREFIX+"$AESCBC");
          provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes192_CBC, PREFIX+"$AESCBC");
          provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes256_CBC, PREFIX+"$AESCBC");
          
  		  provider.addAlgorithmHsm("Cipher.SM1", PREFIX+"$SM1");
          provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm1, PREFIX+"$SM1");
          provider.addAlgorithmHsm("Cipher.SM1CBC", PREFIX+"$SM1CBC");
          provider.addAlgorithmHsm("Cipher.SM1CTR", PREFIX+"$SM1CTR");

          provider.addAlgorithmHsm("AlgorithmParameters.SM1", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm1, "SM1");
          provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM1", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM1");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm1, "SM1");
          
          provider.addAlgorithmHsm("Cipher.SM4", PREFIX+"$SM4");
          provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm4, PREFIX+"$SM4");
          provider.addAlgorithmHsm("Cipher.SM4CBC", PREFIX+"$SM4CBC");
          provider.addAlgorithmHsm("Cipher.SM4CTR", PREFIX+"$SM4CTR");
          provider.addAlgorithmHsm("Cipher.SM4CCM", PREFIX+"$SM4CCM");
          provider.addAlgorithmHsm("Cipher.SM4GCM", PREFIX+"$SM4GCM");

          provider.addAlgorithmHsm("AlgorithmParameters.SM4", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm4, "SM4");
          provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM4", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM4");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm4, "SM4");
          
          provider.addAlgorithmHsm("Cipher.SM7", PREFIX+"$SM7");
          provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm7, PREFIX+"$SM7");
          provider.addAlgorithmHsm("Cipher.SM7CBC", PREFIX+"$SM7CBC");
          provider.addAlgorithmHsm("Cipher.SM7CTR", PREFIX+"$SM7CTR");

          provider.addAlgorithmHsm("AlgorithmParameters.SM7", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm7, "SM7");
          provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM7", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM7");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm7, "SM7");
          
          provider.addAlgorithmHsm("Cipher.SSF33", PREFIX+"$SSF33");
          provider.addAlgorithmHsm("Alg.Alias.Cipher." + GBObjectIdentifiers.ssf33, "SSF33");
          provider.addAlgorithmHsm("Cipher.SSF33CBC", PREFIX+"$SSF33CBC");

          provider.addAlgorithmHsm("AlgorithmParameters.SSF33", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.ssf33, "SSF33");
          provider.addAlgorithmHsm("AlgorithmParameterGenerator.SSF33", "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SSF33");
          provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.ssf33, "SSF33");
          
          provider.addAlgorithmHsm("Cipher.DESEDE", PREFIX+"$DESede");
          provider.addAlgorithmHsm("Cipher.DESEDE3", PREFIX+"$DESede");
          provider.addAlgorithmHsm("Cipher.DES3", PREFIX+"$DESede");
          provider.addAlgorithmHsm("Cipher.3DES", PREFIX+"$DESede");
          provider.addAlgorithmHsm("Cipher."+PKCSObjectIdentifiers.des_EDE3_CBC, PREFIX+"$DESedeCBC");
          provider.addAlgorithmHsm("Cipher.3DES/CBC/", PREFIX+"$DESedeCBC");
          provider.addAlgorithmHsm("Cipher.3DESCBC", PREFIX+"$DESedeCBC");
          provider.addAlgorithmHsm("Cipher.3DESCFB", PREFIX+"$DESedeCFB");
          provider.addAlgorithmHsm("Cipher.3DESOFB", PREFIX+"$DESedeOFB");
          
          provider.addAlgorithmHsm("Cipher.DESede/CBC/", PREFIX+"$DESedeCBC");
          provider.addAlgorithmHsm("Cipher.DESedeCBC", PREFIX+"$DESedeCBC");
          provider.addAlgorithmHsm("Cipher.DESedeCFB", PREFIX+"$DESedeCFB");
          provider.addAlgorithmHsm("Cipher.DESedeOFB", PREFIX+"$DESedeOFB");
          
          provider.addAlgorithmHsm("Cipher.DESEDE/CBC/", PREFIX+"$DESedeCBC");
          provider.addAlgorithmHsm("Cipher.DESEDECBC", PREFIX+"$DESedeCBC");
          provider.addAlgorithmHsm("Cipher.DESEDECFB", PREFIX+"$DESedeCFB");
          provider.addAlgorithmHsm("Cipher.DESEDEOFB", PREFIX+"$DESedeOFB");
		}
	}
}
