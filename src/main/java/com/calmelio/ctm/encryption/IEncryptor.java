/*
 * Declares the encryption contract as three encrypt/decrypt pairs (hex-key, password-based and
 * storage), plus deprecated variants that return decrypted text as a char array. Each method
 * signals failure through EncryptionException.
 */
package com.calmelio.ctm.encryption;

import com.calmelio.ctm.encryption.errors.EncryptionException;

public interface IEncryptor {
    
    String encrypt(String hexkey, String text) throws EncryptionException;
    
    String decrypt(String hexKey, String text) throws EncryptionException;
    
    @Deprecated
    char[] decryptToCharArray(String hexKey, String text) throws EncryptionException;
    
    String encryptWithString(String password, String text) throws EncryptionException;

    String decryptWithString(String password, String cipher) throws EncryptionException;
    
    // Storage encryption methods
    String encryptForStorage(String password, String text) throws EncryptionException;
    
    /**
     * Decryption only matches when given the password used with encryptForStorage, and
     * BlowfishEncryptor ignores its case and surrounding whitespace.
     */
    String decryptFromStorage(String password, String cipher) throws EncryptionException;
    
    @Deprecated
    char[] decryptFromStorageToCharArray(String password, String cipher) throws EncryptionException;
    
}
