/*
 * Reads a text file by random access, decrypting in place when OnlineFileEncrypter reports it
 * encrypted. The key is found once at construction, and each buffered read then decrypts using its
 * file offset.
 */
package com.tormelin.ereader.readerengine.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BaseTxtFileReader extends RandomAccessFile {

	public boolean encrypted = false;

	public int key = 0;
	
	public BaseTxtFileReader(String name, String mode)
			throws IOException {
		super(name, mode);
		//如果文件已经被加密过，获取秘钥，方便解密
		if(OnlineFileEncrypter.isEncrypted(name)){
			File file = new File(name);
			long length = new File(name).length();
			// The file length modulo 8 (0 to 7) feeds both key searches and is the key used when
			// both return -1.
			int tailCount = (int) (length % 8);
			key = OnlineFileEncrypter.findKey(file, tailCount,100);
			if(key == -1)
				key =OnlineFileEncrypter.findKey(file, tailCount,400);
			if(key == -1)
				key = tailCount;
			encrypted = key != -1;
		}
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException{
		// The pointer is taken before reading so decryption knows the file offset of b[off].
		long pos = getFilePointer();
		int bytesSkipped = super.read(b, off, len);
		if(encrypted)
			OnlineFileEncrypter.decrypt(key, b, off, bytesSkipped, (int)pos);
		return bytesSkipped;
	}
	
}
