package com.calmelio.ctm.nio.channels;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 
 * This class extends BytePacket and overrides only string accessors.
 * This is done to prevent clients from getting
 * some "meaningful" string when it is actually passed as binary array.
 * It is subclass to inherit original implementation from BytePacket
 * 
 */
public class ByteOnlyPacket extends BytePacket 
{
	/**
	 * Creates new byte packet using specified NIO ByteBuffer as data holder.
	 *
	 */
	public ByteOnlyPacket(ByteBuffer data)
	{
		// All constructors delegate, so the copying rules are those of BytePacket.
		super(data);
	}

	/**
	 * Creates new byte packet using specified NIO ByteBuffer as data holder.
	 * 
	 * @param data
	 *            ByteBuffer containing packet data
	 * @param startPosition
	 *            starting position for byte sequence
	 * @param limitPosition
	 *            limit position for byte sequence
	 */
	public ByteOnlyPacket(ByteBuffer data, int startPosition, int limitPosition) 
	{
		super(data, startPosition, limitPosition);
	}

	/**
	 * Creates new byte packet using specified array of bytes as data holder.
	 *
	 */
	public ByteOnlyPacket(byte[] data)
	{
		super(data);
	}

	/**
	 * Creates new byte packet using specified array of bytes as data holder.
	 * 
	 * @param data
	 *            array containing packet data
	 * @param startPosition
	 *            starting position for byte sequence
	 * @param limitPosition
	 *            limit position for byte sequence
	 */
	public ByteOnlyPacket(byte[] data, int startPosition, int limitPosition) 
	{
		super(data, startPosition, limitPosition);
	}

	/**
	 * Only the length is exposed, never the content. For example, 5 bytes give "byte[5] {...}".
	 */
	public String getString() 
	{
		return "byte["+getBytes().length+"] {...}";
	}

	public String getString(String encoding) throws UnsupportedEncodingException
	{
		// The placeholder text is encoded with the platform default charset and decoded with the
		// given encoding. The payload is never read.
		return new String(getString().getBytes(), encoding);
	}
}
