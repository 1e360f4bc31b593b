package com.valsato.beds.common.bct;

/**
 * Battery generation selected on the battery tester.
 */
public enum BctBatteryType {
    NONE,
    CLASSIC,
    VICTOR
}
