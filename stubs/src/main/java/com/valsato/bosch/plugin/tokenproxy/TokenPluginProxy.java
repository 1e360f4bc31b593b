package com.valsato.bosch.plugin.tokenproxy;

import com.valsato.bosch.plugin.unitoken.StandInKeys;
import com.valsato.dart2.framework.plugins.interfaces.TokenDartPlugin;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in (stubs/) for the dongle token proxy: one simulated local dongle. Its user level comes from the
 * system property {@code standin.dongle.userlevel} or the environment variable
 * {@code STANDIN_DONGLE_USERLEVEL} (default IBD), its 9-digit id from {@code standin.dongle.id} /
 * {@code STANDIN_DONGLE_ID}. "aes" decryption uses the stand-in's own made-up slot keys
 * ({@link StandInKeys#slotKey(int)}), which the simulated ECUs share.
 */
public final class TokenPluginProxy {

    private static final Logger LOGGER = LoggerFactory.getLogger(TokenPluginProxy.class);
    private static final TokenPluginProxy INSTANCE = new TokenPluginProxy();

    /** Where the token sits. */
    public enum TokenType {
        LOCAL
    }

    private final LocalToken token = new LocalToken();

    private TokenPluginProxy() {
    }

    public static TokenPluginProxy getInstance() {
        return INSTANCE;
    }

    public TokenDartPlugin getToken(TokenType type) {
        return token;
    }

    public boolean isDongleAvailable() {
        return token.isDongleAvailable();
    }

    public String getId() {
        return token.getId();
    }

    /** Properties of the dongle: "User level" (never null) and "ID". */
    public Map<String, Object> getTokenProperties() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("User level", userLevel());
        properties.put("ID", getId());
        return properties;
    }

    /** Access level of the user level: 1 for IBD, 2 for OEM, 0 otherwise. */
    public int getAccessLevel() {
        switch (userLevel()) {
            case "IBD":
                return 1;
            case "OEM":
                return 2;
            default:
                return 0;
        }
    }

    public Object decrypt(String algorithm, byte[] data, Map<String, Object> options) {
        return token.decrypt(algorithm, data, options);
    }

    private static String userLevel() {
        return setting("standin.dongle.userlevel", "IBD");
    }

    private static String setting(String property, String defaultValue) {
        String value = System.getProperty(property, System.getenv(property.toUpperCase().replace('.', '_')));
        return StringUtils.isBlank(value) ? defaultValue : value.trim();
    }

    /** The simulated dongle. */
    private static final class LocalToken implements TokenDartPlugin {
        private volatile boolean initialized;

        @Override
        public void initialize() {
            initialized = true;
        }

        @Override
        public void uninitialize() {
            initialized = false;
        }

        @Override
        public boolean isDongleAvailable() {
            return initialized;
        }

        @Override
        public String getId() {
            return setting("standin.dongle.id", "123456789");
        }

        @Override
        public Object decrypt(String algorithm, byte[] data, Map<String, Object> options) {
            Object slot = options == null ? null : options.get("key slot");
            if (!"aes".equalsIgnoreCase(algorithm) || !(slot instanceof Integer) || data == null || data.length % 16 != 0) {
                LOGGER.warn("Token cannot decrypt with '{}' and {}", algorithm, options);
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StandInKeys.slotKey((Integer) slot), "AES"));
                return cipher.doFinal(data);
            } catch (GeneralSecurityException ex) {
                LOGGER.error("Token decryption failed", ex);
                return null;
            }
        }
    }
}
