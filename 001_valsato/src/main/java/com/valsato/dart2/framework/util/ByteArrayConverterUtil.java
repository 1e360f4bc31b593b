package com.valsato.dart2.framework.util;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between PDU bytes and their text forms. Hex text is upper case without separators,
 * e.g. {0x7E, 0x00} gives "7E00"; a leading "0x" and blanks are ignored when parsing.
 */
public final class ByteArrayConverterUtil {

    private ByteArrayConverterUtil() {
    }

    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * @param hex hex text, e.g. "0x0A1B" or "0A 1B"; an odd digit count gets a leading 0
     * @return the bytes
     * @throws NumberFormatException if the text holds a non-hex character
     */
    public static byte[] hexStringToByteArray(String hex) {
        String digits = hex.trim().replaceFirst("^0[xX]", "").replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * Reads the bytes as one unsigned big-endian number, e.g. {0x01, 0x02} gives 258.
     */
    public static int byteArrayToInteger(byte[] bytes) {
        int result = 0;
        for (byte b : bytes) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * Writes the value big-endian into the given number of bytes, e.g. (258, 2) gives {0x01, 0x02}.
     */
    public static byte[] integerToByteArray(int value, int length) {
        byte[] result = new byte[length];
        for (int i = length - 1, v = value; i >= 0; i--, v >>>= 8) {
            result[i] = (byte) v;
        }
        return result;
    }

    /**
     * Each byte as one character (ISO-8859-1); zero bytes stay in the text.
     */
    public static String byteArrayToASCII(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
