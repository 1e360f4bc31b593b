package com.valsato.bosch.plugin.unitoken.crypto;

import com.valsato.bosch.plugin.unitoken.StandInKeys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (stubs/) for the token plugin's key and signing-text provider: the stand-in's own keys
 * ({@link StandInKeys}) and the text a container signature covers.
 */
public final class CryptoInfo {

    private CryptoInfo() {
    }

    /**
     * The bytes a container signature covers: the XML text (UTF-8) without the signature-salt and
     * signature-value attributes of its root element, so a signed document checks against itself.
     */
    public static byte[] getCheckString(String xml) {
        int start = xml.indexOf('<', xml.startsWith("<?") ? xml.indexOf("?>") : 0);
        int end = xml.indexOf('>', start);
        if (start < 0 || end < 0) {
            return xml.getBytes(StandardCharsets.UTF_8);
        }
        String root = xml.substring(start, end).replaceAll("\\s+signature-(salt|value)=\"[^\"]*\"", "");
        return (xml.substring(0, start) + root + xml.substring(end)).getBytes(StandardCharsets.UTF_8);
    }

    public static PKCS8EncodedKeySpec getPkcs8() {
        return new PKCS8EncodedKeySpec(StandInKeys.rsaPrivate());
    }

    public static X509EncodedKeySpec getX509() {
        return new X509EncodedKeySpec(StandInKeys.rsaPublic());
    }

    /** AES key of encrypted container data. */
    public static byte[] getSkey() {
        return StandInKeys.containerKey();
    }

    /**
     * Decrypts a file of an unpacked container into a file beside it.
     *
     * @return the path of the decrypted file
     */
    public static String decryptFile(String folder, String fileName, String keyIv, byte[] key, String transformation)
            throws IOException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
        File in = new File(folder, fileName.trim());
        File out = new File(folder, fileName.trim() + ".decrypted");
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(HexFormat.of().parseHex(keyIv.trim())));
        try {
            Files.write(out.toPath(), cipher.doFinal(Files.readAllBytes(in.toPath())));
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            throw new IOException("Decryption of " + in + " failed", ex);
        }
        return out.getPath();
    }
}
