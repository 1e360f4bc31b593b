package com.valsato.bosch.utils;

/**
 * What {@link ConverterUtil}'s unit conversions do with a value given in the standard (metric) unit.
 */
public enum ConverterUtilAction {
    /** Show the value in the standard unit (km, mm, km/h, °C); a value shown in the other unit is converted back. */
    ONLY_FORMAT_TO_STANDARD,
    /** Convert the value to the non-standard unit (mi, in, mph, °F). */
    CONVERT_TO_NON_STANDARD
}
