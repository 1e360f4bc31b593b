/*
 * Holds one configuration value as read from the bike next to the value stored in the
 * configuration file, and caches whether the two agree. Each setter that changes either side
 * recomputes the flag. The two copy methods force a match by copying one side onto the other.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.ebike.common.util.ConverterUtils;

import org.apache.commons.lang3.StringUtils;

public class ConfigurationParameter {

    private String bikeValue;

    private String fileValue = null;

    private boolean matchesFile = true;

    ConfigurationParameter(String value) {
        bikeValue = value;
    }

    ConfigurationParameter(String bike, String file) {
        bikeValue = bike;
        fileValue = file;
        matchesFile = checkBikeAgainstFileValue();
    }

    boolean matchesFile() {
        return matchesFile;
    }

    public String getValue() {
        return bikeValue;
    }

    public void setValue(String value) {
        bikeValue = value;
        matchesFile = checkBikeAgainstFileValue();
    }

    String getFileValue() {
        return fileValue;
    }

    void setFileValue(String value) {
        fileValue = value;
        matchesFile = checkBikeAgainstFileValue();
    }

    public void clearValue() {
        setValue(null);
    }

    void clearFileValue() {
        setFileValue(null);
    }

    void setBikeValueToFileValue() {
        bikeValue = fileValue;
        matchesFile = true;
    }

    void setFileValueToBikeValue() {
        fileValue = bikeValue;
        matchesFile = true;
    }

    /**
     * A blank or null file value counts as a match. When both sides pass ConverterUtils.isDouble
     * they are compared as numbers, so "26" and "26.0" match. Otherwise plain string equality
     * applies, under which two nulls are equal.
     */
    private boolean checkBikeAgainstFileValue() {
        if (StringUtils.isBlank(fileValue)) {
            return true;
        }
        if (ConverterUtils.isDouble(fileValue) && ConverterUtils.isDouble(bikeValue)) {
            return Double.parseDouble(fileValue) == Double.parseDouble(bikeValue);
        }
        return StringUtils.equals(fileValue, bikeValue);
    }

    @Override
    public String toString() {
        return "bike = '" + bikeValue + "', file = '" + fileValue + "'";
    }
}
