package com.valsato.bosch.plugin.unitoken.crypto;

/**
 * Stand-in (stubs/) for the token plugin's algorithm names, as the JDK names them.
 */
public final class CryptoConstants {

    private CryptoConstants() {
    }

    /** Cipher of encrypted container data (key and IV). */
    public static String getcInstance5() {
        return "AES/CBC/PKCS5Padding";
    }

    public static String getkInstanceRsa() {
        return "RSA";
    }

    public static String getsInstanceSha256Rsa() {
        return "SHA256withRSA";
    }
}
