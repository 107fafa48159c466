/*
 * Performs symmetric encryption by handing data to a hardware device from SwxaDeviceFactory, keyed
 * by a device key index, a key label or raw key bytes. engineInit picks the key source, IV and tag
 * length and clears the data and AAD buffers. Updates append data and call process, which sends
 * aligned blocks and holds a tail back; doFinal sends the rest with padding added or removed.
 * Chained modes copy the last ciphertext block into the IV between calls, and doFinal restores the
 * IV from init. GCM and CCM make one device call at doFinal. Subclasses fix algorithm, block size,
 * padding and mode, and Mappings registers them.
 */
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

public class HsmBlockCipher extends BaseBlockCipher
{
    /**
     * Default mode when neither a subclass constructor nor engineSetMode supplies one; it selects
     * the device algorithm ID in getAlgId and the buffering rules in process.
     */
    private String mode = "ECB";
    /**
     * Host passed to every device call except the key-label ones; it is only set from an
     * HsmSecretKeySpec, and resetKey does not clear it, so it keeps its last value across inits.
     */
    private String hsmIP = null;
    /**
     * Tag length in bytes for GCM, set in engineInit (tLen divided by 8, or 16 for a plain
     * IvParameterSpec) and added or subtracted in engineGetOutputSize.
     */
    private int macSize = 0;
    /**
     * 加密盒子中的密钥序号，用于硬件加密设备标识指定密钥
     */
    private int keyIndex = 0;

    /**
     * Compared by getAlgId, so it must be one of the names listed there (for example 3DES, not
     * DESede), or process rejects the call.
     */
    private String algName = null;
    /**
     * Unit for padding and for holding data back between updates; CTR subclasses use 1, so any
     * length passes the block checks while the IV length is governed by ivBlockSize instead.
     */
    private int blockSize;
    //iv缓存
    private byte[] iv = null;
    //数据缓存
    private ByteArrayOutputStream buf = null;
    //AAD缓存
    private ByteArrayOutputStream assoBuffer = null;
    /**
     * IV所占字节数
     */
    private int ivBlockSize;

    private BlockCipher blockCipher = null;

    /**
     * Overrides the default PKCS5Padding and ECB mode left in place by the three-argument
     * constructor.
     */
    public HsmBlockCipher(BlockCipher blockCipher, String algName, int blockSize, String padding, String mode)
    {
        this(blockCipher, algName, blockSize);
        this.padding = padding;
        this.mode = mode;
    }

    /**
     * The IV starts as blockSize zero bytes; engineInit may replace it with an array of a
     * different length.
     */
    public HsmBlockCipher(BlockCipher blockCipher, String algName, int blockSize)
    {
        super(blockCipher);

        this.blockCipher = blockCipher;
        this.buf = new ByteArrayOutputStream();
        this.assoBuffer = new ByteArrayOutputStream();
        this.algName = algName;
        this.blockSize = blockSize;
        this.ivBlockSize = blockSize;
        this.iv = new byte[blockSize];
    }

    //保护密钥加密
    private byte[] key = null;
    /**
     * Copy of the IV taken at the end of engineInit; engineDoFinal copies it back into iv, so the
     * next message starts from the initial IV rather than from the chained value.
     */
    private byte[] ivRemain = null;
    /**
     * Mode from the last engineInit; wrap is handled like encrypt and unwrap like decrypt
     * throughout, and before any init it is 0.
     */
    private int operationMode;
    /**
     * Applied on encrypt or wrap and checked on decrypt or unwrap in the non-authenticated modes;
     * process never uses it for GCM or CCM.
     */
    private String padding = "PKCS5Padding";

    /**
     * Loaded by name so this class still loads where GCMParameterSpec is absent; it is null then,
     * and GCM accepts only an IvParameterSpec.
     */
    private static final Class gcmSpecClass = lookup("javax.crypto.spec.GCMParameterSpec");

