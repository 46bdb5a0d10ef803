/*
 * Wraps a BaseTxtFileReader so a file can serve as both an InputStream and a DataInput, passing
 * every call to that reader, whose file pointer is the one position all methods share. seek is
 * added because InputStream has none, so callers can jump to an offset before reading.
 */
package com.tormelin.ereader.readerengine.core;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

public class TxtFileInputStream extends InputStream implements DataInput{

	public BaseTxtFileReader reader;
	
	public TxtFileInputStream(String filePath) throws IOException {
		reader = new BaseTxtFileReader(filePath, "r");
	}
	
	/**
	 * Moving the reader's pointer also moves the offset that BaseTxtFileReader passes to
	 * decryption on the next buffered read.
	 */
	public void seek(long pos) throws IOException{
		reader.seek(pos);
	}
	
	@Override
	public int read() throws IOException {
		return reader.read();
	}

	public boolean readBoolean() throws IOException {
		return reader.readBoolean();
	}

	public byte readByte() throws IOException {
		return reader.readByte();
	}

	public char readChar() throws IOException {
		return reader.readChar();
	}

	public double readDouble() throws IOException {
		return reader.readDouble();
	}

	public float readFloat() throws IOException {
		return reader.readFloat();
	}

	public void readFully(byte[] buffer) throws IOException {
		reader.readFully(buffer);
	}

	public int readInt() throws IOException {
		return reader.readInt();
	}

	@SuppressWarnings("deprecation")
	public String readLine() throws IOException {
		return reader.readLine();
	}

	public long readLong() throws IOException {
		return reader.readLong();
	}

	public short readShort() throws IOException {
		return reader.readShort();
	}

	public String readUTF() throws IOException {
		return reader.readUTF();
	}

	public int readUnsignedByte() throws IOException {
		return reader.readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException {
		return reader.readUnsignedShort();
	}

	public int skipBytes(int offset) throws IOException {
		return reader.skipBytes(offset);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return reader.read(b, off, len);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		reader.readFully(b, off, len);
	}
	
	
	
	public int read(byte[] b) throws IOException {
		return reader.read(b);
	}
	
	/**
	 * Closes the underlying file, after which every other call fails.
	 */
	@Override
	public void close() throws IOException {
		reader.close();
	}
	
}
