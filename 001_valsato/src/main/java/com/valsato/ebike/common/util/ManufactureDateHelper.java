package com.valsato.ebike.common.util;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.IsoFields;

/**
 * The coded manufacture date shown to IBD users: the production week as two digits of the
 * week-based year followed by two digits of the ISO week, e.g. "2019-03-21" gives "1912".
 */
public final class ManufactureDateHelper {

    private ManufactureDateHelper() {
    }

    /**
     * @param manufactureDate the date in the internal form yyyy-MM-dd
     * @return the coded date, or the text unchanged when it is no such date
     */
    public static String codeManufactureDate(final String manufactureDate) {
        try {
            final LocalDate date = LocalDate.parse(manufactureDate.trim());
            return String.format("%02d%02d", date.get(IsoFields.WEEK_BASED_YEAR) % 100,
                    date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        } catch (DateTimeParseException ex) {
            return manufactureDate;
        }
    }
}