    /**
     * @return the class of the given name, or null where the runtime lacks it
     */
    private static Class lookup(String className)
    {
        // Any exception, not only ClassNotFoundException, yields null.
        try
        {
            return HsmBlockCipher.class.getClassLoader().loadClass(className);
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Device key label, used only when keyIndex is 0; label calls are made without the host.
     */
    private String keyLabel = null;

    /**
     * The AlgorithmParameters given to engineInit, returned unchanged by engineGetParameters and
     * cleared by every spec-based init.
     */
    private AlgorithmParameters ivParameters = null;


    /**
     * Sizes a scratch buffer with engineGetOutputSize, runs the array-output form and trims the
     * result to the bytes written; for example, 20 bytes encrypted with PKCS5 and 16-byte blocks
     * get a 32-byte buffer and a 32-byte result.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException
    {
        byte[] buff_out = new byte[engineGetOutputSize(inputLen)];
        try
        {
            int len = engineDoFinal(input, inputOffset, inputLen, buff_out, 0);
            byte[] obuf = new byte[len];
            System.arraycopy(buff_out, 0, obuf, 0, len);
            return obuf;
        } catch (ShortBufferException e)
        {
            return null;
        }
    }

    /**
     * Appends the final input and then runs process(true) on everything still buffered; output
     * must have room for the result from outputOffset.
     */
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException,
            IllegalBlockSizeException, BadPaddingException
    {
        if (input != null)
        {
            buf.write(input, inputOffset, inputLen);
        }
        //无数据时，只有不填充的非认证加密和非认证解密没有输出，填充块和认证标签仍须运算
        if (buf.size() == 0 && !"GCM".equalsIgnoreCase(mode) && !"CCM".equalsIgnoreCase(mode)
                && (padding.equalsIgnoreCase("NoPadding") || operationMode == Cipher.DECRYPT_MODE))
        {
            return 0;
        }

        // process(true) empties the data buffer (and, for GCM or CCM, the AAD buffer too), so the
        // next message starts from nothing.
        byte[] iBuffer = process(true);
        System.arraycopy(iBuffer, 0, output, outputOffset, iBuffer.length);
        // Restoring the init IV lets the instance take another message with the same key and IV
        // without re-initialising; the length guard matches the case in which ivRemain was
        // created.
        if (iv.length > 0)
        {
            System.arraycopy(ivRemain, 0, iv, 0, iv.length);
        }
        return iBuffer.length;
    }

    protected int engineGetBlockSize()
    {
        return blockSize;
    }

    /**
     * Returns a copy. Between CBC updates it holds the last ciphertext block processed, and after
     * doFinal it holds the IV from init.
     */
    protected byte[] engineGetIV()
    {
        return iv.clone();
    }

    /**
     * Sizes come from the bytes already buffered plus the new input. Encrypt with padding rounds
     * up to the next block and always adds at least one byte: 5 buffered plus 20 new gives
     * (25/16+1)*16 = 32, and 32 in total gives 48. Decrypt returns the padded length as an upper
     * bound, minus macSize for GCM. Before any init the mode is 0, and one extra block is allowed.
     */
    protected int engineGetOutputSize(int inputLen)
    {
        if (operationMode == Cipher.ENCRYPT_MODE)
        {
            //CCM模式输出密文和16字节的认证标签
            if (mode.equalsIgnoreCase("CCM"))
            {
                return buf.size() + inputLen + 16;
            }
            //GCM模式除密文外还要输出认证标签
            if (mode.equalsIgnoreCase("GCM"))
            {
                return buf.size() + inputLen + macSize;
            } else if (padding.equalsIgnoreCase("NoPadding"))
            {
                return buf.size() + inputLen;
            } else
            {
                //对于输出数据块，要考虑由填充扩展的字节数
                return (((buf.size() + inputLen) / blockSize) + 1) * blockSize;
            }
        } else if (operationMode == Cipher.DECRYPT_MODE)
        {
            if (mode.equalsIgnoreCase("GCM"))
            {
                return buf.size() + inputLen - macSize;
            } else if (padding.equalsIgnoreCase("NoPadding"))
            {
                return buf.size() + inputLen;
            } else
            {
                return buf.size() + inputLen;
            }
        } else
        {
            return buf.size() + inputLen + blockSize;
        }
    }

    /**
     * Null unless the last init came through the AlgorithmParameters overload, even when
     * engineInit generated a random IV.
     */
    protected AlgorithmParameters engineGetParameters()
    {

        return ivParameters;
    }

    /**
     * Bits from the encoded length; for example, 16 bytes give 128.
     */
    protected int engineGetKeySize(Key key)
    {

        return key.getEncoded().length * 8;
    }

    /**
     * Delegates with no parameters, so a chained-mode encrypt or wrap gets a random IV, while GCM
     * raises IllegalArgumentException because it needs parameters. Parameter errors surface as
     * InvalidKeyException.
     */
    protected void engineInit(int operationMode, Key key, SecureRandom random) throws InvalidKeyException
    {
        try
        {
            engineInit(operationMode, key, (AlgorithmParameters) null, random);
        } catch (InvalidAlgorithmParameterException e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
    }


    /**
     * Clears all three key sources, so a new init cannot fall back on a key from an earlier one.
     */
    protected void resetKey()
    {
        keyLabel = null;
        keyIndex = 0;
        key = null;
    }

    /**
     * The key source is chosen first, then the IV, then the GCM tag. ivRemain, the buffers and
     * operationMode are updated only after these, so a rejected IV or tag leaves the buffers and
     * mode of the previous init in place, while the key fields are already cleared.
     */
    protected void engineInit(int operationMode, Key key, AlgorithmParameterSpec params,
                              SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        resetKey();
        ivParameters = null;
        if (key == null)
        {
            throw new InvalidKeyException("Key is null.");
        }

        // For an HSM key spec, a non-zero index wins over a label, and a label wins over raw
        // bytes, so exactly one of keyIndex, keyLabel and key is set; process checks them in the
        // same order.
        if (key instanceof HsmSecretKeySpec)
        {
            HsmSecretKeySpec hsmSecretKeySpec = (HsmSecretKeySpec) key;
            if (hsmSecretKeySpec.getKeyIndex() != 0)
            {
                this.keyIndex = hsmSecretKeySpec.getKeyIndex();

            } else if (hsmSecretKeySpec.getKeyLabel() != null)
            {
                this.keyLabel = hsmSecretKeySpec.getKeyLabel();
            } else
            {
                this.key = hsmSecretKeySpec.getEncoded();
            }
            hsmIP = hsmSecretKeySpec.getHsmIP();
        } else
        {
            // Other keys must encode to a multiple of 8 bytes, so 16 or 24 pass and 20 is
            // rejected.
            if (key.getEncoded().length % 8 != 0)
            {
                throw new InvalidKeyException("key size invalid; key length: " + key.getEncoded().length);
            }
            this.key = key.getEncoded();
        }


        // An explicit IvParameterSpec is used as given. An encrypt or wrap in a chained mode
        // without one gets ivBlockSize random bytes. Otherwise (ECB, GCM, or decrypt without
        // parameters) the current IV array is zeroed in place and keeps its previous length.
        if (params != null && params instanceof IvParameterSpec)
        {
            this.iv = ((IvParameterSpec) params).getIV();
        } else if (!"ECB".equalsIgnoreCase(mode) && !"GCM".equalsIgnoreCase(mode)
                && (operationMode == Cipher.ENCRYPT_MODE || operationMode == Cipher.WRAP_MODE))
        {
            this.iv = new byte[ivBlockSize];
            (random != null ? random : new SecureRandom()).nextBytes(this.iv);
        } else
        {
            Arrays.fill(this.iv, (byte) 0);
        }

        //检查IV的长度是否等于IV所占字节数
        if (this.iv.length != ivBlockSize && !mode.equalsIgnoreCase("GCM"))
        {
            throw new InvalidAlgorithmParameterException("IV size is not blockSize");
        }

        if (mode.equalsIgnoreCase("GCM"))
        {
            // getTLen and getIV are called reflectively. The tag must be 32 to 128 bits in whole
            // bytes, so 96 bits gives macSize 12 and 100 bits fails. Every failure here, the size
            // check included, becomes the same InvalidAlgorithmParameterException.
            if (gcmSpecClass != null && gcmSpecClass.isInstance(params))
            {
                try
                {
                    Method tLen = gcmSpecClass.getDeclaredMethod("getTLen");
                    Method iv = gcmSpecClass.getDeclaredMethod("getIV");
                    int macSizeBits = ((Integer) tLen.invoke(params)).intValue();
                    if (macSizeBits < 32 || macSizeBits > 128 || macSizeBits % 8 != 0)
                    {
                        throw new IllegalArgumentException("Invalid value for MAC size: " + macSizeBits);
                    }
                    macSize = macSizeBits / 8;
                    this.iv = (byte[]) iv.invoke(params);
                } catch (Exception e)
                {
                    throw new InvalidAlgorithmParameterException(
                            "Error: HsmBlockCipher...engineInit...Cannot process GCMParameterSpec.");
                }
            } else if (params instanceof IvParameterSpec)
            {
                // A plain IV for GCM implies a 16-byte tag.
                IvParameterSpec param = (IvParameterSpec) params;
                this.iv = param.getIV();
                macSize = 16;
            } else
            {
                throw new IllegalArgumentException("invalid parameters passed to GCM");
            }
            // iv here is the field, because the reflected Method of that name went out of scope
            // with the try block.
            if (this.iv == null || iv.length < 1)
            {
                throw new IllegalArgumentException("IV must be at least 1 byte");
            }
        } else if (params != null && params instanceof IvParameterSpec)
        {
            this.iv = ((IvParameterSpec) params).getIV();
        }
        // The snapshot must follow all of the IV changes above, so that engineDoFinal restores the
        // IV actually used for this message.
        if (this.iv.length > 0)
        {
            ivRemain = new byte[this.iv.length];
            System.arraycopy(this.iv, 0, ivRemain, 0, this.iv.length);
        }
        // Discards data and AAD left over from an unfinished earlier operation.
        buf.reset();
        assoBuffer.reset();
        this.operationMode = operationMode;
        // Wrap and unwrap always pad: NoPadding is switched to PKCS7Padding, and the field keeps
        // that value for later inits of this instance.
        if (this.padding.equals("NoPadding") && (operationMode == Cipher.WRAP_MODE || operationMode == Cipher.UNWRAP_MODE))
        {
            this.padding = "PKCS7Padding";
        }
    }

    /**
     * Only an IvParameterSpec is extracted, so GCM through this path gets a 16-byte tag.
     * ivParameters is set after delegating because the spec overload clears it, and null params
     * pass a null spec.
     */
    protected void engineInit(int operationMode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        IvParameterSpec spec = null;
        if (params != null)
        {
            try
            {
                spec = params.getParameterSpec(IvParameterSpec.class);
            } catch (InvalidParameterSpecException e)
            {
                throw new InvalidAlgorithmParameterException(
                        "AlgorithmParameters get IvParameterSpec error:" + e.getMessage());
            }
        }
        engineInit(operationMode, key, spec, random);
        ivParameters = params;
    }

    /*设置加密模式*/
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        // ECB, CBC, CTR, GCM, CFB and OFB are accepted in any case; CCM can only be selected
        // through the SM4CCM constructor.
        String modeName = Strings.toUpperCase(mode);
        if (modeName.equalsIgnoreCase("ECB"))
        {
            this.mode = "ECB";
        } else if (modeName.equalsIgnoreCase("CBC"))
        {
            this.mode = "CBC";
        } else if (modeName.equalsIgnoreCase("CTR"))
        {
            this.mode = "CTR";
        } else if (modeName.equalsIgnoreCase("GCM"))
        {
            this.mode = "GCM";
        } else if (modeName.equalsIgnoreCase("CFB"))
        {
            this.mode = "CFB";
        } else if (modeName.equalsIgnoreCase("OFB"))
        {
            this.mode = "OFB";
        } else
        {
            throw new NoSuchAlgorithmException("can't support mode " + mode);
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        String paddingName = Strings.toUpperCase(padding);
        if (paddingName.equalsIgnoreCase("NOPADDING"))
        {
            this.padding = "NoPadding";
        } else if (paddingName.equalsIgnoreCase("PKCS5PADDING"))
        {
            this.padding = "PKCS5Padding";
        } else if (paddingName.equalsIgnoreCase("PKCS7PADDING"))
        {
            this.padding = "PKCS7Padding";
        } else
        {
            throw new NoSuchPaddingException("Padding " + padding + " unknown.");
        }
        // GCM accepts only NoPadding here; the GCM subclasses start with PKCS5Padding, which
        // process never applies in that mode.
        if (!paddingName.equals("NOPADDING") && "GCM".equals(mode))
        {
            throw new NoSuchPaddingException("Only NoPadding can be used with GCM modes.");
        }
    }

    /**
     * AAD is only collected here; it reaches the device in one piece together with the data at
     * doFinal in GCM or CCM, and the other modes never read it.
     */
    protected void engineUpdateAAD(byte[] input, int offset, int length)
    {
        assoBuffer.write(input, offset, length);
    }

    protected void engineUpdateAAD(ByteBuffer byteBuffer)
    {
        super.engineUpdateAAD(byteBuffer);
        // The slice is read from the backing array, from position to limit, so the buffer must
        // expose an accessible array.
        int offset = byteBuffer.arrayOffset() + byteBuffer.position();
        int length = byteBuffer.limit() - byteBuffer.position();
        engineUpdateAAD(byteBuffer.array(), offset, length);
    }

    /**
     * Buffers the input and returns whatever process releases, which is null when everything is
     * held back; padding and length errors are rethrown as RuntimeCryptoException because this
     * signature declares none.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
    {
        buf.write(input, inputOffset, inputLen);
        try
        {
            return process(false);
        } catch (BadPaddingException e)
        {
            throw new RuntimeCryptoException(e);
        } catch (IllegalBlockSizeException e)
        {
            throw new RuntimeCryptoException(e);
        }
    }

    /**
     * A null result from the array form counts as 0 bytes written.
     */
    protected int engineUpdate(byte[] src, int off, int len, byte[] dst, int dstOffset) throws ShortBufferException
    {
        int bLen = 0;
        byte[] b = engineUpdate(src, off, len);
        if (b != null)
        {
            bLen = b.length;
            System.arraycopy(b, 0, dst, dstOffset, bLen);
        }
        return bLen;
    }

    /**
     * For encrypt or wrap with PKCS5 or PKCS7, the pad length is the distance to the next block
     * boundary, always 1 to blockSize bytes, each holding that length. With 16-byte blocks, 20
     * bytes get 12 bytes of 0x0C to make 32, and 32 bytes get a whole extra block of 0x10.
     * Otherwise the data must already be block aligned and is returned unchanged.
     */
    private byte[] padding(byte[] data) throws IllegalBlockSizeException
    {
        int dLen = data.length;
        byte[] output = null;
        if (("PKCS5Padding".equalsIgnoreCase(padding) || "PKCS7Padding".equalsIgnoreCase(padding)) &&
                (operationMode == Cipher.ENCRYPT_MODE || operationMode == Cipher.WRAP_MODE))
        {
            //使用PKCS5和PKCS7填充方式
            int padData = (dLen / blockSize + 1) * blockSize - dLen;
            output = new byte[dLen + padData];
            for (int i = dLen; i < output.length; i++)
            {
                output[i] = (byte) padData;
            }
            System.arraycopy(data, 0, output, 0, dLen);
            data = null;
        } else if (dLen % blockSize != 0)
        {
            throw new IllegalBlockSizeException("Data length [" + dLen + "] Block length[" + blockSize + "]");
        } else
        {
            output = data;
        }
        return output;
    }

    /**
     * 去除解密结果中的PKCS5/PKCS7填充
     *
     * @param data 解密后的数据
     * @return 去除填充后的数据
     * @throws BadPaddingException          解密模式，验证填充格式失败抛出异常
     * @throws IllegalBlockSizeException 数据长度不是块长度的整数倍
     */
    private byte[] unpadding(byte[] data) throws BadPaddingException, IllegalBlockSizeException
    {
        int dLen = data.length;
        byte[] output = null;
        int outlen = 0;

        if (("PKCS5Padding".equalsIgnoreCase(padding) || "PKCS7Padding".equalsIgnoreCase(padding))
                && (operationMode == Cipher.DECRYPT_MODE || operationMode == Cipher.UNWRAP_MODE))
        {
            if (dLen % blockSize != 0)
            {
                throw new IllegalBlockSizeException("Data length[" + dLen + "]" + "Block length[" + blockSize + "]");
            }

            if (dLen == 0)
            {
                throw new BadPaddingException("Wrong padding format");
            }

            //取最后一个字节，验证填充格式
            int padData = data[dLen - 1] & 0xff;
            // A pad value of 0 or larger than a block is bad at once. Each of the last blockSize
            // bytes is visited whatever the pad value, and mismatches inside the pad are OR-ed
            // into bad, so the loop runs the same number of steps for any padding. With 16-byte
            // blocks ending in three 0x03 bytes, bad stays 0 and outlen is dLen - 3.
            int bad = ((padData == 0) || (padData > blockSize)) ? 1 : 0;
            for (int i = 1; i <= blockSize; i++)
            {
                int b = data[dLen - i] & 0xff;
                int mask = (i <= padData) ? 0xff : 0;
                bad |= (b ^ padData) & mask;
            }
            if (bad != 0)
            {
                throw new BadPaddingException("Wrong padding format, the last one [" + padData + "]"
                        + "Block length[" + blockSize + "]");
            }
            outlen = dLen - padData;
        } else
        {
            // Without padding to remove, the data is copied whole.
            outlen = dLen;
        }
        output = new byte[outlen];
        System.arraycopy(data, 0, output, 0, outlen);
        // The decrypted input array is zeroed once its unpadded part has been copied out.
        Arrays.fill(data, (byte) 0);
        data = null;
        return output;
    }

    /**
     * 通过mode制定加密算法ID
     */
    private int getAlgId()
    {
        // Maps mode and algName to the device algorithm ID. Any pair not listed, such as SSF33
        // with CTR or 3DES with GCM, stays 0, which process rejects. The ID also decides whether
        // process takes the authenticated branch.
        int algId = 0;
        if ("ECB".equalsIgnoreCase(mode))
        {
            if ("3DES".equalsIgnoreCase(algName))
            {
                algId = 0x0801;
            } else if ("AES".equalsIgnoreCase(algName))
            {
                algId = 0x0401;
            } else if ("SM1".equalsIgnoreCase(algName))
            {
                algId = 0x0101;
            } else if ("SM4".equalsIgnoreCase(algName))
            {
                algId = 0x2001;
            } else if ("SSF33".equalsIgnoreCase(algName))
            {
                algId = 0x0201;
            } else if ("SM7".equalsIgnoreCase(algName))
            {
                algId = 0x8001;
            }

        } else if ("CBC".equalsIgnoreCase(mode))
        {
            if ("3DES".equalsIgnoreCase(algName))
            {
                algId = 0x0802;
            } else if ("AES".equalsIgnoreCase(algName))
            {
                algId = 0x0402;
            } else if ("SM1".equalsIgnoreCase(algName))
            {
                algId = 0x0102;
            } else if ("SM4".equalsIgnoreCase(algName))
            {
                algId = 0x2002;
            } else if ("SSF33".equalsIgnoreCase(algName))
            {
                algId = 0x0202;
            } else if ("SM7".equalsIgnoreCase(algName))
            {
                algId = 0x8002;
            }
        } else if ("CFB".equalsIgnoreCase(mode))
        {
            if ("3DES".equalsIgnoreCase(algName))
            {
                algId = 0x0804;
            } else if ("AES".equalsIgnoreCase(algName))
            {
                algId = 0x0404;
            } else if ("SM7".equalsIgnoreCase(algName))
            {
                algId = 0x8004;
            }
        } else if ("OFB".equalsIgnoreCase(mode))
        {
            if ("3DES".equalsIgnoreCase(algName))
            {
                algId = 0x0808;
            } else if ("AES".equalsIgnoreCase(algName))
            {
                algId = 0x0408;
            } else if ("SM7".equalsIgnoreCase(algName))
            {
                algId = 0x8008;
            }
        } else if ("CTR".equalsIgnoreCase(mode))
        {
            if ("SM1".equalsIgnoreCase(algName))
            {
                algId = 0x0120;
            } else if ("SM4".equalsIgnoreCase(algName))
            {
                algId = 0x2020;
            } else if ("AES".equalsIgnoreCase(algName))
            {
                algId = 0x0420;
            } else if ("SM7".equalsIgnoreCase(algName))
            {
                algId = 0x8020;
            }
        } else if ("GCM".equalsIgnoreCase(mode))
        {
            if ("AES".equalsIgnoreCase(algName))
            {
                algId = 0x0440;
            } else if ("SM4".equalsIgnoreCase(algName))
            {
                algId = 0x2040;
            }
        } else if ("CCM".equalsIgnoreCase(mode))
        {
            if ("SM4".equalsIgnoreCase(algName))
            {
                algId = 0x04A0;
            }
        }
        return algId;
    }

    /**
     * 按照指定模式，对加密缓冲区数据执行加密解密操作
     *
     * @param isFinal 是否结束运算
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private byte[] process(boolean isFinal) throws BadPaddingException, IllegalBlockSizeException
    {
        // Snapshot of all buffered data. The branches below either consume it, write a held-back
        // tail into the buffer again, or leave the buffer untouched when they return null.
        byte[] input = buf.toByteArray();

        int algId = getAlgId();

        if (algId == 0)
        {
            throw new RuntimeCryptoException("Not support algName=" + algName);
        }

        // GCM and CCM IDs release nothing on update, so the whole message, data and AAD, goes to
        // the device in a single call at doFinal.
        if (algId == 0x0440 || algId == 0x04A0 || algId == 0x2040)
        {
            if (!isFinal)
            {
                return null;
            }
            byte[] addBuf = assoBuffer.toByteArray();
            ISDSCrypto crypto = null;
            try
            {
                // A device handle is fetched on every call; failing to get one becomes a
                // RuntimeCryptoException.
                crypto = SwxaDeviceFactory.getInstance();
            } catch (Exception e)
            {
                throw new RuntimeCryptoException(e.getMessage());
            }

            byte[] out = null;
            // Key precedence matches engineInit: index first, then label (sent without the host),
            // then raw bytes.
            if (operationMode == Cipher.ENCRYPT_MODE || operationMode == Cipher.WRAP_MODE)
            {
                try
                {
                    if (keyIndex != 0)
                    {
                        out = crypto.encrypt_add(algId, keyIndex, iv, input, addBuf, hsmIP);
                    } else if (keyLabel != null)
                    {
                        out = crypto.encrypt_add(algId, keyLabel, iv, input, addBuf);
                    } else
                    {
                        out = crypto.encrypt_add(algId, key, iv, input, addBuf, hsmIP);
                    }
                } catch (Exception ex)
                {
                    throw new RuntimeCryptoException(ex);
                }
            } else if (operationMode == Cipher.DECRYPT_MODE || operationMode == Cipher.UNWRAP_MODE)
            {
                try
                {
                    if (keyIndex != 0)
                    {
                        out = crypto.decrypt_add(algId, keyIndex, iv, input, addBuf, hsmIP);
                    } else if (keyLabel != null)
                    {
                        out = crypto.decrypt_add(algId, keyLabel, iv, input, addBuf);
                    } else
                    {
                        out = crypto.decrypt_add(algId, key, iv, input, addBuf, hsmIP);
                    }
                } catch (Exception ex)
                {
                    throw new RuntimeCryptoException(ex);
                }
            }
            // Both buffers are emptied only after the device call returns; an exception leaves
            // them filled.
            assoBuffer.reset();
            buf.reset();
            return out;

        } else
        {
            //是否是最后一个块
            if (isFinal)
            {
                // Padding is added only on the final encrypt; on decrypt the padding stays until
                // the device result is unpadded below.
                if (operationMode == Cipher.ENCRYPT_MODE || operationMode == Cipher.WRAP_MODE)
                {
                    input = padding(input);
                }
                //最后的数据已取出，将数据缓冲区重置
                buf.reset();
            } else
            {
                //CTR的计数器和OFB的密钥流不能由密文接续，数据留到最后一次运算
                if ("CTR".equalsIgnoreCase(mode) || "OFB".equalsIgnoreCase(mode))
                {
                    return null;
                }
                //非最后一个块时，判断是否填充
                if (padding.equalsIgnoreCase("NoPadding"))
                {
                    //数据不足一个块时暂不处理，返回空
                    if (input.length < blockSize)
                    {
                        return null;
                    } else
                    {
                        //保留最后一个块，其余数据先行处理
                        int tmpLen = (input.length / blockSize - 1) * blockSize;
                        // Holds back the last full block plus any partial tail. With 16-byte
                        // blocks, 40 bytes send 16 and keep 24, while 16 to 31 bytes give tmpLen 0
                        // and wait.
                        if (tmpLen == 0)
                        {
                            return null;
                        }
                        byte[] tmp = new byte[tmpLen];
                        System.arraycopy(input, 0, tmp, 0, tmpLen);
                        buf.reset();
                        buf.write(input, tmpLen, input.length - tmpLen);
                        input = tmp;
                    }
                } else
                {
                    //使用填充时，数据超过两个块才进行运算
                    if (input.length <= blockSize * 2)
                    {
                        return null;
                    } else
                    {
                        //按块长度对齐，保留最后一个块
                        int tmpLen = (input.length / blockSize - 1) * blockSize;
                        // With padding, more than two blocks must be buffered before anything is
                        // sent, and at least one full block is always kept so the final call has
                        // the padded last block. For example, 40 bytes send 16 and keep 24, while
                        // exactly 32 bytes wait.
                        byte[] tmp = new byte[tmpLen];
                        System.arraycopy(input, 0, tmp, 0, tmpLen);
                        buf.reset();
                        buf.write(input, tmpLen, input.length - tmpLen);
                        //把多出的数据写回数据缓冲区与下个数据连接
                        input = tmp;
                    }
                }
            }

            //执行加密解密操作
            ISDSCrypto crypto = null;
            try
            {
                crypto = SwxaDeviceFactory.getInstance();
            } catch (Exception e)
            {
                throw new RuntimeCryptoException("Error getting device instance of HSM", e);
            }
            byte[] out = null;
            if (operationMode == Cipher.ENCRYPT_MODE || operationMode == Cipher.WRAP_MODE)
            {
                try
                {

                    if (keyIndex != 0)
                    {
                        out = crypto.encrypt(algId, keyIndex, iv, input, hsmIP);
                    } else if (keyLabel != null)
                    {
                        out = crypto.encrypt(algId, keyLabel, iv, input);
                    } else
                    {
                        out = crypto.encrypt(algId, key, iv, input, hsmIP);
                    }

                    //iv跟随加密和解密后的密文数据变化
                    if ("CBC".equalsIgnoreCase(mode) || "CFB".equalsIgnoreCase(mode)
                            || "OFB".equalsIgnoreCase(mode))
                    {
                        // After encrypting, the last ciphertext block becomes the IV for the next
                        // chunk; sending 32 bytes in CBC leaves output bytes 16 to 31 in iv.
                        System.arraycopy(out, out.length - this.iv.length, this.iv, 0, this.iv.length);
                    }
                } catch (Exception ex)
                {
                    throw new RuntimeCryptoException("Symmetric encryption error," + ex.getMessage());
                }
            } else
            {
                if (operationMode == Cipher.DECRYPT_MODE || operationMode == Cipher.UNWRAP_MODE)
                {
                    try
                    {
                        if (keyIndex != 0)
                        {
                            out = crypto.decrypt(algId, keyIndex, iv, input, hsmIP);
                        } else if (keyLabel != null)
                        {
                            out = crypto.decrypt(algId, keyLabel, iv, input);
                        } else
                        {
                            out = crypto.decrypt(algId, key, iv, input, hsmIP);
                        }
                        if ("CBC".equalsIgnoreCase(mode) || "CFB".equalsIgnoreCase(mode)
                                || "OFB".equalsIgnoreCase(mode))
                        {
                            // On decrypt the chaining value is the last block of the ciphertext
                            // input, not of the output.
                            System.arraycopy(input, input.length - this.iv.length, this.iv, 0, this.iv.length);
                        }
                    } catch (Exception ex)
                    {
                        throw new RuntimeCryptoException("Symmetric encryption error, " + ex.getMessage());
                    }
                } else
                {
                    //不是解密模式，直接返回
                    return null;
                }
            }
            //运算完成后，进行去填充
            if (isFinal && (operationMode == Cipher.DECRYPT_MODE || operationMode == Cipher.UNWRAP_MODE))
            {
                out = unpadding(out);
            }
            return out;
        }
    }

    public int getIvBlockSize()
    {
        return ivBlockSize;
    }

    /**
     * Must be called before engineInit, which checks the IV against this value and uses it for
     * generated IVs; the CTR classes set it to 16 while blockSize is 1.
     */
    public void setIvBlockSize(int ivBlockSize)
    {
        this.ivBlockSize = ivBlockSize;
    }

    /**
     * Subclasses that give only a name keep the ECB and PKCS5Padding defaults.
     */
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

    /**
     * 3DES uses 8-byte blocks and IVs, and its name must be 3DES for getAlgId to match.
     */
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
            super(new CBCBlockCipher(new HsmNoneEngine()), "AES", 16, "PKCS5Padding", "CBC");
        }
    }

    public static class AESCFB extends HsmBlockCipher
    {
        public AESCFB()
        {
            super(new CBCBlockCipher(new HsmNoneEngine()), "AES", 16, "PKCS5Padding", "CFB");
        }
    }

    public static class AESOFB extends HsmBlockCipher
    {
        public AESOFB()
        {
            super(new CBCBlockCipher(new HsmNoneEngine()), "AES", 16, "PKCS5Padding", "OFB");
        }
    }

    /**
     * The GCM subclasses keep a PKCS5Padding default that process does not apply in GCM.
     */
    public static class AESGCM extends HsmBlockCipher
    {
        public AESGCM()
        {
            super(new HsmNoneEngine(), "AES", 16, "PKCS5Padding", "GCM");
            this.setIvBlockSize(16);
        }
    }

    public static class SM4GCM extends HsmBlockCipher
    {
        public SM4GCM()
        {
            super(new HsmNoneEngine(), "SM4", 16, "PKCS5Padding", "GCM");
            this.setIvBlockSize(16);
        }
    }

    /**
     * blockSize 1 lets CTR take any data length without padding or alignment, while the IV stays
     * at 16 bytes.
     */
    public static class AESCTR extends HsmBlockCipher
    {
        public AESCTR()
        {
            super(new HsmNoneEngine(), "AES", 1, "NoPadding", "CTR");
            this.setIvBlockSize(16);
        }
    }

    public static class DESedeCBC extends HsmBlockCipher
    {
        public DESedeCBC()
        {
            super(new CBCBlockCipher(new DESedeEngine()), "3DES", 8, "PKCS5Padding", "CBC");
        }
    }

    public static class DESedeCFB extends HsmBlockCipher
    {
        public DESedeCFB()
        {
            super(new CBCBlockCipher(new DESedeEngine()), "3DES", 8, "PKCS5Padding", "CFB");
        }
    }

    public static class DESedeOFB extends HsmBlockCipher
    {
        public DESedeOFB()
        {
            super(new CBCBlockCipher(new DESedeEngine()), "3DES", 8, "PKCS5Padding", "OFB");
        }
    }

    public static class SM1CTR extends HsmBlockCipher
    {
        public SM1CTR()
        {
            super(new HsmNoneEngine(), "SM1", 1, "NoPadding", "CTR");
            this.setIvBlockSize(16);
        }
    }

    public static class SM4CTR extends HsmBlockCipher
    {
        public SM4CTR()
        {
            super(new HsmNoneEngine(), "SM4", 1, "NoPadding", "CTR");
            this.setIvBlockSize(16);
        }
    }

    /**
     * The only way to select CCM, since engineSetMode has no CCM entry; engineGetOutputSize adds a
     * fixed 16 bytes when encrypting.
     */
    public static class SM4CCM extends HsmBlockCipher
    {
        public SM4CCM()
        {
            super(new HsmNoneEngine(), "SM4", 16, "PKCS5Padding", "CCM");
            this.setIvBlockSize(16);
        }
    }


    public static class SM7CTR extends HsmBlockCipher
    {
        public SM7CTR()
        {
            super(new HsmNoneEngine(), "SM7", 1, "NoPadding", "CTR");
            this.setIvBlockSize(16);
        }
    }

    /**
     * Registers the subclasses under names and OIDs. The three AES ECB OIDs share one class, as do
     * the three CBC OIDs, and key length is not tied to the OID because engineInit accepts any
     * multiple of 8 bytes.
     */
    public static class Mappings extends SymmetricAlgorithmProvider
    {
        private static final String PREFIX = HsmBlockCipher.class.getName();

        public void configure(ConfigurableProvider provider)
        {

            provider.addAlgorithmHsm("Cipher.AES", PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher.AES128", PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher.AESCBC", PREFIX + "$AESCBC");
            provider.addAlgorithmHsm("Cipher.AESCFB", PREFIX + "$AESCFB");
            provider.addAlgorithmHsm("Cipher.AESOFB", PREFIX + "$AESOFB");
            provider.addAlgorithmHsm("Cipher.AESGCM", PREFIX + "$AESGCM");
            provider.addAlgorithmHsm("Cipher.AESCTR", PREFIX + "$AESCTR");

            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes128_ECB, PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes192_ECB, PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes256_ECB, PREFIX + "$AES");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes128_CBC, PREFIX + "$AESCBC");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes192_CBC, PREFIX + "$AESCBC");
            provider.addAlgorithmHsm("Cipher", NISTObjectIdentifiers.id_aes256_CBC, PREFIX + "$AESCBC");

