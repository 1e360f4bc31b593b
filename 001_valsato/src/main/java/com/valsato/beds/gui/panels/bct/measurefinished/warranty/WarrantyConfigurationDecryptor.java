/*
 * Turns an encrypted warranty configuration file into a readable stream. The key decryptor is
 * built once from the local token. Each decryptWarrantyFile call fetches the plain key, makes a
 * new BlacklistCryptor, reads the file as UTF-8, decrypts it and wraps the result in an in-memory
 * stream. Key errors propagate as TokenException; failures while reading or decrypting are logged
 * and yield null.
 */
package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.beds.service.dongleblacklist.impl.BlacklistCryptor;
import com.valsato.beds.service.dongleblacklist.impl.BlacklistKeyDecryptor;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.plugin.unitoken.TokenException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The warranty configuration decryptor.
 */
class WarrantyConfigurationDecryptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WarrantyConfigurationDecryptor.class);

    /**
     * Used both to read the encrypted text and to encode the decrypted text, so the returned bytes
     * are UTF-8.
     */
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private final BlacklistKeyDecryptor warrantyKeyDecryptor;

    public WarrantyConfigurationDecryptor() {
        // The local token is fetched once here; every later call reuses this key decryptor.
        warrantyKeyDecryptor = new BlacklistKeyDecryptor(TokenPluginProxy.getInstance()
                .getToken(TokenPluginProxy.TokenType.LOCAL));
    }

    /**
     * Decrypts the warranty configuration.
     * 
     * @param fileName name of an encrypted warranty configuration in the warranty file directory
     * @return stream of the decrypted configuration, or null if processing fails
     * @throws TokenException when the decryption key could not be obtained
     */
    public InputStream decryptWarrantyFile(final String fileName) throws TokenException {
        // Outside the try block, so a TokenException reaches the caller instead of becoming a null
        // result.
        final String warrantyDecryptionKeyPlain = warrantyKeyDecryptor.getBlacklistEncryptionKey();
        final BlacklistCryptor warrantyFileDecryptor = new BlacklistCryptor(warrantyDecryptionKeyPlain);

        // CHECKSTYLE:SKIP@ IllegalCatch
        try {
            // The directory constant and fileName are joined as plain strings, with no separator
            // added.
            final String encryptedWarrantyFileStr = FileUtils
                    .readFileToString(new File(WarrantyPanelController.WARRANTY_FILE_DIRECTORY + fileName), UTF8_CHARSET);

            LOGGER.debug("Decrypt warranty file via key");
            final String decryptedWarrantyFileStr = warrantyFileDecryptor.decrypt(encryptedWarrantyFileStr);
            LOGGER.debug("Decryption of warranty file worked");

            return new ByteArrayInputStream(decryptedWarrantyFileStr.getBytes(UTF8_CHARSET));
        } catch (Exception ex) {
            LOGGER.error("Failed to process encrypted warranty file '{}'",
                    WarrantyPanelController.WARRANTY_FILE_DIRECTORY + fileName, ex);
        }

        return null;
    }

}
