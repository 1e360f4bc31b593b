/*
 * Verifies RSA signatures on flash content, given either as a byte array or as a file path, and
 * reports the outcome as a list of strings rather than an exception. Both checkSignature overloads
 * accept only the signature id UNIFORM_UPDATE_SERVER and verify against the key spec from
 * CryptoInfo.getX509(). Each returns an empty list on success, or "NEGATIVE" followed by
 * SIGNATURE_WRONG or SIGNATURE_ID_INVALID on failure. Byte arrays are verified by the unitoken
 * helper. Files are streamed here through the JDK Signature API, with the salt fed in before the
 * file bytes.
 */
package com.valsato.beds.service.flashcontainer.utils;

import com.valsato.bosch.plugin.unitoken.crypto.CryptoConstants;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(SignatureHelper.class);

    /**
     * Written with its full package name because this class has the same simple name. The
     * byte-array check is handed to it.
     */
    private final com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper unitokenSigHelper = new com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper();

    /** Error text in case signature Id is not supported. */
    private static final String ERROR_INVALID_SIGNATURE_ID = "Invalid Signature Id for flash data";
    /** Error text in case signature is corrupt and cannot be verified. */
    private static final String ERROR_SIGNATURE_CORRUPT = "Signature corrupt for flash data";
    /** Supported signature Id */
    private static final String UNIFORM_UPDATE_SERVER = "UniformUpdateServer";
    /** Constant string for data corrupt error */
    private static final String SIGNATURE_WRONG = "SIGNATURE WRONG";
    /** Constant string for invalid signature ID error */
    private static final String SIGNATURE_ID_INVALID = "INVALID SIGNATURE ID";

    /**
     * Check signature of byte content [application or bootloader data]
     * 
     * @param flashData
     *            Byte array for which signature needs to be verified.
     * @param signatureId
     *            The id which decides the certificate to be used to the particular data
     * @param signatureSalt
     *            Signature Salt value for the signature verification
     * @param signatureValue
     *            Signature of the data to be validated.
     * @return empty list in case signature was ok, list with string "signature wrong" in case of wrong signature,
     *         string "invalid signature id" for unknown id.
     */
    public List<String> checkSignature(byte[] flashData, String signatureId, String signatureSalt,
            String signatureValue) {

        // A fresh list is made per call, and an empty result means the data was accepted.
        List<String> info = new ArrayList<>();

        // StringUtils.equals is null-safe, so a null id does not match and falls through to the
        // blank check below.
        if (StringUtils.equals(signatureId, UNIFORM_UPDATE_SERVER)) {
            // A blank salt or signature value fails without any crypto work. Null or empty data
            // skips the RSA check, so with a non-blank salt and value it counts as accepted.
            if (StringUtils.isBlank(signatureSalt)
                    || StringUtils.isBlank(signatureValue)
                    || (isArrayInitialized(flashData)
                            && !checkRsaSignature(flashData, signatureSalt, signatureValue, CryptoInfo.getX509()))) {
                // The status marker comes first and the reason second. The byte and file variants
                // build identical lists.
                info.add("NEGATIVE");
                info.add(SIGNATURE_WRONG);
                LOGGER.error(ERROR_SIGNATURE_CORRUPT);
            }
        } else if (!StringUtils.isBlank(signatureId)) {
            // Only a non-blank unknown id fails. A null or blank id returns the empty list without
            // any check at all.
            info.add("NEGATIVE");
            info.add(SIGNATURE_ID_INVALID);
            LOGGER.error(ERROR_INVALID_SIGNATURE_ID);
        }

        return info;
    }

    /**
     * pre-check for initialised byte array.
     */
    private boolean isArrayInitialized(byte[] data) {
        return data != null && data.length > 0;
    }

    /**
     * Check signature.
     * 
     * @param byteContent
     *            Byte array for which signature needs to be verified.
     * @param saltString
     *            Signature Salt value for the signature verification
     * @param signatureValue
     *            Signature of the data to be validated.
     * @param x509
     *            Certificate
     * @return true in case signature is ok, false otherwise.
     * 
     */
    private boolean checkRsaSignature(byte[] byteContent, String saltString, String signatureValue,
            X509EncodedKeySpec x509) {

        return unitokenSigHelper.checkRsaSignature(byteContent, saltString, signatureValue, x509);
    }

    /**
     * Check signature.
     * 
     * @param file
     *            path file for which signature needs to be verified.
     * @param signatureId
     *            The id which decides the certificate to be used to the particular data
     * @param signatureSalt
     *            Signature Salt value for the signature verification
     * @param signatureValue
     *            Signature of the data to be validated.
     * @return empty list in case signature was ok, list with string "signature wrong" in case of wrong signature,
     *         string "invalid signature id" for unknown id.
     */
    public List<String> checkSignature(String file, String signatureId, String signatureSalt, String signatureValue) {

        List<String> info = new ArrayList<>();

        // Unlike the byte variant, a blank salt or signature value is not rejected here. It is
        // passed on to checkRsaSignature, and a failure there becomes SIGNATURE_WRONG.
        if (UNIFORM_UPDATE_SERVER.equals(signatureId)) {
            if (!checkRsaSignature(file, signatureSalt, signatureValue, CryptoInfo.getX509())) {
                info.add("NEGATIVE");
                info.add(SIGNATURE_WRONG);
                LOGGER.error(ERROR_SIGNATURE_CORRUPT);
            }
        } else if (!StringUtils.isBlank(signatureId)) {
            // Same rule as the byte variant: a blank id yields an empty list.
            info.add("NEGATIVE");
            info.add(SIGNATURE_ID_INVALID);
            LOGGER.error(ERROR_INVALID_SIGNATURE_ID);
        }

        return info;
    }

    /**
     * Check signature.
     * 
     * @param file
     *            path file for which signature needs to be verified.
     * @param saltString
     *            Signature Salt value for the signature verification
     * @param signatureValue
     *            Signature of the data to be validated.
     * @param x509
     *            Certificate
     * @return true in case signature is ok, false otherwise.
     */
    private boolean checkRsaSignature(String file, String saltString, String signatureValue, X509EncodedKeySpec x509) {

        // Every listed checked exception, including a missing or unreadable file, is logged and
        // turned into false. The caller then reports a wrong signature rather than an error.
        try {

            // Get keyfactory for algorithm RSA
            KeyFactory kf = KeyFactory.getInstance(CryptoConstants.getkInstanceRsa());
            // Generate public key with provided certificate
            PublicKey key = kf.generatePublic(x509);
            // Decode salt base64 string to binary salt
            byte[] salt = DatatypeConverter.parseBase64Binary(saltString);
            // Get signature instance for algorithm SHA256withRSA
            Signature sign = Signature.getInstance(CryptoConstants.getsInstanceSha256Rsa());
            // Initialize signature with generated key
            sign.initVerify(key);
            // Update signature with salt value.
            sign.update(salt);

            // The salt was fed to the signature first, so the verified message is the salt bytes
            // followed by the file content. Reordering these steps makes every existing signature
            // fail. The file is read in 1024-byte chunks, so it never has to fit in memory.
            byte[] buf = new byte[1024];
            int cnt;

            // Update signature with input bytes for message
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(new File(file)))) {
                // read returns the number of bytes actually filled, which can be under 1024 on the
                // last chunk, so only cnt bytes are passed on.
                while ((cnt = inputStream.read(buf)) != -1) {
                    sign.update(buf, 0, cnt);
                }
            }

            // verify signature and return result
            return sign.verify(DatatypeConverter.parseBase64Binary(signatureValue));

        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | IOException
                | InvalidKeySpecException e) {
            LOGGER.error("RSA signature check error", e);
            return false;
        }
    }
}
