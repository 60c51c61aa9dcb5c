package com.calmelio.ctm.nio.channels;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class BytePacket implements Packet 
{
	/**
	 * This packet's own copy, except when built from a whole byte[], which is kept as given.
	 */
	private byte[] data;

	/**
	 * Creates new byte packet using specified NIO ByteBuffer as data holder.
	 *
	 */
	public BytePacket(ByteBuffer data)
	{
		// Takes the bytes between position and limit and leaves the buffer's position unchanged.
		this(data, data.position(), data.limit());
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
	public BytePacket(ByteBuffer data, int startPosition, int limitPosition) 
	{
		int size = limitPosition - startPosition;
		this.data = new byte[size];
		// Requires an accessible backing array. The positions index that array directly, so 10 and
		// 25 copy 15 bytes.
		System.arraycopy(data.array(), startPosition, this.data, 0, size);
	}

	/**
	 * Creates new byte packet using specified array of bytes as data holder.
	 *
	 */
	public BytePacket(byte[] data)
	{
		// Stored without copying, so later changes by the caller show in this packet.
		this.data = data;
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
	public BytePacket(byte[] data, int startPosition, int limitPosition) 
	{
		int size = limitPosition - startPosition;
		this.data = new byte[size];
		System.arraycopy(data, startPosition, this.data, 0, size);
	}

	@Override
	public byte[] getBytes() 
	{
		return this.data;
	}

	@Override
	public String getString() 
	{
		// Decodes with the platform default charset.
		return new String(data);
	}

	@Override
	public String getString(String encoding) throws UnsupportedEncodingException 
	{
		return new String(data, encoding);
	}
}
