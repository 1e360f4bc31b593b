package com.valsato.dart2.bosch.service.internationalization;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Date and time texts: the internal form the tool stores and the bikes report ("yyyy-MM-dd") and
 * the forms shown to the user in the GUI language (short numeric date with a four-digit year).
 */
public final class I18NDateTimesFormats {

    private static final Logger LOGGER = LoggerFactory.getLogger(I18NDateTimesFormats.class);

    /** Date form stored by the tool and reported by the bikes. */
    private static final String INTERNAL_DATE_FORMAT = "yyyy-MM-dd";

    private I18NDateTimesFormats() {
    }

    /**
     * @return a new parser/formatter of the internal date form "yyyy-MM-dd"
     */
    public static DateFormat getInternalDateFormat() {
        return new SimpleDateFormat(INTERNAL_DATE_FORMAT);
    }

    public static String formatDateToInternalToolFormat(Date date) {
        return getInternalDateFormat().format(date);
    }

    public static String formatDateToInternalToolFormat(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern(INTERNAL_DATE_FORMAT));
    }

    /**
     * @return the date pattern of the GUI language, e.g. "M/d/yyyy" (English) or "dd.MM.yyyy"
     *         (German), for {@link DateTimeFormatter#ofPattern(String)}
     */
    public static String getDateFormatterByCurrentLocale() {
        return getDatePattern(I18NUtil.getLocale());
    }

    public static String formatDateByCurrentLocale(Date date) {
        return new SimpleDateFormat(getDateFormatterByCurrentLocale(), I18NUtil.getLocale()).format(date);
    }

    /**
     * @param date date in the internal form "yyyy-MM-dd" (text after it is ignored)
     * @param locale language of the result
     * @return the date in the form of the locale; a text that is no such date comes back as it is
     */
    public static String reFormatDateByLocale(String date, Locale locale) {
        if (date == null) {
            return null;
        }
        try {
            Date parsed = getInternalDateFormat().parse(date.trim());
            return new SimpleDateFormat(getDatePattern(locale), locale).format(parsed);
        } catch (ParseException ex) {
            LOGGER.debug("'{}' is not a date of form {}, left as it is", date, INTERNAL_DATE_FORMAT);
            return date;
        }
    }

    /**
     * @return the time of day in the short form of the locale, e.g. "3:45 PM" or "15:45"
     */
    public static String formatTimeByLocale(Date date, Locale locale) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
    }

    /**
     * @return the time of day in the short form of the GUI language
     */
    public static String getLocalTime(Date date) {
        return formatTimeByLocale(date, I18NUtil.getLocale());
    }

    private static String getDatePattern(Locale locale) {
        String pattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, null,
                IsoChronology.INSTANCE, locale);
        // Short patterns give two-digit years; dates are shown and entered with four.
        return pattern.replaceAll("y+", "yyyy");
    }
}
