/*
 * Holds text that is either decoded from a byte buffer's backing array or given directly, and
 * turns it back into bytes with the charset it was built with. When no charset was given, the
 * platform default is used.
 */
package com.calmelio.ctm.nio.channels;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StringPacket implements Packet {
	private String data;
	private String encoding;

	public StringPacket(final ByteBuffer	data) {
		// Decodes the bytes from the buffer's position up to its limit, and the range indexes the
		// backing array directly.
		this(data, data.position(),	data.limit());
	}

	public StringPacket(final ByteBuffer data, final int start, final int end) {
		// No charset is stored here, so getBytes will encode with the platform default.
		this.data = new String(data.array(), start, end-start);
	}

	public StringPacket(final ByteBuffer data, final String encoding) throws UnsupportedEncodingException {
		this(data, data.position(),	data.limit(), encoding);
	}

	public StringPacket(final ByteBuffer data, final int start, final int end, final String encoding) throws UnsupportedEncodingException {
		this.data = new String(data.array(), start, end-start, encoding);
		this.encoding	= encoding;
	}

	public StringPacket(final String data, final String encoding) {
		this.data		= data;
		this.encoding	= encoding;
	}

	public byte[] getBytes() {
		if (null != data) {
			if (null != encoding) {
				try {
					return data.getBytes(encoding);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Unexpected runtime error", e);
				}
			}

			return data.getBytes();
		}

		// Null text gives null bytes rather than an empty array.
		return null;
	}

	public String getString() {
		return data;
	}

	public String getString(final String encoding) throws UnsupportedEncodingException {
		// A matching charset name returns the text unchanged. Otherwise the text is encoded with
		// the stored or default charset and then decoded with the requested one.
		if ((null != this.encoding) && this.encoding.equals(encoding)) {
			return data;
		}

		return new String(getBytes(), encoding);
	}
}
