package com.valsato.bosch.plugin.unitoken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;

/**
 * Stand-in (stubs/) for the key store of the dongle token: the made-up keys of the stand-ins, read from the
 * resource {@code standin-keys.properties}. The RSA pair signs and checks containers (shared with the
 * update-server stand-in), the AES container key decrypts container data, and the slot keys are what the
 * simulated token and the simulated ECUs share for security access. No real key is held here.
 */
public final class StandInKeys {

    private static final Properties KEYS = new Properties();

    static {
        try (InputStream in = StandInKeys.class.getClassLoader().getResourceAsStream("standin-keys.properties")) {
            KEYS.load(in);
        } catch (IOException | NullPointerException ex) {
            throw new IllegalStateException("standin-keys.properties missing", ex);
        }
    }

    private StandInKeys() {
    }

    /** PKCS#8 encoded private RSA key. */
    public static byte[] rsaPrivate() {
        return Base64.getDecoder().decode(KEYS.getProperty("rsa.private"));
    }

    /** X.509 encoded public RSA key. */
    public static byte[] rsaPublic() {
        return Base64.getDecoder().decode(KEYS.getProperty("rsa.public"));
    }

    /** AES-128 key of encrypted container data. */
    public static byte[] containerKey() {
        return HexFormat.of().parseHex(KEYS.getProperty("aes.container"));
    }

    /** AES-128 key of a token key slot: the first 16 bytes of SHA-256(slot secret, slot number). */
    public static byte[] slotKey(int slot) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(HexFormat.of().parseHex(KEYS.getProperty("aes.slotsecret")));
            sha.update(ByteBuffer.allocate(4).putInt(slot).array());
            return Arrays.copyOf(sha.digest(), 16);
        } catch (NoSuchAlgorithmException ex) {
            throw new UncheckedIOException(new IOException(ex));
        }
    }
}
