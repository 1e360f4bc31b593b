/*
 * Static converters between ISO date text and LocalDate. Parse failures are logged and yield null
 * instead of throwing.
 */
package com.valsato.beds.service.crmclient.report.binding;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDateAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalDateAdapter.class);

    private LocalDateAdapter() {
        // utility class
    }

    /**
     * "2021-03-15" gives that date; ISO_DATE also accepts "2021-03-15+01:00" and drops the offset.
     * Unparseable text returns null, but null text throws NullPointerException, which is not
     * caught.
     */
    public static LocalDate unmarshal(final String text) {
        LocalDate localDate = null;
        try {
            localDate = LocalDate.parse(text, DateTimeFormatter.ISO_DATE);
        } catch (final DateTimeParseException ex) {
            LOGGER.error("Could not parse date" + text, ex);
        }
        return localDate;
    }

    /**
     * Writes yyyy-MM-dd.
     */
    public static String marshal(final LocalDate localDate) {
        return localDate.format(DateTimeFormatter.ISO_DATE);
    }
}
