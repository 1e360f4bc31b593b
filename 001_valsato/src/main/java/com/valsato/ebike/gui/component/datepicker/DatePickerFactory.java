/*
 * Builds date pickers that use the application's font and colors, the current locale's date
 * pattern, and a highlight policy that shades weekends. createDatePicker wraps the settings from
 * createDatePickerSettings and adds two behaviors. A double click on the calendar button sets
 * today's date, going through the shared executor and then the event dispatch thread. A two-digit
 * year is expanded to four digits both when the popup opens and when the text field loses focus.
 */
package com.valsato.ebike.gui.component.datepicker;

import com.valsato.beds.common.event.ApplicationEventQueue;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.component.custom.DoubleClickMouseListener;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.optionalusertools.DateHighlightPolicy;
import com.github.lgooddatepicker.zinternaltools.HighlightInformation;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JButton;

public class DatePickerFactory {

    public static final Color WEEKEND_BACKGROUND_COLOR = new Color(0xEEEEEE);
    private static final String MULTI_CHECK_INTERVAL = "awt.multiClickInterval";
    /**
     * The platform's multi-click interval is read once at class load and reused as the delay in
     * milliseconds before the today action runs.
     */
    private static final int DOUBLE_CLICK_INTERVAL = (int) Toolkit.getDefaultToolkit().getDesktopProperty(MULTI_CHECK_INTERVAL);
    /**
     * Cutoff for expanding two-digit years: if 2000 plus the year is greater than this value, 1900
     * is added instead.
     */
    private static final int TWENTIETH_CENTURY_THRESHOLD = 2050;
    private static final ScheduledExecutorService executor = ApplicationEventQueue.getExecutor();

    /**
     * Avoid instantiation of this utility class.
     */
    private DatePickerFactory() {
    }


    public static DatePicker createDatePicker(String name, String toolTipText, boolean isEnabled) {
        DatePicker datePicker = new DatePicker(createDatePickerSettings()) {
            @Override
            public void openPopup() {
                LocalDate currentDate = getDate();
                // For year 45, 2045 is not above 2050, so the result is 2045. For year 75, 2075 is
                // above it, so the result is 1975. For year 50, the result is 2050 because the
                // test is strictly greater.
                if (currentDate != null && currentDate.getYear() < 100) {

                    LocalDate newDate = currentDate.getYear() + 2000 > TWENTIETH_CENTURY_THRESHOLD ? currentDate.plusYears(1900) : currentDate.plusYears(2000);
                    setDate(newDate);
                }
                // The year is expanded before the popup opens so the calendar shows the corrected
                // month rather than one in the first century.
                super.openPopup();
            }
        };
        datePicker.setName(name);
        datePicker.setToolTipText(toolTipText);
        datePicker.setEnabled(isEnabled);
        datePicker.setFont(EBikeApplicationPanel.DEFAULT_FONT);
        datePicker.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);

        // Child names are derived from the given name; for example, "start" gives
        // "txtstartCompDateTextField".
        datePicker.getComponentDateTextField().setName("txt" + name + "CompDateTextField");

        // double click on the calendar button sets the date to today
        JButton datePickerButton = datePicker.getComponentToggleCalendarButton();
        datePickerButton.setName("btn" + name + "CompToggleCalendarButton");
        // The delayed lambda runs on an executor thread and forwards setDateToToday to the event
        // dispatch thread, where Swing components must be changed.
        datePickerButton.addMouseListener((new DoubleClickMouseListener(executor, () -> EventQueue.invokeLater(datePicker::setDateToToday), DOUBLE_CLICK_INTERVAL)));

        datePicker.getComponentDateTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // implementation not necessary
            }

            @Override
            public void focusLost(FocusEvent e) {
                LocalDate currentDate = datePicker.getDate();
                if (currentDate != null && currentDate.getYear() < 100) {
                    // This uses the same expansion as openPopup, so typing a two-digit year and
                    // leaving the field corrects it without opening the calendar.
                    LocalDate newDate = currentDate.getYear() + 2000 > TWENTIETH_CENTURY_THRESHOLD ? currentDate.plusYears(1900) : currentDate.plusYears(2000);
                    datePicker.setDate(newDate);
                }
            }
        });

        return datePicker;
    }

    private static DatePickerSettings createDatePickerSettings() {
        final String dateFormatPattern = I18NDateTimesFormats.getDateFormatterByCurrentLocale();

        ArrayList<DateTimeFormatter> formatsForParsing = new ArrayList<>();
        // The locale pattern is the only parsing format, so typed text in any other layout is not
        // accepted as a date.
        formatsForParsing.add(DateTimeFormatter.ofPattern(dateFormatPattern));

        DatePickerSettings settings = new DatePickerSettings();
        settings.setHighlightPolicy(new HighlightPolicy());
        settings.setLocale(I18NUtil.getLocale());
        settings.setFormatForDatesCommonEra(dateFormatPattern);
        settings.setFormatsForParsing(formatsForParsing);
        settings.setFormatForTodayButton(DateTimeFormatter.ofPattern(dateFormatPattern));

        // The calendar panel and the today, clear and month/year labels share the application
        // background; day cells get their colors from HighlightPolicy instead.
        settings.setColor(DatePickerSettings.DateArea.BackgroundOverallCalendarPanel, EBikeApplicationPanel.BACKGROUND_COLOR);
        settings.setColor(DatePickerSettings.DateArea.BackgroundTodayLabel, EBikeApplicationPanel.BACKGROUND_COLOR);
        settings.setColor(DatePickerSettings.DateArea.BackgroundClearLabel, EBikeApplicationPanel.BACKGROUND_COLOR);
        settings.setColor(DatePickerSettings.DateArea.BackgroundMonthAndYearMenuLabels, EBikeApplicationPanel.BACKGROUND_COLOR);
        return settings;
    }


    /**
     * Gives every day explicit colors with black text and no tooltip: Saturday and Sunday get the
     * light gray weekend background, and all other days get white.
     */
    private static class HighlightPolicy implements DateHighlightPolicy {

        @Override
        public HighlightInformation getHighlightInformationOrNull(LocalDate date) {
            // Color weekends.
            if (DayOfWeek.SATURDAY == date.getDayOfWeek() || DayOfWeek.SUNDAY == date.getDayOfWeek()) {
                return new HighlightInformation(WEEKEND_BACKGROUND_COLOR, Color.black, null);
            }

            return new HighlightInformation(Color.white, Color.black, null);
        }

    }

}
