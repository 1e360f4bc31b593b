package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.bosch.plugin.unitoken.TokenException;
import com.valsato.dart2.framework.plugins.interfaces.TokenDartPlugin;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for decrypting the encrypted (with EBo warranty key) warranty-(blacklist-) file encryption key.
 */
public class BlacklistKeyDecryptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(BlacklistKeyDecryptor.class);

    /**
     * Token key slot, passed under "key slot" when decrypting the list key.
     */
    private static final int KEYSLOT_BLACKLIST_KEY_ENCRYPTION = 25;

    // EBo warranty-(blacklist-) file encryption key, encrypted; placeholder value
    private static final byte[] BLACKLIST_KEY_ENCRYPTED = new byte[16];

    /**
     * Static lock and cache, so all instances share one decrypted key and the token is asked only
     * until one call succeeds. Failures are not cached; every later call retries the token.
     */
    private static final Object KEY = new Object();
    private static String PLAINKEY;

    private final TokenDartPlugin localToken;
    private final Map<String, Object> propertiesMap;

    public BlacklistKeyDecryptor(TokenDartPlugin localToken) {
        this.localToken = localToken;

        // Key Slot
        propertiesMap = new HashMap<>();
        propertiesMap.put("key slot", KEYSLOT_BLACKLIST_KEY_ENCRYPTION);
    }

    /**
     * Returns the decrypted EBo warranty-(blacklist-) file encryption key.
     *
     * @return decrypted EBo warranty-(blacklist-) file encryption key.
     * @throws TokenException if the token could not decrypt the key
     */
    public String getBlacklistEncryptionKey() throws TokenException {
        synchronized (KEY) {
            if (PLAINKEY != null) {
                return PLAINKEY;
            }

            LOGGER.debug("Start decrypting of warranty- / blacklist file encryption key");
            byte[] decryptedKey = (byte[]) localToken.decrypt("aes", BLACKLIST_KEY_ENCRYPTED, propertiesMap);
            if (decryptedKey == null) {
                LOGGER.warn("Decryption of warranty- / blacklist file encryption key failed");
                throw new TokenException("Failed to decrypt warranty- / blacklist file key");
            } else {
                LOGGER.debug("Decryption of warranty- / blacklist file encryption key is done");
                // Uses the platform default charset, so the same bytes give the same key only
                // where that default matches.
                PLAINKEY = new String(decryptedKey);
                return PLAINKEY;
            }
        }
    }
}
