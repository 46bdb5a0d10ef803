/*
 * Builds a DES key from a string's bytes, cut or zero-padded to eight, and prepares two ciphers
 * from it in the constructor. The encrypt method runs its input through the CBC/PKCS5 decryption
 * cipher, whose IV is the key bytes themselves.
 */
package com.tormelin.ereader.readerengine.core;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
	
	public static String defaultKey = "CHANGEME"; // 默认key 8 bytes

	
	
	// ===============DES===========
    public Cipher encryptCipher = null;  
    public Cipher decryptCipher = null;

	/**
	 * 取字节数组的前 8 个字节（不足补 0）生成 DES 密钥
	 */
	public final Key createKey(byte[] arrBTmp) throws Exception
	{
		Key sKey = null;
		//构建  
		byte[] raw = new byte[8];
        // Copies at most eight bytes. A 5-byte input leaves raw[5] to raw[7] as 0, and a longer
        // input is cut at eight.
        for (int i = 0; i < arrBTmp.length && i < raw.length; i++) {  
            raw[i] = arrBTmp[i];  
        }  
        // 生成密钥  
		sKey = new SecretKeySpec(raw, "DES");
		return sKey;
	}
	
	
	public DES() throws Exception
	{
		this(defaultKey);
	}
	
	public DES(String strKey) throws Exception
	{
        // 生成密钥  
		Key key = createKey(strKey.getBytes());
		
        // 加密的cipher对象
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		
		// 解密的cipher对象
		decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
        // The IV reuses the same eight key bytes.
        IvParameterSpec iv = new IvParameterSpec(key.getEncoded());
		decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
	}
	

	// 使用 CBC 解密 cipher 处理数据
	public byte[] encrypt(byte[] UnencryptedString) throws Exception
	{
		// doFinal resets the cipher, so one instance serves repeated calls. Bad padding or a
		// length that is not a multiple of eight throws.
		byte[] encryptedString = decryptCipher.doFinal(UnencryptedString);

		return encryptedString;
	}

	//===============DES===========

}
