package com.valsato.beds.service.dongleblacklist.impl;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Decrypts the blacklist (and warranty) file contents with the file encryption key, using jasypt's
 * password based string encryption (base64 text in, plain text out).
 */
public class BlacklistCryptor {

    private final StandardPBEStringEncryptor encryptor;

    public BlacklistCryptor(String key) {
        encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(key);
    }

    /**
     * @param encryptedData the encrypted file contents
     * @return the plain file contents
     * @throws org.jasypt.exceptions.EncryptionOperationNotPossibleException if the data can not be
     *         decrypted with the key
     */
    public String decrypt(String encryptedData) {
        return encryptor.decrypt(encryptedData);
    }
}
