package com.valsato.ebike.common.util;

import com.valsato.ebike.common.configuration.ComplexResponse;

import java.nio.charset.StandardCharsets;

/**
 * Serial numbers of the components as shown to the user. The ECUs deliver them with padding
 * (NUL, 0xFF, blanks); these are removed. Negative responses pass through unchanged.
 */
public final class SerialNumberHelper {

    private SerialNumberHelper() {
    }

    /**
     * The classic battery pack's 24-digit serial number (factory, tester, daily counter, DDMMYY,
     * hhmmss) in its five groups: "000112340005070519083000" gives "0001 1234 0005 070519 083000".
     */
    public static String getSerialnumberBaPaClassic(final String serialNumber) {
        final String cleaned = clean(serialNumber);
        if (cleaned != null && cleaned.length() == 24 && cleaned.chars().allMatch(Character::isDigit)) {
            return String.join(" ", cleaned.substring(0, 4), cleaned.substring(4, 8), cleaned.substring(8, 12),
                    cleaned.substring(12, 18), cleaned.substring(18, 24));
        }
        return cleaned;
    }

    public static String getSerialnumberBaPaVictor(final String serialNumber) {
        return clean(serialNumber);
    }

    public static String getSerialnumberDuClassic(final String serialNumber) {
        return clean(serialNumber);
    }

    public static String getSerialnumberDuVictor(final String serialNumber) {
        return clean(serialNumber);
    }

    public static String getSerialnumberEShiftGeneral(final String serialNumber) {
        return clean(serialNumber);
    }

    /**
     * Shimano delivers its serial number as hex text of ASCII characters; other text is only
     * cleaned.
     */
    public static String getSerialnumberEShiftShimano(final String serialNumber) {
        final String cleaned = clean(serialNumber);
        if (cleaned != null && !cleaned.isEmpty() && cleaned.length() % 2 == 0 && cleaned.matches("[0-9a-fA-F]+")) {
            final String decoded = clean(new String(BoschHelper.hexStringToByteArray(cleaned), StandardCharsets.ISO_8859_1));
            if (decoded.chars().allMatch(c -> c >= 0x20 && c < 0x7F)) {
                return decoded;
            }
        }
        return cleaned;
    }

    public static ComplexResponse getSerialnumberBui21x(final ComplexResponse response) {
        return cleanResponse(response);
    }

    public static ComplexResponse getSerialnumberBui25x(final ComplexResponse response) {
        return cleanResponse(response);
    }

    public static ComplexResponse getSerialnumberBui27x(final ComplexResponse response) {
        return cleanResponse(response);
    }

    public static ComplexResponse getSerialnumberBui33x(final ComplexResponse response) {
        return cleanResponse(response);
    }

    public static ComplexResponse getSerialnumberBas100(final ComplexResponse response) {
        return cleanResponse(response);
    }

    public static ComplexResponse getSerialnumberBct(final ComplexResponse response) {
        return cleanResponse(response);
    }

    private static ComplexResponse cleanResponse(final ComplexResponse response) {
        if (response == null || !response.isPositive()) {
            return response;
        }
        return new ComplexResponse(clean(response.toString()));
    }

    private static String clean(final String serialNumber) {
        if (serialNumber == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (final char c : serialNumber.toCharArray()) {
            if (c >= 0x20 && c != 0xFF && c != 0xFFFD) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }
}
