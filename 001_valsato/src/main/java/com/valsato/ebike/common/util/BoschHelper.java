package com.valsato.ebike.common.util;

import com.valsato.ebike.common.configuration.BikeType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Byte, hex and text conversions used by the flash container and flash procedures.
 */
public final class BoschHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(BoschHelper.class);

    private BoschHelper() {
    }

    /**
     * Hex text such as "0A1B" (an odd length gets a leading zero) to bytes.
     */
    public static byte[] hexStringToByteArray(final String hex) {
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        final byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * Big-endian, unsigned: {0x01, 0x00} gives 256.
     */
    public static int byteArrayToInteger(final byte[] bytes) {
        int value = 0;
        for (final byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Big-endian: two bytes while the value fits into 16 bits, otherwise four.
     */
    public static byte[] integerToByteArray(final int value) {
        if ((value & 0xFFFF0000) == 0) {
            return new byte[] {(byte) (value >> 8), (byte) value};
        }
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] concatByteArrays(final byte[] first, final byte[] second) {
        final byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Hex text, with or without "0x" prefix and blanks, to int: "0x1A" gives 26.
     */
    public static int hex2int(final String hex) {
        String s = hex.replace(" ", "");
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        return Integer.parseInt(s, 16);
    }

    /**
     * @return the file's bytes, or null when it cannot be read
     */
    public static byte[] readBinaryData(final String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Cannot read binary data from {}", path, ex);
            return null;
        }
    }

    /**
     * The bike type attribute of a container as shown to the user; unknown values stay as they are.
     */
    public static String customizeBikeType(final String bikeTypeXmlAttribute) {
        final BikeType bikeType = BikeType.getValueByXmlAttribute(bikeTypeXmlAttribute);
        if (bikeType == null || bikeType == BikeType.UNDEFINED) {
            return bikeTypeXmlAttribute;
        }
        return bikeType.getDisplayName();
    }

    /**
     * The customer part number is read as hex text of ASCII characters: decoded and trimmed it is
     * the application parameter id.
     */
    public static String customizePartNumberCustomer(final String partNumberHex) {
        final byte[] bytes = hexStringToByteArray(partNumberHex.trim());
        return new String(bytes, StandardCharsets.US_ASCII).replace("\0", "").trim();
    }

    /**
     * Reverse of {@link #customizePartNumberCustomer(String)}: the application parameter id as hex
     * text of its ASCII characters, e.g. "12" gives "3132".
     */
    public static String customizePartNumberCustomerWrite(final String applicationParameterId) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : applicationParameterId.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
