package com.valsato.bosch.utils;

import static com.valsato.bosch.utils.ConverterUtilAction.CONVERT_TO_NON_STANDARD;
import static com.valsato.bosch.utils.ConverterUtilAction.ONLY_FORMAT_TO_STANDARD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConverterUtilTest {

    @Test
    void unitSettingZeroFormatsStandardUnitsAndOneConvertsToNonStandard() {
        // unit_* = 0 -> ONLY_FORMAT_TO_STANDARD, unit_* = 1 -> CONVERT_TO_NON_STANDARD
        assertEquals("100 km", ConverterUtil.convertDistance("100", ONLY_FORMAT_TO_STANDARD));
        assertEquals("62.1 mi", ConverterUtil.convertDistance("100", CONVERT_TO_NON_STANDARD));
        assertEquals("15.5 mph", ConverterUtil.convertSpeed("25", CONVERT_TO_NON_STANDARD));
        assertEquals("68.0 °F", ConverterUtil.convertTemperature("20", CONVERT_TO_NON_STANDARD));
        assertEquals("86.61 in", ConverterUtil.convertCircumference(2200, CONVERT_TO_NON_STANDARD));
        // a table value already shown in the other unit is switched back, text values stay
        assertEquals("20 °C", ConverterUtil.convertTemperature("68.0 °F", ONLY_FORMAT_TO_STANDARD));
        assertEquals("68.0 °F", ConverterUtil.convertTemperature("68.0 °F", CONVERT_TO_NON_STANDARD));
        assertEquals("n/a", ConverterUtil.convertSpeed("n/a", CONVERT_TO_NON_STANDARD));
        assertEquals(62.14, ConverterUtil.kilometerToMile(100), 1e-9);
    }

    @Test
    void datesAndHexTextOfEcuValues() {
        assertEquals("2019-05-03", ConverterUtil.dateArrayToDateString("19", "5", "3"));
        assertEquals("2000-00-00", ConverterUtil.dateArrayToDateString("0", "0", "0"));
        assertNull(ConverterUtil.dateArrayToDateString("2019", "13", "1"));
        assertArrayEquals(new String[] { "2019", "5", "3" }, ConverterUtil.dateStringToDateArray("2019-05-03"));
        assertEquals("ABC", ConverterUtil.hexToASCII(ConverterUtil.asciiToHex("ABC", 31)));
        assertEquals("1.2.10.4", ConverterUtil.versionHexToVersionString("0x01020A04"));
        assertEquals(31, ConverterUtil.hexToInt(ConverterUtil.intToHex("31")));
    }
}
