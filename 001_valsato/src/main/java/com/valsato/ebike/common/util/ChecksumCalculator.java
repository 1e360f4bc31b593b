package com.valsato.ebike.common.util;

/**
 * Check patterns that the drive unit stores next to the wheel circumference and the ABS variant
 * code, so that a value typed by hand can be verified. The pattern is the CRC-16/CCITT (polynomial
 * 0x1021, start 0xFFFF) of the value as two big-endian bytes, written as four hex digits without
 * "0x" prefix (callers compare ignoring case).
 */
public final class ChecksumCalculator {

    private ChecksumCalculator() {
    }

    /**
     * @param wheelSize the circumference in mm as decimal text
     * @return the check pattern, or null when the value is not an integer
     */
    public static String calculateWheelSizeChecksum(final String wheelSize) {
        return checksum(wheelSize);
    }

    /**
     * @param absVariantId the ABS variant (par) id as decimal text, e.g. "007"
     * @return the check pattern, or null when the value is not an integer
     */
    public static String calculateAbsVariantIdChecksum(final String absVariantId) {
        return checksum(absVariantId);
    }

    private static String checksum(final String decimal) {
        if (!ConverterUtils.isInteger(decimal)) {
            return null;
        }
        final int value = Integer.parseInt(decimal);
        int crc = 0xFFFF;
        for (final int b : new int[] {(value >> 8) & 0xFF, value & 0xFF}) {
            crc ^= b << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return String.format("%04X", crc);
    }
}
