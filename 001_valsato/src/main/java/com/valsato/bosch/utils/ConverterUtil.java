package com.valsato.bosch.utils;

import com.valsato.dart2.framework.util.ByteArrayConverterUtil;

import java.util.Locale;
import java.util.function.DoubleUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions of ECU values: units (metric standard units and their non-standard counterparts,
 * chosen by the {@code unit_*} settings of the callers), dates and hex/ASCII text.
 */
public final class ConverterUtil {

    private static final double KM_PER_MILE = 1.609344;
    private static final double MM_PER_INCH = 25.4;
    /** A number at the start of a value, optionally followed by a unit text. */
    private static final Pattern NUMBER_WITH_UNIT = Pattern.compile("\\s*([-+]?\\d+(?:[.,]\\d+)?)\\s*(.*?)\\s*");

    private ConverterUtil() {
    }

    public static double kilometerToMileWithoutRounding(double kilometer) {
        return kilometer / KM_PER_MILE;
    }

    public static double mileToKilometerWithoutRounding(double mile) {
        return mile * KM_PER_MILE;
    }

    /**
     * @return the miles rounded to two decimals
     */
    public static double kilometerToMile(double kilometer) {
        return Math.round(kilometerToMileWithoutRounding(kilometer) * 100.0) / 100.0;
    }

    public static double millimeterToInch(double millimeter) {
        return millimeter / MM_PER_INCH;
    }

    public static double inchToMillimeter(double inch) {
        return inch * MM_PER_INCH;
    }

    /**
     * Distance: standard km, non-standard mi. E.g. "100" gives "100 km" or "62.1 mi".
     */
    public static String convertDistance(Object value, ConverterUtilAction action) {
        return convert(value, action, "km", "mi", "%.1f", "%.1f", ConverterUtil::kilometerToMileWithoutRounding,
                ConverterUtil::mileToKilometerWithoutRounding);
    }

    /**
     * Wheel circumference: standard mm, non-standard in. E.g. "2200" gives "2200 mm" or "86.61 in".
     */
    public static String convertCircumference(Object value, ConverterUtilAction action) {
        return convert(value, action, "mm", "in", "%.2f", "%.0f", ConverterUtil::millimeterToInch, ConverterUtil::inchToMillimeter);
    }

    /**
     * Speed: standard km/h, non-standard mph. E.g. "25" gives "25 km/h" or "15.5 mph".
     */
    public static String convertSpeed(Object value, ConverterUtilAction action) {
        return convert(value, action, "km/h", "mph", "%.1f", "%.1f", ConverterUtil::kilometerToMileWithoutRounding,
                ConverterUtil::mileToKilometerWithoutRounding);
    }

    /**
     * Temperature: standard °C, non-standard °F. E.g. "20" gives "20 °C" or "68.0 °F".
     */
    public static String convertTemperature(Object value, ConverterUtilAction action) {
        return convert(value, action, "°C", "°F", "%.1f", "%.0f", c -> c * 9.0 / 5.0 + 32.0, f -> (f - 32.0) * 5.0 / 9.0);
    }

