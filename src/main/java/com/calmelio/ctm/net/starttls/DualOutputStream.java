package com.calmelio.ctm.net.starttls;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is used to perform TCP pre-handshake functions and post-handshake
 * functions. If the pre- and post-handshake share network stream, input or
 * output, the streams can be used in dual-state. It is the responsibilities of
 * the caller to make sure the pre and post-handshake don't clobber each other.
 */

public  class DualOutputStream  extends OutputStream
{

	// Two OutputStreams, one for insecure and one for secure.
	private OutputStream output1 = null;
	private OutputStream output2 = null;

	// Active output stream
	private OutputStream active = null;

	/**
	 * Create new OutputStream.
	 * 
	 * @param output
	 */
	DualOutputStream(OutputStream output)
	{

		if (output == null)
		{
			throw new NullPointerException("OutputStream can't be null");
		}

		this.output1 = output;
		this.active = output;
	}

	/**
	 * Bind secondary OutputStream.
	 * 
	 * @param output
	 */
	void switchToSecondaryOutput(OutputStream output)
	{
		this.output2 = output;
		this.active = output;
	}


	/**
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException
	{
		IOException ex = null;

		try
		{
			if (output1 != null)
				output1.close();
		}
		catch (IOException ioex)
		{
			ex = ioex;
		}

		try
		{
			if (output2 != null)
				output2.close();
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
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		active.flush();
	}

	/**
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		active.write(b, off, len);
	}

	/**
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		active.write(b);
	}

	/**
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int c)throws IOException
	{
		if (active == null)
			throw new IllegalStateException("No input setup");

		active.write(c);
	}
}