            // SM1, SM4, SM7 and SSF33 also register the IV parameters class and the IV generator,
            // each with an OID alias; AES and 3DES register ciphers only.
            provider.addAlgorithmHsm("Cipher.SM1", PREFIX + "$SM1");
            provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm1, PREFIX + "$SM1");
            provider.addAlgorithmHsm("Cipher.SM1CBC", PREFIX + "$SM1CBC");
            provider.addAlgorithmHsm("Cipher.SM1CTR", PREFIX + "$SM1CTR");
            provider.addAlgorithmHsm("AlgorithmParameters.SM1",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm1, "SM1");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM1",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM1");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm1, "SM1");

            provider.addAlgorithmHsm("Cipher.SM4", PREFIX + "$SM4");
            provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm4, PREFIX + "$SM4");
            provider.addAlgorithmHsm("Cipher.SM4CBC", PREFIX + "$SM4CBC");
            provider.addAlgorithmHsm("Cipher.SM4CTR", PREFIX + "$SM4CTR");
            provider.addAlgorithmHsm("Cipher.SM4CCM", PREFIX + "$SM4CCM");
            provider.addAlgorithmHsm("Cipher.SM4GCM", PREFIX + "$SM4GCM");
            provider.addAlgorithmHsm("AlgorithmParameters.SM4",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm4, "SM4");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM4",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM4");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm4, "SM4");


            provider.addAlgorithmHsm("Cipher.SM7", PREFIX + "$SM7");
            provider.addAlgorithmHsm("Cipher", GBObjectIdentifiers.sm7, PREFIX + "$SM7");
            provider.addAlgorithmHsm("Cipher.SM7CBC", PREFIX + "$SM7CBC");
            provider.addAlgorithmHsm("Cipher.SM7CTR", PREFIX + "$SM7CTR");
            provider.addAlgorithmHsm("AlgorithmParameters.SM7",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.sm7, "SM7");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SM7",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SM7");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.sm7, "SM7");


            provider.addAlgorithmHsm("Cipher.SSF33", PREFIX + "$SSF33");
            // The SSF33 OID is added as a cipher alias, not through the OID form used for the
            // other ciphers.
            provider.addAlgorithmHsm("Alg.Alias.Cipher." + GBObjectIdentifiers.ssf33, "SSF33");
            provider.addAlgorithmHsm("Cipher.SSF33CBC", PREFIX + "$SSF33CBC");
            provider.addAlgorithmHsm("AlgorithmParameters.SSF33",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameters$IVAlgorithmParameters");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameters." + GBObjectIdentifiers.ssf33, "SSF33");
            provider.addAlgorithmHsm("AlgorithmParameterGenerator.SSF33",
                    "com.quatetix.jcajce.provider.symmetric.HsmAlgorithmParameterGenerator$SSF33");
            provider.addAlgorithmHsm("Alg.Alias.AlgorithmParameterGenerator." + GBObjectIdentifiers.ssf33, "SSF33");

            // Several spellings map to the same 3DES classes, and the des_EDE3_CBC OID goes to the
            // CBC class.
            provider.addAlgorithmHsm("Cipher.DESEDE", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher.DESEDE3", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher.DES3", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher.3DES", PREFIX + "$DESede");
            provider.addAlgorithmHsm("Cipher." + PKCSObjectIdentifiers.des_EDE3_CBC, PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.3DES/CBC/", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.3DESCBC", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.3DESCFB", PREFIX + "$DESedeCFB");
            provider.addAlgorithmHsm("Cipher.3DESOFB", PREFIX + "$DESedeOFB");

            provider.addAlgorithmHsm("Cipher.DESede/CBC/", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESedeCBC", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESedeCFB", PREFIX + "$DESedeCFB");
            provider.addAlgorithmHsm("Cipher.DESedeOFB", PREFIX + "$DESedeOFB");


            provider.addAlgorithmHsm("Cipher.DESEDE/CBC/", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESEDECBC", PREFIX + "$DESedeCBC");
            provider.addAlgorithmHsm("Cipher.DESEDECFB", PREFIX + "$DESedeCFB");
            provider.addAlgorithmHsm("Cipher.DESEDEOFB", PREFIX + "$DESedeOFB");

        }
    }
}