    /**
     * Converts a value given in the standard unit, or already shown with one of the two units.
     * Values that are no number (e.g. an error text) are returned unchanged.
     */
    private static String convert(Object value, ConverterUtilAction action, String standardUnit, String otherUnit,
                                  String format, String standardFormat, DoubleUnaryOperator toOther, DoubleUnaryOperator toStandard) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        Matcher matcher = NUMBER_WITH_UNIT.matcher(text);
        String unit = matcher.matches() ? matcher.group(2) : null;
        if (unit == null || !(unit.isEmpty() || unit.equals(standardUnit) || unit.equals(otherUnit))) {
            return text;
        }
        String number = matcher.group(1).replace(',', '.');
        boolean shownInOther = unit.equals(otherUnit);
        if (action == ConverterUtilAction.CONVERT_TO_NON_STANDARD) {
            return shownInOther ? text.trim()
                    : String.format(Locale.ROOT, format, toOther.applyAsDouble(Double.parseDouble(number))) + " " + otherUnit;
        }
        return shownInOther
                ? String.format(Locale.ROOT, standardFormat, toStandard.applyAsDouble(Double.parseDouble(number))) + " " + standardUnit
                : number + " " + standardUnit;
    }

    /**
     * Splits an internal date "yyyy-MM-dd" into {year, month, day} as plain numbers,
     * e.g. "2019-05-03" gives {"2019", "5", "3"}.
     *
     * @return the parts, or null if the text is no such date
     */
    public static String[] dateStringToDateArray(String date) {
        if (date == null) {
            return null;
        }
        String[] parts = date.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            for (int i = 0; i < parts.length; i++) {
                parts[i] = String.valueOf(Integer.parseInt(parts[i].trim()));
            }
        } catch (NumberFormatException ex) {
            return null;
        }
        return parts;
    }

    /**
     * Joins {year, month, day} into the internal date "yyyy-MM-dd"; a two-digit year is taken as
     * 20yy. Month and day 0 stand for "no date" (e.g. {0, 0, 0} gives "2000-00-00").
     *
     * @return the date, or null if a part is missing, no number or out of range
     */
    public static String dateArrayToDateString(String... date) {
        if (date == null || date.length != 3) {
            return null;
        }
        try {
            int year = Integer.parseInt(date[0].trim());
            int month = Integer.parseInt(date[1].trim());
            int day = Integer.parseInt(date[2].trim());
            if (year < 100) {
                year += 2000;
            }
            if (year > 9999 || month < 0 || month > 12 || day < 0 || day > 31) {
                return null;
            }
            return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
        } catch (NumberFormatException | NullPointerException ex) {
            return null;
        }
    }

    /**
     * Hex text to characters, one per byte, e.g. "414243" gives "ABC"; the zero bytes that pad a
     * fixed-length field (see {@link #asciiToHex}) are dropped at the end.
     */
    public static String hexToASCII(String hex) {
        return ByteArrayConverterUtil.byteArrayToASCII(ByteArrayConverterUtil.hexStringToByteArray(hex)).replaceAll("\u0000+$", "");
    }

    /**
     * Characters to hex text of exactly {@code length} bytes (cut or padded with zero bytes),
     * e.g. ("AB", 3) gives "414200".
     */
    public static String asciiToHex(String ascii, int length) {
        byte[] result = new byte[length];
        byte[] text = ascii.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(text, 0, result, 0, Math.min(length, text.length));
        return ByteArrayConverterUtil.byteArrayToHexString(result);
    }

    /**
     * The text up to its first zero character.
     */
    public static String asciiToNullTerminatedString(String ascii) {
        int end = ascii.indexOf('\0');
        return end < 0 ? ascii : ascii.substring(0, end);
    }

    /**
     * Hex text to a number, e.g. "0x1F" gives 31.
     */
    public static int hexToInt(String hex) {
        return Integer.parseInt(hex.trim().replaceFirst("^0[xX]", ""), 16);
    }

    /**
     * Decimal text to hex text with an even number of digits, e.g. "31" gives "1F" and "10" gives "0A".
     */
    public static String intToHex(String decimal) {
        String hex = Integer.toHexString(Integer.parseInt(decimal.trim())).toUpperCase(Locale.ROOT);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Hex version bytes to a dotted version, one element per byte, e.g. "0x01020A04" gives "1.2.10.4".
     * Text that is no hex is returned unchanged.
     */
    public static String versionHexToVersionString(String hex) {
        try {
            byte[] bytes = ByteArrayConverterUtil.hexStringToByteArray(hex);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(sb.length() == 0 ? "" : ".").append(b & 0xFF);
            }
            return sb.toString();
        } catch (NumberFormatException ex) {
            return hex;
        }
    }
}
