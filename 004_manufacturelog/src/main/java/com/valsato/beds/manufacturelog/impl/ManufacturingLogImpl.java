/*
 * Keeps a comma-separated log of ECU and bike data in manufacture.log, in a directory read from
 * the global settings, and adds one row for each flash run. writeManufactureLog resets a map keyed
 * by the entry enum to empty strings. It then fills the map from the ECU readers of each connected
 * component, with configuration values as fallbacks, adds the flash result and appends the row.
 * The header row holds the enum's keys in declaration order, and the map keeps that same order, so
 * each value lands under its column. saveToFile moves the log out and starts a new header-only
 * file. checkOnStart and isManufacturingLogTooBig check the file's column count and line count.
 */
package com.valsato.beds.manufacturelog.impl;

import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.ecu.api.Ecu;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManufacturingLogImpl implements ManufacturingLog {

    /**
     * Each constant is one CSV column. Declaration order sets the column order of both the header
     * and every row, and csvKey is the header text. Adding or removing a constant changes the
     * column count, so an existing file's header no longer matches and checkOnStart reports it;
     * the current 49 constants need a 49-field header.
     */
    public enum ManufacturingEntry {

        BIKE_ID("BIKE_ID"),
        APPLICATION_ID("APPLICATION_ID"),
        BIKE_MANUFACTURING_DATE("BIKE_MANUFACTURING_DATE"),
        BIKE_MANUFACTURING_TIME("BIKE_MANUFACTURING_TIME"),
        BIKE_MANUFACTURING_LOCATION("BIKE_MANUFACTURING_LOCATION"),
        BIKE_LIGHT_SWITCHING("BIKE_LIGHT_SWITCHING"),
        BIKE_MAX_GEAR_RATIO("BIKE_MAX_GEAR_RATIO"),
        BIKE_MIN_GEAR_RATIO("BIKE_MIN_GEAR_RATIO"),
        BIKE_WHEEL_SIZE("BIKE_WHEEL_SIZE"),
        BIKE_BATTERY_KEY_NUMBER("BIKE_BATTERY_KEY_NUMBER"),
        BIKE_LIGHT_OUTPUT("BIKE_LIGHT_OUTPUT"),
        /**
         * The header uses these mixed-case keys exactly as written, unlike the upper-case names of
         * the constants.
         */
        DU_IBD_LIGHT_POWER_RESERVE("DU_IBD_LightPowerReserve"),
        DU_CONF_HPP_ENABLE("DU_Conf_HppEnable"),

        BUI_SERIAL_NO("BUI_SERIAL_NO"),
        BUI_PART_NO("BUI_PART_NO"),
        BUI_HW_VERSION("BUI_HW_VERSION"),
        BUI_SW_VERSION("BUI_SW_VERSION"),
        BUI_SW_VERSION_FRONTEND("BUI_SW_VERSION_FRONTEND"),
        BUI_MANUFACTURING_DATE("BUI_MANUFACTURING_DATE"),

        DU_SERIAL_NO("DU_SERIAL_NO"),
        DU_PART_NO("DU_PART_NO"),
        DU_HW_VERSION("DU_HW_VERSION"),
        DU_SW_VERSION("DU_SW_VERSION"),
        DU_MANUFACTURING_DATE("DU_MANUFACTURING_DATE"),

        BMS_SERIAL_NO("BMS_SERIAL_NO"),
        BMS_PART_NO("BMS_PART_NO"),
        BMS_HW_VERSION("BMS_HW_VERSION"),
        BMS_SW_VERSION("BMS_SW_VERSION"),
        BMS_MANUFACTURING_DATE("BMS_MANUFACTURING_DATE"),
        BMS2_SERIAL_NO("BMS2_SERIAL_NO"),
        BMS2_PART_NO("BMS2_PART_NO"),
        BMS2_HW_VERSION("BMS2_HW_VERSION"),
        BMS2_SW_VERSION("BMS2_SW_VERSION"),
        BMS2_MANUFACTURING_DATE("BMS2_MANUFACTURING_DATE"),

        BAS_SERIAL_NO_HU("BAS_SERIAL_NO_HU"),
        BAS_PART_NO_KIT("BAS_PART_NO_KIT"),
        BAS_PART_NO_HU("BAS_PART_NO_HU"),
        BAS_HW_VERSION("BAS_HW_VERSION"),
        BAS_SW_VERSION("BAS_SW_VERSION"),
        BAS_MANUFACTURING_DATE("BAS_MANUFACTURING_DATE"),
        BAS_PAR_ID("BAS_PAR_ID"),

        DU_USER_GEARBOX_VENDOR_ID("DU_USER_GearBoxVendorId"),
        DU_USER_GEARBOX_PRODUCT_ID("DU_USER_GearBoxProductId"),
        DU_USER_GEARBOX_SERIAL_NUMBER("DU_USER_GearBoxSerialNumber"),
        DU_USER_GEARBOX_SOFTWARE_VERSION("DU_USER_GearBoxSoftwareVersion"),
        DU_USER_GEARBOX_HARDWARE_VERSION("DU_USER_GearBoxHwVersion"),

        OEM_PART_NUMBER("oemPartnumber"),
        INFO_TEXT("infoText"),
        FLASH_RESULT("FLASH_RESULT");

        private String csvKey;

        ManufacturingEntry(String key) {
            csvKey = key;
        }

        public String getCsvKey() {
            return csvKey;
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ManufacturingLogImpl.class);
    /**
     * Key in the global settings whose value is the directory that holds manufacture.log.
     */
    private static final String MANUFACTURE_LOG_DIRECTORY = "manufacture_log_directory";
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Line-count limit used by isManufacturingLogTooBig; it is also inserted into the warning text
     * shown by checkOnStart.
     */
    public static final int SIZE_SAVE_ON_EXIT = 2000;

    /**
     * A LinkedHashMap keeps keys in their first-insertion order, and later puts of an existing key
     * do not move it. clearMap inserts keys in enum order, so values() yields cells in header
     * order.
     */
    private final Map<ManufacturingEntry, String> manufacturingMap = new LinkedHashMap<>();
    /**
     * Every file access reads the directory property through this proxy again, so a changed
     * setting takes effect on the next call.
     */
    private final SettingsProxy settingsProxy = SettingsProxy.getInstance();
    private final CommunicationManager communicationManager;
    private final ConfigurationManager configurationManager;

    /**
     * Makes sure the log exists with a header before any row is appended. A
     * ConfigurationNotFoundException from the settings lookup propagates, so no instance is
     * created without a usable setting.
     */
    ManufacturingLogImpl(CommunicationManager communicationManager, ConfigurationManager configurationManager) throws ConfigurationNotFoundException {
        this.communicationManager = communicationManager;
        this.configurationManager = configurationManager;
        createManufactureLogFileIfNotExists();
    }

    /**
     * Opens the file with append set to false, so any existing content is truncated and only the
     * header line remains. An IOException, such as a missing directory, is logged and swallowed,
     * so callers cannot tell that the file was not written.
     */
    private void create() throws ConfigurationNotFoundException {

        try (BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream((settingsProxy.getGlobalSettings()).getProperty(MANUFACTURE_LOG_DIRECTORY) + File.separator + "manufacture.log", false), StandardCharsets.UTF_8))) {
            fileWriter.write(Stream.of(ManufacturingEntry.values()).map(ManufacturingEntry::getCsvKey).collect(Collectors.joining(",")));
            fileWriter.newLine();
        } catch (IOException ex) {
            LOGGER.error("Error writing to manufacturing log.", ex);
        }

    }

    /**
     * Creates the file first, so a log deleted since construction gets its header before this row.
     * The file is then opened in append mode.
     */
    private void write() throws ConfigurationNotFoundException {
        createManufactureLogFileIfNotExists();
        try (BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream((settingsProxy.getGlobalSettings()).getProperty(MANUFACTURE_LOG_DIRECTORY) + File.separator + "manufacture.log", true), StandardCharsets.UTF_8))) {
            // Values are joined in map order with a comma; a value holding a comma, quote or line
            // break is quoted. Null or empty values become "", and NUL characters are stripped.
            fileWriter.write(manufacturingMap.values().stream().map(this::replaceInvalidChars).collect(Collectors.joining(",")));
            fileWriter.newLine();
        } catch (IOException ex) {
            LOGGER.error("Error writing to manufacturing log.", ex);
        }
    }

    /**
     * Null and empty both map to ""; otherwise every NUL character is removed so the row stays
     * plain text. A value holding a comma, quote or line break is enclosed in quotes, with inner
     * quotes doubled.
     */
    private String replaceInvalidChars(String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        // NUL characters are removed before the quoting test, so they never decide whether the
        // value gets quoted.
        String cleaned = value.replaceAll("\\x00", "");
        if (StringUtils.containsAny(cleaned, ",\"\r\n")) {
            // Example: a"b,c becomes "a""b,c", which keeps a reader from splitting the value at
            // its comma.
            return "\"" + cleaned.replace("\"", "\"\"") + "\"";
        }
        return cleaned;
    }

    /**
     * A directory sitting at the log path also leads to create(); opening a directory for writing
     * fails there, and the failure is only logged.
     */
    private void createManufactureLogFileIfNotExists() throws ConfigurationNotFoundException {
        File f = new File((settingsProxy.getGlobalSettings()).getProperty(MANUFACTURE_LOG_DIRECTORY) + File.separator + "manufacture.log");
        if (!f.exists() || f.isDirectory()) {
            create();
        }
    }

    /**
     * A missing file is logged at info level and treated as already deleted. Any other IOException
     * propagates to saveToFile.
     */
    private void delete() throws ConfigurationNotFoundException, IOException {
        File file = new File((settingsProxy.getGlobalSettings()).getProperty(MANUFACTURE_LOG_DIRECTORY) + File.separator + "manufacture.log");
        try {
            Files.delete(file.toPath());
        } catch (NoSuchFileException e) {
            LOGGER.info("The file {} doesn't exist.", file.getName());
        }

    }

    private String convertToEmptyStringIfNull(String value) {
        // Blank values, including whitespace-only ones, also become "". This differs from
        // replaceInvalidChars, which keeps whitespace.
        return StringUtils.isNotBlank(value) ? value : "";
    }

    @Override
    public void writeManufactureLog(boolean remoteActive, boolean userLevelOem, ManufacturingLog.FlashSubject flashSubject, boolean successful) {
        // A row is written only when remote mode is off and the user level is OEM; in every other
        // case the call does nothing. A settings failure is logged, not thrown.
        if (!remoteActive && userLevelOem) {
            try {
                clearMap();
                addEntry(flashSubject, successful);
            } catch (ConfigurationNotFoundException ex) {
                LOGGER.error("Writing manufacture log failed", ex);
            }
        }
    }

    /**
     * Every key is set to "", in declaration order. On the first call this fixes the map's column
     * order. On later calls it clears the previous row, so a component that is disconnected or
     * fails to respond leaves empty cells.
     */
    private void clearMap() {
        for (ManufacturingEntry key : ManufacturingEntry.values()) {
            manufacturingMap.put(key, "");
        }
    }

    /**
     * Each add step overwrites only the entries it can read, so the order of the steps does not
     * affect column placement. write() must come last so the appended row holds the fully built
     * map.
     */
    private void addEntry(ManufacturingLog.FlashSubject flashSubject, boolean wasSuccessful) throws ConfigurationNotFoundException {
        LOGGER.info("Writing ECU data to manufacturing log");
        manufacturingMap.values().forEach(e -> e = "");

        addBikeData();
        addHmiData();
        addDuData();
        // The third argument selects the column group: false fills the BMS columns and true fills
        // the BMS2 columns.
        addBmsData(communicationManager.getBms1Com(), configurationManager.getBikeIdentification().isBms1Connected(), false);
        addBmsData(communicationManager.getBms2Com(), configurationManager.getBikeIdentification().isBms2Connected(), true);
        addAbsData();
        addEShiftData();
        addOnlyConfiguredValues();
        addFlashResultValue(flashSubject, wasSuccessful);

        write();

        LOGGER.info("Finished writing ECU data to manufacturing log");
    }

    /**
     * ABS columns are filled only when the bike identification reports ABS as connected. Each
     * value is stored only when its response is positive.
     */
    private void addAbsData() {
        if (configurationManager.getBikeIdentification().isAbsConnected()) {
            addPositiveResponseValue(ManufacturingEntry.BAS_SERIAL_NO_HU, communicationManager.getAbsCom().readSerialNumber());
            addPositiveResponseValue(ManufacturingEntry.BAS_PART_NO_HU, communicationManager.getAbsCom().readPartNumber());
            addPositiveResponseValue(ManufacturingEntry.BAS_PART_NO_KIT, communicationManager.getAbsCom().readPartNumberKit());
            addPositiveResponseValue(ManufacturingEntry.BAS_HW_VERSION, communicationManager.getAbsCom().readHardwareVersion());
            addPositiveResponseValue(ManufacturingEntry.BAS_SW_VERSION, communicationManager.getAbsCom().readSoftwareVersion());
            addPositiveResponseValue(ManufacturingEntry.BAS_MANUFACTURING_DATE, communicationManager.getAbsCom().readManufacturingDate());
            try {
                // BAS_PAR_ID comes from the AbsVariantCode parameter of the variant-code response.
                // A DataAccessException is logged and the cell stays "".
                ComplexResponse response = communicationManager.getAbsCom().readVariantCode();
                manufacturingMap.put(ManufacturingEntry.BAS_PAR_ID, response.getParameterByName("AbsVariantCode").getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.warn("Error reading abs variant code", ex);
            }
        }
    }

    /**
     * Skipped entirely when no HMI is connected. The component type is read once and used both to
     * decode the serial number and to decide whether the frontend software version is read.
     */
    private void addHmiData() {
        if (configurationManager.getBikeIdentification().isHmiConnected()) {
            ComponentType hmiType = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType();
            manufacturingMap.put(ManufacturingEntry.BUI_SERIAL_NO, getHmiSerialNumber(hmiType));
            addPositiveResponseValue(ManufacturingEntry.BUI_PART_NO, communicationManager.getHmiCom().readPartNumber());
            addPositiveResponseValue(ManufacturingEntry.BUI_HW_VERSION, communicationManager.getHmiCom().readHardwareVersion());
            addPositiveResponseValue(ManufacturingEntry.BUI_SW_VERSION, communicationManager.getHmiCom().readSoftwareVersion());
            if (hmiType.isBUI27x()) {
                addPositiveResponseValue(ManufacturingEntry.BUI_SW_VERSION_FRONTEND, communicationManager.getHmiCom().readSoftwareVersionFrontend());
            }
            addPositiveResponseValue(ManufacturingEntry.BUI_MANUFACTURING_DATE, communicationManager.getHmiCom().readManufacturingDate());
        }
    }

    /**
     * The serial decoder is chosen by HMI type: Nyon uses the 27x decoder, and CUI1xx uses the 21x
     * decoder. A negative response, or a type that matches no branch, yields "".
     */
    private String getHmiSerialNumber(ComponentType hmiType) {
        ComplexResponse response = communicationManager.getHmiCom().readSerialNumber();
        String serialNo = "";

        if (response.isPositive()) {
            if (hmiType.isBUI21x()) {
                serialNo = SerialNumberHelper.getSerialnumberBui21x(response).toString();
            } else if (hmiType.isBUI25x()) {
                serialNo = SerialNumberHelper.getSerialnumberBui25x(response).toString();
            } else if (hmiType.isNyon()) {
                serialNo = SerialNumberHelper.getSerialnumberBui27x(response).toString();
            } else if (hmiType.isBUI33x()) {
                serialNo = SerialNumberHelper.getSerialnumberBui33x(response).toString();
            } else if (hmiType.isCUI1xx()) {
                serialNo = SerialNumberHelper.getSerialnumberBui21x(response).toString();
            }
        }
        return serialNo;

    }

    private void addDuData() {
        // The DU accessor is fetched before the connection check, but no read happens unless the
        // DU is connected.
        Du du = communicationManager.getDuCom();
        if (configurationManager.getBikeIdentification().isDuConnected()) {
            // The software version is read first because the versioned serial-number read needs
            // it. If either the version or the component type is null, the serial read falls back
            // to the overload without arguments.
            Version swVersion = getVersionFromEcu(du);
            ComponentType compType = configurationManager.getBikeIdentification().getDuIdentification().getComponentType();
            ComplexResponse response = (swVersion != null && compType != null) ? du.readSerialNumber(swVersion, compType) : du.readSerialNumber();
            addPositiveResponseValue(ManufacturingEntry.DU_SERIAL_NO, response);
            addPositiveResponseValue(ManufacturingEntry.DU_PART_NO, du.readPartNumber());
            addPositiveResponseValue(ManufacturingEntry.DU_HW_VERSION, du.readHardwareVersion());
            // The software-version cell holds the parsed Version's text rather than the raw
            // response, and it is "" when parsing failed.
            manufacturingMap.put(ManufacturingEntry.DU_SW_VERSION, swVersion != null ? swVersion.toString() : "");
            addPositiveResponseValue(ManufacturingEntry.DU_MANUFACTURING_DATE, du.readManufacturingDate());
        }
    }

    /**
     * Returns null when the software-version response cannot be turned into a Version. Callers
     * treat null as an unknown version and switch to their fallback reads.
     */
    private Version getVersionFromEcu(Ecu ecu) {
        ComplexResponse swVersionResponse = ecu.readSoftwareVersion();
        try {
            return swVersionResponse.getVersion();
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Failed ro read software version", ex);
            return null;
        }
    }

    /**
     * Reads nothing when the BMS is not connected. A parsed software version selects the versioned
     * serial-number read, and isBmsTwo only decides which five columns receive the values.
     */
    private void addBmsData(Bms bms, boolean bmsConnected, boolean isBmsTwo) {
        if (bmsConnected) {
            Version swVersion = getVersionFromEcu(bms);
            ComplexResponse response = swVersion != null ? bms.readSerialNumber(swVersion) : bms.readSerialNumber();

            if (isBmsTwo) {
                addPositiveResponseValue(ManufacturingEntry.BMS2_SERIAL_NO, response);
                addPositiveResponseValue(ManufacturingEntry.BMS2_PART_NO, bms.readPartNumber());
                addPositiveResponseValue(ManufacturingEntry.BMS2_HW_VERSION, bms.readHardwareVersion());
                manufacturingMap.put(ManufacturingEntry.BMS2_SW_VERSION, swVersion != null ? swVersion.toString() : "");
                addPositiveResponseValue(ManufacturingEntry.BMS2_MANUFACTURING_DATE, bms.readManufacturingDate());
            } else {
                addPositiveResponseValue(ManufacturingEntry.BMS_SERIAL_NO, response);
                addPositiveResponseValue(ManufacturingEntry.BMS_PART_NO, bms.readPartNumber());
                addPositiveResponseValue(ManufacturingEntry.BMS_HW_VERSION, bms.readHardwareVersion());
                manufacturingMap.put(ManufacturingEntry.BMS_SW_VERSION, swVersion != null ? swVersion.toString() : "");
                addPositiveResponseValue(ManufacturingEntry.BMS_MANUFACTURING_DATE, bms.readManufacturingDate());
            }
        }
    }

    /**
     * With a DU connected, ID, application ID, date and location come from the DU, and
     * configuration supplies them when a response is negative. The remaining bike and DU fields
     * are stored only for positive responses. Without a DU, only the first five columns are
     * filled, all from configuration.
     */
    private void addBikeData() {
        if (configurationManager.getBikeIdentification().isDuConnected()) {
            ComplexResponse response = communicationManager.getDuCom().readBikeId();
            manufacturingMap.put(ManufacturingEntry.BIKE_ID, response.isPositive() ? response.toString() : configurationManager.getConfigurationValue(ConfigurationKey.BIKE_ID));
            response = communicationManager.getDuCom().readApplicationId();
            manufacturingMap.put(ManufacturingEntry.APPLICATION_ID, response.isPositive() ? response.toString() : getApplicationIdToWrite());
            response = communicationManager.getDuCom().readBikeManufacturingDate();
            manufacturingMap.put(ManufacturingEntry.BIKE_MANUFACTURING_DATE, response.isPositive() ? response.toString() : configurationManager.getConfigurationValue(ConfigurationKey.DATE_OF_MANUFACTURE));
            // The time column always comes from the local clock, never from an ECU.
            manufacturingMap.put(ManufacturingEntry.BIKE_MANUFACTURING_TIME, I18NDateTimesFormats.getLocalTime(new Date()));
            response = communicationManager.getDuCom().readBikeManufactureLocation();
            manufacturingMap.put(ManufacturingEntry.BIKE_MANUFACTURING_LOCATION, response.isPositive() ? response.toString() : configurationManager.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
            addPositiveResponseValue(ManufacturingEntry.BIKE_LIGHT_SWITCHING, communicationManager.getDuCom().readLightSwitchingMode());
            addPositiveResponseValue(ManufacturingEntry.BIKE_MAX_GEAR_RATIO, communicationManager.getDuCom().readMaxGearRatio());
            addPositiveResponseValue(ManufacturingEntry.BIKE_MIN_GEAR_RATIO, communicationManager.getDuCom().readMinGearRatio());
            addPositiveResponseValue(ManufacturingEntry.BIKE_WHEEL_SIZE, communicationManager.getDuCom().readWheelSize());
            addPositiveResponseValue(ManufacturingEntry.BIKE_BATTERY_KEY_NUMBER, communicationManager.getDuCom().readBatteryLockKeyNumber());
            addPositiveResponseValue(ManufacturingEntry.BIKE_LIGHT_OUTPUT, communicationManager.getDuCom().readLightPowerSupplyLevel());
            addPositiveResponseValue(ManufacturingEntry.DU_IBD_LIGHT_POWER_RESERVE, communicationManager.getDuCom().readLightPower());
            addPositiveResponseValue(ManufacturingEntry.DU_CONF_HPP_ENABLE, communicationManager.getDuCom().readHighPowerPortMode());
        } else {
            manufacturingMap.put(ManufacturingEntry.BIKE_ID, configurationManager.getConfigurationValue(ConfigurationKey.BIKE_ID));
            manufacturingMap.put(ManufacturingEntry.APPLICATION_ID, getApplicationIdToWrite());
            String manufactureDate = configurationManager.getConfigurationValue(ConfigurationKey.DATE_OF_MANUFACTURE);
            String currentDate = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
            // A blank configured date falls back to today's date in ISO yyyy-MM-dd form.
            manufacturingMap.put(ManufacturingEntry.BIKE_MANUFACTURING_DATE, StringUtils.isBlank(manufactureDate) ? currentDate : manufactureDate);
            manufacturingMap.put(ManufacturingEntry.BIKE_MANUFACTURING_TIME, I18NDateTimesFormats.getLocalTime(new Date()));
            manufacturingMap.put(ManufacturingEntry.BIKE_MANUFACTURING_LOCATION, configurationManager.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
        }
    }

    /**
     * A non-blank configured PAR ID from the container configuration wins. Otherwise the
     * application ID from the bike identification is used.
     */
    private String getApplicationIdToWrite() {
        String applId = configurationManager.getContainerConfiguration().getConfiguredParId();
        return StringUtils.isNotBlank(applId) ? applId :
            configurationManager.getBikeIdentification().getApplicationId();
    }

    /**
     * eShift columns are written only when an eShift is connected. The serial number goes through
     * a vendor-specific decoder, and the other fields are stored only for positive responses.
     */
    private void addEShiftData() {
        if (configurationManager.getBikeIdentification().isEshiftConnected()) {
            addPositiveResponseValue(ManufacturingEntry.DU_USER_GEARBOX_VENDOR_ID, communicationManager.getEshiftCom().readVendorId());
            addPositiveResponseValue(ManufacturingEntry.DU_USER_GEARBOX_PRODUCT_ID, communicationManager.getEshiftCom().readProductId());
            manufacturingMap.put(ManufacturingEntry.DU_USER_GEARBOX_SERIAL_NUMBER, getEshiftSerialNumber());
            addPositiveResponseValue(ManufacturingEntry.DU_USER_GEARBOX_SOFTWARE_VERSION, communicationManager.getEshiftCom().readSoftwareVersion());
            addPositiveResponseValue(ManufacturingEntry.DU_USER_GEARBOX_HARDWARE_VERSION, communicationManager.getEshiftCom().readHardwareVersion());
        }
    }

    private String getEshiftSerialNumber() {
        ComplexResponse response = communicationManager.getEshiftCom().readSerialNumber();
        String serialNumber = "";

        if (response.isPositive()) {
            // A vendor ID that starts with SHIMANO, in any letter case, selects the Shimano
            // decoder; every other vendor uses the general one.
            if (StringUtils.startsWithIgnoreCase(configurationManager.getBikeIdentification().getEShiftIdentification().getVendorId(), "SHIMANO")) {
                serialNumber = SerialNumberHelper.getSerialnumberEShiftShimano(response.toString());
            } else {
                serialNumber = SerialNumberHelper.getSerialnumberEShiftGeneral(response.toString());
            }
        }

        return serialNumber;
    }

    /**
     * These two columns come only from configuration and are written on every run, whatever is
     * connected.
     */
    private void addOnlyConfiguredValues() {
        manufacturingMap.put(ManufacturingEntry.OEM_PART_NUMBER, convertToEmptyStringIfNull(configurationManager.getConfigurationValue(ConfigurationKey.OEM_PARTNUMBER)));
        manufacturingMap.put(ManufacturingEntry.INFO_TEXT, convertToEmptyStringIfNull(configurationManager.getConfigurationValue(ConfigurationKey.INFO_TEXT)));
    }

    @Override
    public void saveToFile(File file) {
        // The order is copy, delete, recreate. If the copy throws, delete and create are skipped,
        // so the existing log is kept. After a successful run the log holds only the header.
        try {
            File source = new File((settingsProxy.getGlobalSettings()).getProperty(MANUFACTURE_LOG_DIRECTORY) + File.separator + "manufacture.log");
            FileUtils.copyFile(source, file);
            delete();
            create();
        } catch (IOException | ConfigurationNotFoundException e) {
            LOGGER.error("Error saving manufacture log to file.", e);
        }
    }

    @Override
    public boolean checkOnStart() {
        // Returns true only when the directory is valid and the header's column count does not
        // match the enum. The warning is shown first, and true is still returned if the dialog
        // fails.
        if (isManufacturerlogPathValid() && !isManufactureLogConsistent()) {
            String title = BUNDLE.getString("ManufacturingLog.formatcheck.title");
            String msg = String.format(
                    BUNDLE.getString("ManufacturingLog.formatcheck.message"),
                    SIZE_SAVE_ON_EXIT);

            try {
                // invokeAndWait runs the modal dialog on the event dispatch thread and blocks this
                // thread until the user closes it.
                EventQueue.invokeAndWait(() -> TestableJOptionPane.showMessageDialog(msg, title,
                        javax.swing.JOptionPane.WARNING_MESSAGE));
            } catch (InvocationTargetException ex) {
                LOGGER.error("checkOnStart() -> showMessageDialog() interrupted!", ex);
            } catch (InterruptedException in) {
                LOGGER.error("Failure on thread. The thread has been interrupted");
                // Restores the interrupt flag, which was cleared when InterruptedException was
                // thrown, so callers further up can still see it.
                Thread.currentThread().interrupt();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isManufacturerlogPathValid() {
        try {
            String folder = settingsProxy.getGlobalSettings().getProperty(MANUFACTURE_LOG_DIRECTORY);
            if (folder == null) {
                return false;
            }
            Path path = FileSystems.getDefault().getPath(folder);
            if (path.toFile().isDirectory()) {
                return true;
            } else {
                LOGGER.error("Error saving manufacture data. Please check path settings.");
                TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeOnExit.ManufacturerError"), "",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        } catch (ConfigurationNotFoundException | HeadlessException ex) {
            LOGGER.error("Error saving manufacture data. Please check path settings.", ex);
            TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeOnExit.ManufacturerError"), "",
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
        }
        return false;
    }

    @Override
    public boolean isManufacturingLogTooBig() {
        return size() > SIZE_SAVE_ON_EXIT;
    }

    /**
     * Reads only the first line and compares its comma-separated field count with the number of
     * enum constants. An empty file, whose header is null, counts as inconsistent. An invalid path
     * returns false. A settings or read error returns true, so no warning is raised.
     */
    private boolean isManufactureLogConsistent() {
        boolean check = false;

        if (isManufacturerlogPathValid()) {
            String fileName;
            try {
                fileName = settingsProxy.getGlobalSettings().getProperty(MANUFACTURE_LOG_DIRECTORY) + File.separator + "manufacture.log";
            } catch (ConfigurationNotFoundException e) {
                LOGGER.error("Error checking manufacture log file. Check path settings.", e);
                return true;
            }

            try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
                String header = in.readLine();

                if (header != null && header.split(",").length == ManufacturingEntry.values().length) {
                    check = true;
                }
            } catch (IOException e) {
                LOGGER.error("Error checking manufacture log file. Check path settings.", e);
                return true;
            }
        }
        return check;
    }

    private void addFlashResultValue(ManufacturingLog.FlashSubject flashSubject, boolean wasSuccessful) {
        // Joins the subject's toString with the outcome: a subject whose text is X gives X_SUCCESS
        // when successful and X_FAILED otherwise.
        String flashResultEntry = wasSuccessful ?
            flashSubject.toString() + "_SUCCESS" :
            flashSubject.toString() + "_FAILED";
        manufacturingMap.put(ManufacturingEntry.FLASH_RESULT, flashResultEntry);
    }

    /**
     * A negative response leaves the entry unchanged, which after clearMap is "".
     */
    private void addPositiveResponseValue(ManufacturingEntry key, ComplexResponse response) {
        if (response.isPositive()) {
            manufacturingMap.put(key, response.toString());
        }
    }

    // Counts the lines of the log file; a non-empty file without line breaks counts as one line.
    private int size() {
        // Counts newline bytes in 1024-byte chunks. Example: a header and three rows, each ending
        // in a newline, give 4. A missing or unreadable file logs the error and returns 0.
        int count = 0;
        boolean empty = true;
        String filename;
        try {
            filename = SettingsProxy.getInstance().getGlobalSettings().getProperty(MANUFACTURE_LOG_DIRECTORY) + File.separator + "manufacture.log";
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("error calculating size", e);
            return 0;
        }

        try (InputStream is = new BufferedInputStream(new FileInputStream(filename))) {
            byte[] c = new byte[1024];
            int readChars;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            // empty is cleared as soon as any byte is read. This tells a zero-byte file, which
            // gives 0, apart from one line without a trailing newline, which gives 1.
            return count == 0 && !empty ? 1 : count;
        } catch (IOException ex) {
            LOGGER.error("error calculating size", ex);
            return 0;
        }
    }
}
