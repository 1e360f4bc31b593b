package com.valsato.ebike.common.configuration;

/**
 * Identification of a battery; a bike can hold two, the second one is battery two.
 */
public class BmsIdentification extends EcuIdentification {

    private boolean batteryTwo;

    public boolean isBatteryTwo() {
        return batteryTwo;
    }

    public void setBatteryNumber(boolean batteryTwo) {
        this.batteryTwo = batteryTwo;
    }
}
