/*
 * Controls the manufacture date picker and keeps the configuration value DATE_OF_MANUFACTURE in
 * step with it, written in the internal tool date format. Every date change in the picker is
 * validated first; a null date is stored when the date is invalid. Dates are loaded from strings
 * in the internal format, and parse failures clear the picker. Validity depends on the user level
 * and the product line, and editing is enabled only for an admin with a container or bike.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.ebike.custom.TextPrompt;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.zinternaltools.DateChangeEvent;

import java.awt.Color;
import java.awt.Font;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManufactureDateElementController extends AbstractConfigurationElementController
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ManufactureDateElementController.class);
    private final ManufactureDateElement element;
    private final DatePicker txtDate;

    public ManufactureDateElementController(ManufactureDateElement configurationElement, ConfigurationManager configurationManager,
                                            RightsManager rightsManager)
    {
        super(configurationElement, configurationManager, rightsManager);

        element = configurationElement;
        txtDate = (DatePicker) element.getControlledComponent();
        init();
    }

    private void init()
    {
        TextPrompt prompt = new TextPrompt(BUNDLE.getString("EBikeConfigurationTab.TEXT_PROMPT"),
            txtDate.getComponentDateTextField(), TextPrompt.Show.FOCUS_LOST);
        prompt.setName("txtPrompt");
        prompt.setForeground(Color.GRAY);
        prompt.changeStyle(Font.ITALIC);

        // The configuration only receives a date that passed validateValue; an empty or
        // out-of-range date is stored as null.
        txtDate.addDateChangeListener((DateChangeEvent event) ->
        {
            validateValue();
            String dateString = isValid() ? getDateString() : null;

            LOGGER.debug("Manufacture date changed to '{}'", dateString);
            configurationManager.setConfigurationValue(ConfigurationKey.DATE_OF_MANUFACTURE, dateString);
        });
    }

    public void setDate(LocalDate date)
    {
        // Validates explicitly after setting, so validity is current even for dates set from code.
        txtDate.setDate(date);
        validateValue();
    }

    public LocalDate getDate()
    {
        return txtDate.getDate();
    }

    public String getDateString()
    {
        return getDate() != null ? I18NDateTimesFormats.formatDateToInternalToolFormat(getDate()) : null;
    }

    /**
     * The method sets a given date, presented as string, to the date element. In case the string is null, the value of the element is cleared. On parsing
     * error, the value of the element is cleared.
     *
     * @param date to be set as string
     */
    public void setDateString(String date)
    {
        try
        {
            // Parses through the internal date format, then converts to a LocalDate in the system
            // default time zone; a null string clears the picker.
            setDate(date != null ? I18NDateTimesFormats.getInternalDateFormat().parse(date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : null);
        }
        catch (DateTimeParseException | ParseException e)
        {
            LOGGER.error("Invalid date string", e);
            // A malformed string clears the date instead of keeping the previous one.
            setDate(null);
        }
    }

    /**
     * Sets the selected value to the current date.
     */
    public void setDateToToday()
    {
        txtDate.setDateToToday();
        // Writes today's date to the configuration directly, without the validity check the change
        // listener applies.
        configurationManager.setConfigurationValue(ConfigurationKey.DATE_OF_MANUFACTURE, getDateString());
    }

    @Override
    public void validateValue()
    {
        LocalDate date = getDate();
        // Gen1 allows years from 2000, later lines from 2013: a 2012 date is valid for Gen1 but
        // invalid for Gen2.
        int minYear = getSelectedProductLine().isGen1() ? 2000 : 2013;

        // IBD users are always valid, even with no date; for others the year must lie in the range
        // from minYear to 2099 inclusive.
        setValid(rightsManager.isUserInLevel(UserLevel.IBD) || ((date != null) && (date.getYear() >= minYear) && (date.getYear() < 2100)));
    }

    @Override
    public void validateSettings()
    {
        setEnabled(isAdminWithContainerOrBike());
    }

    @Override
    public void clearValue()
    {
        // Clearing sets a null date, which is invalid unless the user is at IBD level.
        setDate(null);
    }

    @Override
    public String getDisplayTextForValue(String value)
    {
        // as value type equals to display type return value as display text (no conversion necessary)
        return value;
    }
}
