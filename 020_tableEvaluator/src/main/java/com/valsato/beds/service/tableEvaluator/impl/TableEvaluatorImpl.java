/*
 * Builds display tables from a JAXB-loaded row list in which each row names a parameter, a caption
 * key, an optional unit and candidate values guarded by JEXL visibility expressions. evaluateTable
 * and evaluateSet walk the rows in document order and pass each one to evaluate. evaluate puts the
 * parameter's text into the caller's environment as "value", picks the first value whose
 * expression is true, localizes the caption through the bundle and builds the value text in
 * setValueText. Unit formatting reads per-unit integer settings from lazily fetched global
 * settings to choose between standard formatting and conversion.
 */
package com.valsato.beds.service.tableEvaluator.impl;

import com.valsato.beds.service.tableEvaluator.api.TableEvaluator;
import com.valsato.beds.service.tableEvaluator.generated.ObjectFactory;
import com.valsato.beds.service.tableEvaluator.generated.TRow;
import com.valsato.beds.service.tableEvaluator.generated.TRows;
import com.valsato.beds.service.tableEvaluator.generated.TValue;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.bosch.utils.ConverterUtilAction;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.util.ConverterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableEvaluatorImpl implements TableEvaluator {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableEvaluatorImpl.class);

    /**
     * Localization source for captions and value keys; the deprecated constructor replaces it with
     * the caller's bundle.
     */
    private Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Global settings fetched on the first unit lookup. The field stays null if the configuration
     * is not found, so later lookups retry the fetch and units fall back to their defaults
     * meanwhile.
     */
    private GlobalSettingsProxy rwSettings;

    /**
     * One JEXL engine shared by every evaluateExpression call on this instance.
     */
    private final JexlEngine JEXL = new JexlEngine();

    /**
     * Parsed row table, set once in a constructor and read by both evaluation entry points.
     */
    private final JAXBElement<TRows> CONFIGURATION;

    /**
     * Caption and value pair handed to callers; caption is a String, or a THead wrapping that
     * String for head rows.
     */
    public class TableEntry {

        private final Object caption;
        private final ComplexResponse value;

        public TableEntry(Object caption, ComplexResponse value) {
            this.caption = caption;
            this.value = value;
        }

        @Override
        public String toString() {
            return caption + " " + value.toString();
        }

        public ComplexResponse getValue() {
            return value;
        }

        public Object getCaption() {
            return caption;
        }
    }

    /**
     * Loads the row table from the class-path resource named xmlDatabase. The unmarshalled root is
     * cast to JAXBElement<TRows> without a check, and any JAXB failure surfaces as
     * IllegalArgumentException.
     */
    public TableEvaluatorImpl(String xmlDatabase) {
        try {
            JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            CONFIGURATION = (JAXBElement<TRows>) unmarshaller.unmarshal(TableEvaluatorImpl.class.getClassLoader().getResourceAsStream(xmlDatabase));
        } catch (JAXBException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Deprecated
    public TableEvaluatorImpl(InputStream xmlDatabase, Utf8ResourceBundleFormatted bundle) {
        try {
            // Builds the context from the generated package name with this class's loader. The
            // caller keeps ownership of the stream, which is not closed here.
            JAXBContext context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName(), getClass().getClassLoader());
            Unmarshaller unmarshaller = context.createUnmarshaller();
            CONFIGURATION = (JAXBElement<TRows>) unmarshaller.unmarshal(xmlDatabase);
        } catch (JAXBException e) {
            throw new IllegalArgumentException(e);
        }
        BUNDLE = bundle;
    }

    /**
     * Produces at most one entry per configured row, in document order, and a row with no visible
     * value adds nothing. A parameter missing from parameterValues still goes through evaluate,
     * with an empty value.
     */
    @Override
    public List<TableEntry> evaluateTable(Map<String, Object> environment, Map<String, ComplexResponse> parameterValues,
            boolean isDuConnected, Version duSwVersion) {
        List<TRow> rows = CONFIGURATION.getValue().getRow();
        List<TableEntry> result = new LinkedList<TableEntry>();
        for (TRow row : rows) {
            String paramName = row.getParameterName();
            evaluate(environment, parameterValues, result, row, paramName, isDuConnected, duSwVersion);
        }
        return result;
    }

    /**
     * Like evaluateTable, but limited to rows whose parameter name is a key of parameterValues. A
     * key mapped to null still counts, and a null map yields an empty list.
     */
    @Override
    public List<TableEntry> evaluateSet(Map<String, Object> environment, Map<String, ComplexResponse> parameterValues,
            boolean isDuConnected, Version duSwVersion) {
        List<TRow> rows = CONFIGURATION.getValue().getRow();
        List<TableEntry> result = new LinkedList<TableEntry>();
        for (TRow row : rows) {
            String paramName = row.getParameterName();

            if (parameterValues != null && parameterValues.containsKey(paramName)) {
                evaluate(environment, parameterValues, result, row, paramName, isDuConnected, duSwVersion);
            }
        }
        return result;
    }

    /**
     * Scans the row's values in order and stops at the first visible one, so each row contributes
     * zero or one entry. Example: with visible expressions "false" then "true", the first is
     * skipped, the second produces the entry, and any later values are never evaluated.
     */
    private void evaluate(Map<String, Object> environment, Map<String, ComplexResponse> parameterValues,
            List<TableEntry> result, TRow row, String paramName, boolean isDuConnected, Version duSwVersion) {
        String captionKey = row.getCaptionKey();
        String unit = row.getUnit();
        for (TValue value : row.getValue()) {
            String visibleEl = value.getVisible();
            String valueKey = value.getKey();
            ComplexResponse parameterValue = null;

            if (parameterValues != null && paramName != null) {
                parameterValue = parameterValues.get(paramName);
            }

            ComplexResponse evaluatedValue = parameterValue;
            if (evaluatedValue == null) {
                evaluatedValue = new ComplexResponse("");
            }

            // Writes into the caller's map so that the visible expression can refer to the
            // parameter as value; after the call this key holds the text from the last value that
            // was checked.
            environment.put("value", evaluatedValue.toString());
            boolean isVisible = isValueVisible(visibleEl, environment);

            if (!isVisible) {
                continue;
            }

            Object caption = setCaption(captionKey);
            // Head rows wrap the localized caption; the cast holds because setCaption always
            // returns a String.
            if (row.isHead()) {
                caption = new THead((String) caption);
            }
            ComplexResponse valuetext =
                setValueText(parameterValue, unit, paramName, environment, isDuConnected, duSwVersion, valueKey);

            result.add(new TableEntry(caption, valuetext));
            // Only the first visible value is used for the row.
            break;
        }
    }

    /**
     * Cases are checked in order. A response that is not positive is returned untouched. A
     * positive one becomes its text, with the unit added unless the text contains the
     * not-available marker. A missing parameter may become a general negative response, but only
     * when the environment has a showNegativeResponse key; the value under that key is not
     * checked. Finally, a non-empty valueKey replaces whatever text was built, unit included, with
     * its bundle string.
     */
    private ComplexResponse setValueText(ComplexResponse parameterValue, String unit, String paramName,
            Map<String, Object> environment, boolean isDuConnected, Version duSwVersion, String valueKey) {
        String valuetext = "";
        if (parameterValue != null) {
            if (!parameterValue.isPositive()) {
                return parameterValue;
            }

            valuetext = parameterValue.toString();
            if (StringUtils.isNotBlank(unit) && !valuetext.contains(Constants.DISPLAY_VALUE_NOT_AVAILABLE)) {
                valuetext = addUnit(valuetext, unit);
            }
        } else if (paramName != null && environment.containsKey("showNegativeResponse")){
            if (showNegReponse(paramName, isDuConnected, duSwVersion)) {
                return new ComplexResponse(NegativeResponse.GENERAL);
            }
        }

        // Unlike in setCaption, this lookup has no catch, so a key missing from the bundle
        // propagates as MissingResourceException.
        if (StringUtils.isNotEmpty(valueKey)) {
            valuetext = BUNDLE.getString(valueKey);
        }

        return new ComplexResponse(valuetext);
    }

    /**
     * An empty key gives an empty caption; a key missing from the bundle is logged and shown as
     * the raw key.
     */
    private String setCaption(String captionKey) {
        String caption = "";
        if (!captionKey.isEmpty()) {
            try {
                caption = BUNDLE.getString(captionKey);
            } catch (MissingResourceException e) {
                LOGGER.error("Can not load localization", e);
                caption = captionKey;
            }
        }
        return caption;
    }

    /**
     * An exception thrown while evaluating, which evaluateExpression wraps in IOException, counts
     * as not visible; the expression must yield a Boolean for the cast to hold.
     */
    private boolean isValueVisible(String visibleEl, Map<String, Object> environment) {
        boolean isVisible;
        try {
            isVisible = (Boolean) evaluateExpression(visibleEl, environment);
        } catch (IOException e) {
            LOGGER.error("Error in evaluate: " + e);
            isVisible = false;
        }
        return isVisible;
    }

    /**
     * Returns true, meaning show the general negative response, unless the drive unit is connected
     * and the row is one to hide. For ModelYear, a null version is replaced by 1,5,1,2 before the
     * comparison, and any version comparing at or below 1,5,1,0 hides the row. The five named
     * parameters are always hidden when connected.
     */
    private boolean showNegReponse(String paramName, boolean isDuConnected, Version duSwVersionParam){
        boolean result = true;
        if (isDuConnected) {
            if ("ModelYear".equals(paramName)) {
                final Version duSwVersionTmp;
                if (null != duSwVersionParam) {
                    duSwVersionTmp = duSwVersionParam;
                } else {
                    duSwVersionTmp = new Version(1,5,1,2);
                }
                final Version my17Version = new Version(1,5,1,0);
                if (duSwVersionTmp.compareTo(my17Version) <= 0) {
                    // Older SW: hide this row
                    result = false;
                }
            } else if ("ShiftDetection".equals(paramName) || "AutoGear".equals(paramName)
                    || "AutoDownShift".equals(paramName) || "DefaultGear".equals(paramName)
                    || "BatteryLockKeyNumber".equals(paramName)) {
                // Hide these rows when connected via the drive unit
                result = false;
            }
        }
        return result;
    }

    /**
     * Parses the text with the shared engine and evaluates it over a MapContext backed by
     * parameters, so assignments inside the expression write into that map. Runtime failures
     * during evaluation become IOException, while parse errors from createExpression are thrown
     * before the try.
     */
    @Override
    public Object evaluateExpression(String expression, Map<String, Object> parameters) throws IOException {
        Expression exp = JEXL.createExpression(expression);
        JexlContext context = new MapContext(parameters);
        try {
            return exp.evaluate(context);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /**
     * Known unit names; each maps to the settings key whose integer value selects standard
     * formatting (0) or conversion (any other value).
     */
    public static enum Unit {
        DISTANCE("unit_distance"), CIRCUMFERENCE("unit_circumference"), SPEED("unit_speed"), TEMPERATURE(
                "unit_temperature");

        private final String unitName;

        private Unit(String unitName) {
            this.unitName = unitName;
        }

        public String getUnitName() {
            return unitName;
        }
    }

    /**
     * A unit that matches an enum name, ignoring case, goes through conversion, and any other unit
     * is appended as text. Example: value "25" with unit "km" gives "25 km", while unit "speed" is
     * passed to ConverterUtil.convertSpeed. A blank value always yields an empty string.
     */
    private String addUnit(String value, String unit) {
        if (unitIsPartOfSettingsConfig(unit)) {
            Unit parsedUnit = parseUnit(unit);
            if (parsedUnit != null) {
                return addUnit(value, unit, parsedUnit);
            }
        }
        String resultWithUnit = value + " " + unit;

        return StringUtils.isNotBlank(value) ? resultWithUnit : "";
    }

    private String addUnit(String value, String unit, Unit parsedUnit) {
        ConverterUtilAction action;
        String resultWithUnit;

        // The returned properties always hold all four keys, each checked by
        // ConverterUtils.isInteger, so the parse reads a stored value. Example: unit_speed set to
        // "1" selects CONVERT_TO_NON_STANDARD; an unset or non-integer value is stored as "0" and
        // selects ONLY_FORMAT_TO_STANDARD.
        Properties unitSystemProperties = getTableEvaluatorUnitSystemProperties();
        int unitSetting = unitSystemProperties != null && unitSystemProperties.containsKey(parsedUnit.getUnitName())
            ? Integer.parseInt(unitSystemProperties.getProperty(parsedUnit.getUnitName())) : 0;
        action = unitSetting == 0
            ? ConverterUtilAction.ONLY_FORMAT_TO_STANDARD
            : ConverterUtilAction.CONVERT_TO_NON_STANDARD;

        // Each of the four constants has its own case, so no current constant reaches default.
        switch (parsedUnit) {
        case DISTANCE:
            resultWithUnit = ConverterUtil.convertDistance(value, action);
            break;
        case CIRCUMFERENCE:
            resultWithUnit = ConverterUtil.convertCircumference(value, action);
            break;
        case SPEED:
            resultWithUnit = ConverterUtil.convertSpeed(value, action);
            break;
        case TEMPERATURE:
            resultWithUnit = ConverterUtil.convertTemperature(value, action);
            break;
        default:
            resultWithUnit = value + " " + unit;
        }
        // The conversion above runs even for a blank value, but its result is then replaced by an
        // empty string.
        return StringUtils.isNotBlank(value) ? resultWithUnit : "";
    }

    /**
     * Returns null when no constant has that upper-cased name; addUnit then falls back to
     * appending the unit as plain text.
     */
    private Unit parseUnit(String unit) {
        Unit parsedUnit = null;
        try {
            parsedUnit = Unit.valueOf(unit.toUpperCase());
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Could not parse unit into enum, fallback approach will be used", e);
        }
        return parsedUnit;
    }

    /**
     * Builds a new Properties on every call, with one entry per unit. When settings could not be
     * fetched, every entry is "0".
     */
    public Properties getTableEvaluatorUnitSystemProperties() {
        if(rwSettings == null) {
            try {
                rwSettings = SettingsProxy.getInstance().getGlobalSettings();
            } catch (ConfigurationNotFoundException ex) {
                LOGGER.error("", ex);
            }
        }
        Properties unitSystemProperties = new Properties();
        addTableEvaluatorUnitSystemProperty(unitSystemProperties, Unit.DISTANCE.getUnitName(), "0");
        addTableEvaluatorUnitSystemProperty(unitSystemProperties, Unit.CIRCUMFERENCE.getUnitName(), "0");
        addTableEvaluatorUnitSystemProperty(unitSystemProperties, Unit.SPEED.getUnitName(), "0");
        addTableEvaluatorUnitSystemProperty(unitSystemProperties, Unit.TEMPERATURE.getUnitName(), "0");
        return unitSystemProperties;
    }

    /**
     * Copies the setting only when ConverterUtils.isInteger accepts it; otherwise stores
     * defaultValue.
     */
    private void addTableEvaluatorUnitSystemProperty(Properties unitSystemProperties, String key, String defaultValue) {
        String value = rwSettings != null ? rwSettings.getProperty(key) : null;
        unitSystemProperties.setProperty(key, ConverterUtils.isInteger(value) ? value : defaultValue);
    }

    /**
     * Case-insensitive check against the constant names, done before parseUnit is tried.
     */
    private boolean unitIsPartOfSettingsConfig(String unit) {
        for (Unit current : Unit.values()) {
            if (current.toString().equalsIgnoreCase(unit)) {
                return true;
            }
        }
        return false;
    }
}
