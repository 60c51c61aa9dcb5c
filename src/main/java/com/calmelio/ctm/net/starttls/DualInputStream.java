package com.calmelio.ctm.net.starttls;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to perform TCP pre-handshake functions and post-handshake
 * functions. If the pre- and post-handshake share network stream, input or
 * output, the streams can be used in dual-state. It is the responsibilities of
 * the caller to make sure the pre and post-handshake don't clobber each other.
 */

public  class DualInputStream extends InputStream
{

	// Two InputStream, one for insecure and one for secure.
	private InputStream input1 = null;
	private InputStream input2 = null;

	// Active input stream
	private InputStream active = null;

	/**
	 * Create new InputStream.
	 * 
	 * @param input
	 */
	DualInputStream(InputStream input)
	{

		if (input == null)
		{
			throw new NullPointerException("InputStream can't be null");
		}

		this.input1 = input;
		this.active = input;
	}

	/**
	 * Bind secondary InputStream.
	 * 
	 * @param input
	 */
	void switchToSecondaryInput(InputStream input)
	{
		this.input2 = input;
		this.active = input;
	}


	public void close() throws IOException
	{
		IOException ex = null;

		try
		{
			if (input1 != null)
				input1.close();
		}
		catch (IOException ioex)
		{
			ex = ioex;
		}

		try
		{
			if (input2 != null)
				input2.close();
		}
		catch (IOException ioex)
		{
			if (ex == null)
				ex = ioex;
		}

		if (ex != null)
			throw ex;
	}

	/**
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported()
	{
		return false;
	}

	/**
	 * @see java.io.InputStream#mark(int)
	 */
	public synchronized void mark(int readlimit)
	{
		throw new UnsupportedOperationException("Mark is not supported");
	}

	/**
	 * @see java.io.InputStream#reset()
	 */
	public synchronized void reset()
	{
		throw new UnsupportedOperationException("Mark is not supported");
	}


	/**
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		return active.available();
	}

	/**
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		return active.read();
	}

	/**
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		return active.read(b, off, len);
	}

	/**
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] b) throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		return active.read(b);
	}

	/**
	 * @see java.io.InputStream#skip(long)
	 */
	public long skip(long n) throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		return active.skip(n);
	}
}
