package com.valsato.ebike.common.util;

/**
 * Checks of user and ECU text before it is parsed.
 */
public final class ConverterUtils {

    private ConverterUtils() {
    }

    /**
     * @return true when {@link Integer#parseInt(String)} accepts the text (null gives false)
     */
    public static boolean isInteger(final String text) {
        if (text == null) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * @return true when {@link Double#parseDouble(String)} accepts the text (null gives false)
     */
    public static boolean isDouble(final String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
