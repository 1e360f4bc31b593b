package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.bosch.plugin.unitoken.TokenException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the warranty conditions from the encrypted warranty configuration. Decrypted, it is a
 * property file: keys starting with "warranty-parameter." hold the thresholds of the warranty
 * evaluation, keys starting with "warranty-text." the texts of the warranty info window.
 */
public class WarrantyConfigurationParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(WarrantyConfigurationParser.class);

    private static final String PARAMETER_PREFIX = "warranty-parameter.";
    private static final String TEXT_PREFIX = "warranty-text.";

    private final WarrantyConfigurationDecryptor decryptor = new WarrantyConfigurationDecryptor();

    /**
     * Null until a configuration was read; a later failed read keeps the last conditions read.
     */
    private volatile Map<String, String> warrantyParameters;
    private volatile Map<String, String> warrantyTexts;

    /**
     * Reads the local warranty file.
     *
     * @return true if it holds warranty parameters
     * @throws TokenException when the decryption key could not be obtained
     */
    public boolean initWarrantyConditions() throws TokenException {
        return readWarrantyConditions(decryptor.decryptWarrantyFile(WarrantyPanelController.ENCRYPTED_WARRANTY_FILE_NAME));
    }

    /**
     * Reads the warranty file just downloaded from the update server.
     *
     * @return true if it holds warranty parameters
     * @throws TokenException when the decryption key could not be obtained
     */
    public boolean updateWarrantyConditions() throws TokenException {
        return readWarrantyConditions(decryptor.decryptWarrantyFile(
                WarrantyPanelController.DOWNLOADED_ENCRYPTED_WARRANTY_FILE_PREFIX + WarrantyPanelController.ENCRYPTED_WARRANTY_FILE_NAME));
    }

    /**
     * @param decrypted the decrypted configuration, null when decryption failed
     * @return true if it holds warranty parameters; only then the conditions are taken over
     */
    boolean readWarrantyConditions(InputStream decrypted) {
        if (decrypted == null) {
            return false;
        }
        Properties properties = new Properties();
        try (InputStream in = decrypted) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException ex) {
            LOGGER.warn("Reading decrypted warranty configuration failed", ex);
            return false;
        }
        Map<String, String> parameters = new HashMap<>();
        Map<String, String> texts = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(PARAMETER_PREFIX)) {
                parameters.put(key, properties.getProperty(key).trim());
            } else if (key.startsWith(TEXT_PREFIX)) {
                texts.put(key, properties.getProperty(key));
            }
        }
        if (parameters.isEmpty()) {
            LOGGER.warn("Warranty configuration holds no warranty parameters");
            return false;
        }
        LOGGER.debug("Read {} warranty parameters and {} warranty texts", parameters.size(), texts.size());
        warrantyParameters = parameters;
        warrantyTexts = texts;
        return true;
    }

    public Map<String, String> getWarrantyParameters() {
        return warrantyParameters;
    }

    public Map<String, String> getWarrantyTexts() {
        return warrantyTexts;
    }
}
