package com.valsato.dart2.bosch.inactivitydetector.impl;

import com.valsato.dart2.bosch.inactivitydetector.api.InactivityDetector;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.SettingsFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the inactivity detector. The threshold comes from the internal setting
 * {@value #THRESHOLD_KEY} (minutes).
 */
public class InactivityDetectorFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(InactivityDetectorFactory.class);
    static final String THRESHOLD_KEY = "com.valsato.userinactivity.detectionThreshold";
    private static final int DEFAULT_THRESHOLD_MINUTES = 30;

    private final int rectSideLength;

    /**
     * @param rectSideLength side length in pixels of the square around the last mouse position
     *                       within which mouse moves do not count as activity
     */
    public InactivityDetectorFactory(int rectSideLength) {
        this.rectSideLength = rectSideLength;
    }

    public InactivityDetector createInactivityDetectorInstance() {
        int threshold;
        try {
            threshold = SettingsFactory.getInstance().getInternalSettings().getInteger(THRESHOLD_KEY);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("'{}' missing in internal settings, using {} min", THRESHOLD_KEY, DEFAULT_THRESHOLD_MINUTES, ex);
            threshold = DEFAULT_THRESHOLD_MINUTES;
        }
        return new InactivityDetectorImpl(rectSideLength, threshold);
    }
}
