package com.valsato.bosch.plugin.unitoken.crypto;

import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in (stubs/) for the token plugin's decryption helper: JDK AES with the stand-in's own key.
 */
public final class CryptoHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CryptoHelper.class);

    private CryptoHelper() {
    }

    /**
     * Decrypts data with a key and a hex IV; with a CRC32 (hex) given, the plain data must match it.
     *
     * @return the plain data, or null when decryption or the CRC32 check fails
     */
    public static byte[] decrypt(byte[] data, String keyIv, String crc32, byte[] key, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(HexFormat.of().parseHex(keyIv.trim())));
            byte[] plain = cipher.doFinal(data);
            if (StringUtils.isNotBlank(crc32)) {
                CRC32 crc = new CRC32();
                crc.update(plain);
                if (crc.getValue() != Long.parseLong(crc32.trim(), 16)) {
                    LOGGER.error("CRC32 of decrypted data does not match");
                    return null;
                }
            }
            return plain;
        } catch (GeneralSecurityException | RuntimeException ex) {
            LOGGER.error("Decryption failed", ex);
            return null;
        }
    }
}
