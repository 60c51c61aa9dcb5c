/*
 * Encrypts and decrypts text with Blowfish. The key is either a hex string handed straight to
 * BlowfishImpl or a password that createKey turns into key bytes. Password methods cap the key at
 * 56 bytes. Storage methods first trim and uppercase the password, then cap it at 16 bytes. Each
 * call builds a fresh BlowfishImpl, so calls share no state, and any failure is rethrown as
 * EncryptionException with the original cause attached.
 */
package com.calmelio.ctm.encryption;

import com.calmelio.ctm.encryption.errors.EncryptionException;

import java.util.Arrays;

/**
 * This class provides method to Encrypt and Decrypt given text and key.
 */
public class BlowfishEncryptor implements IEncryptor {

	@Override
    public String decrypt(String hexkey, String text) throws EncryptionException {
		// Any exception from handling the hex key or from the cipher is wrapped, so callers only
		// need to handle EncryptionException.
		try {
			return new BlowfishImpl(hexkey).decrypt(text);
		} catch (Exception e) {
			throw new EncryptionException("Decryption failed", e);
		}
    }
	
	@Override
	public String encrypt(String hexkey, String text) throws EncryptionException {
	    try {
	        return new BlowfishImpl(hexkey).encrypt(text);
	    }
        catch (Exception e) {
            throw new EncryptionException("Encryption failed", e);
        }
	}

	@Override
    public String decryptWithString(String key, String text) throws EncryptionException {
        try {
            // 448 bits gives a 56-byte limit, and shorter passwords are used at their own length
            // without padding.
            byte[] keyBytes = createKey(key, 448);
            return new BlowfishImpl(keyBytes).decrypt(text);
        }
        catch (Exception e) {
            throw new EncryptionException("Decryption failed", e);
        }
    }
	
	@Override
	public String encryptWithString(String key, String text) throws EncryptionException {
	    try {
            byte[] keyBytes = createKey(key, 448);
            return new BlowfishImpl(keyBytes).encrypt(text);
	    }
        catch (Exception e) {
            throw new EncryptionException("Encryption failed", e);
        }
	}
	
	private byte[] createKey(String string, int maxKeyBits) throws Exception {

	    // The limit counts UTF-8 bytes, not characters. With a 16-byte limit, a password of 20
	    // ASCII letters keeps its first 16, and a multi-byte character at the edge can be split.
	    byte[] key = string.getBytes("UTF-8");

	    int maxKeyLength = maxKeyBits>>3;
	    if (key.length > maxKeyLength) 
	         key = Arrays.copyOf(key, maxKeyLength);
	    
	    return key;
	}

    @Override
    public String decryptFromStorage(String key, String text) throws EncryptionException {
        try {
            // Trimming and uppercasing make " secret " and "SECRET" yield the same key.
            byte[] keyBytes = createKey(key.trim().toUpperCase(), 128); // in storage we store only 128b keys
            return new BlowfishImpl(keyBytes).decrypt(text);
        }
        catch (Exception e) {
            throw new EncryptionException("Decryption failed", e);
        }
    }

    @Override
    public String encryptForStorage(String key, String text) throws EncryptionException {
        try {
            byte[] keyBytes = createKey(key.trim().toUpperCase(), 128); // in storage we store only 128b keys
            return new BlowfishImpl(keyBytes).encrypt(text);
        }
        catch (Exception e) {
            throw new EncryptionException("Encryption failed", e);
        }
    }
    
    @Deprecated
    @Override
    public char[] decryptToCharArray(String hexkey, String text) throws EncryptionException {
        return decrypt(hexkey, text).toCharArray();
    }
    
    @Deprecated
    @Override
    public char[] decryptFromStorageToCharArray(String key, String text) throws EncryptionException {
        return decryptFromStorage(key, text).toCharArray();
    }
}
