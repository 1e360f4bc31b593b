/*
 * Static converters between time-with-offset text and OffsetTime, both using one shared pattern.
 * Unparseable text is logged and gives null.
 */
package com.valsato.beds.service.crmclient.report.binding;

import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OffsetTimeAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(OffsetTimeAdapter.class);

    /**
     * Hours, minutes, seconds and a colon offset, e.g. "14:05:30+02:00"; xxx writes a zero offset
     * as "+00:00", not Z.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ssxxx");

    private OffsetTimeAdapter() {
        // utility class
    }

    /**
     * Text lacking seconds or offset, or ending in Z, fails to parse and returns null.
     */
    public static OffsetTime unmarshal(final String text) {
        OffsetTime offsetTime = null;
        try {
            offsetTime = OffsetTime.parse(text, TIME_FORMATTER);
        } catch (final DateTimeParseException ex) {
            LOGGER.error("Could not parse time" + text, ex);
        }
        return offsetTime;
    }

    /**
     * Fractional seconds are dropped, e.g. 14:05:30.5+02:00 becomes "14:05:30+02:00".
     */
    public static String marshal(final OffsetTime offsetTime) {
        return offsetTime.format(TIME_FORMATTER);
    }
}
