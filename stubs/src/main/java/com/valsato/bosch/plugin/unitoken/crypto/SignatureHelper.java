package com.valsato.bosch.plugin.unitoken.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in (stubs/) for the token plugin's RSA signature helper: SHA256withRSA over a random salt
 * followed by the data; salt and signature travel as Base64.
 */
public class SignatureHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(SignatureHelper.class);

    /**
     * @return map with the Base64 "Salt" and the Base64 signature "Value"
     */
    public Map<String, String> createRsaSignature(byte[] data, PKCS8EncodedKeySpec pkcs8) {
        Map<String, String> result = new HashMap<>();
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            Signature sign = Signature.getInstance(CryptoConstants.getsInstanceSha256Rsa());
            sign.initSign(KeyFactory.getInstance(CryptoConstants.getkInstanceRsa()).generatePrivate(pkcs8));
            sign.update(salt);
            sign.update(data);
            result.put("Salt", Base64.getEncoder().encodeToString(salt));
            result.put("Value", Base64.getEncoder().encodeToString(sign.sign()));
        } catch (GeneralSecurityException ex) {
            LOGGER.error("RSA signature creation failed", ex);
        }
        return result;
    }

    public boolean checkRsaSignature(byte[] data, String salt, String value, X509EncodedKeySpec x509) {
        if (data == null || salt == null || value == null) {
            return false;
        }
        try {
            Signature sign = Signature.getInstance(CryptoConstants.getsInstanceSha256Rsa());
            sign.initVerify(KeyFactory.getInstance(CryptoConstants.getkInstanceRsa()).generatePublic(x509));
            sign.update(Base64.getMimeDecoder().decode(salt));
            sign.update(data);
            return sign.verify(Base64.getMimeDecoder().decode(value));
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            LOGGER.error("RSA signature check error", ex);
            return false;
        }
    }
}
