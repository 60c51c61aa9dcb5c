package com.calmelio.ctm.encryption;

import com.calmelio.ctm.encryption.bf.BlowfishLite;

/**
 * Blowfish in ECB mode over the cipher of {@link BlowfishLite}: UTF-8 text padded with 0xFF to
 * whole blocks, cipher text as upper-case hex. The key is given as hex or as raw bytes (at most
 * 56 bytes).
 */
@SuppressWarnings("deprecation")
class BlowfishImpl {

	private static final int	MAXKEYLENGTH	= 56;

	private final String		m_HexKey;

	BlowfishImpl(String hexKey) {
		if (null == hexKey || 0 == hexKey.length() || 0 != hexKey.length() % 2 || hexKey.length() > 2 * MAXKEYLENGTH
				|| !hexKey.matches("[0-9A-Fa-f]+")) {
			throw new IllegalArgumentException("Invalid Blowfish key");
		}
		m_HexKey = hexKey.toUpperCase();
	}

	BlowfishImpl(byte[] key) {
		if (null == key || 0 == key.length || key.length > MAXKEYLENGTH) {
			throw new IllegalArgumentException("Invalid Blowfish key");
		}
		StringBuilder sb = new StringBuilder(2 * key.length);
		for (byte b : key) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		m_HexKey = sb.toString();
	}

	String encrypt(String text) throws Exception {
		if (null == text || 0 == text.length()) {
			return text;
		}
		String result = new BlowfishLite().encode(text, m_HexKey);
		if (null == result) {
			throw new Exception("Encryption failed");
		}
		return result;
	}

	String decrypt(String text) throws Exception {
		if (null == text || 0 == text.length()) {
			return text;
		}
		if (0 != text.length() % (2 * BlowfishLite.BLOCKSIZE) || !text.matches("[0-9A-Fa-f]+")) {
			throw new IllegalArgumentException("Invalid cipher text");
		}
		return new BlowfishLite().decode(text.toUpperCase(), m_HexKey);
	}
}
