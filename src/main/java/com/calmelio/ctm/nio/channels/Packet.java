/*
 * Unit of received data, available as raw bytes or as text in the default or a named charset.
 */
package com.calmelio.ctm.nio.channels;

import java.io.UnsupportedEncodingException;

public interface Packet {
	public byte[] getBytes();

	public String getString();

	public String getString(String charsetName) throws UnsupportedEncodingException;
}
