package com.valsato.ebike.utils;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows the validation of the configuration file.
 *
 */
public class ConfigUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigUtil.class);

    private static final String FALSE = "false";

    private static final int MIN_VERSION_ELEMENTS = 4;

    // The path and filename of the template file that holds the minimum required configuration
    private static String templateFileName = "EBike.cfg.template";

    /**
     * Default constructor (hidden).
     */
    private ConfigUtil() {
    }

    /**
     * Checks the global settings against the configuration template and initializes missing values.
     *
     * @return Boolean that indicates if no value had to be set to a non-blank default (true), or if at least one had (false).
     *
     * @throws ConfigurationNotFoundException
     *             Exception if no configuration was found in the configuration path
     *
     */
    public static boolean configFileValidation() throws ConfigurationNotFoundException {
        LOGGER.info("configFileValidation(): Validating logger file");

        // Load the reference properties (template)
        Properties templateProperties = loadConfigTemplateFile();

        // Validate the properties, if there's some
        // element in the template file which is
        // missing in the actual configfile, then append
        // them with empty string ""
        Enumeration<?> templatePropertyNames = templateProperties.propertyNames();

        // Template keys absent from the global settings are added with an empty value. Only null
        // counts as absent, so existing blank values are kept as they are.
        while (templatePropertyNames.hasMoreElements()) {
            Object element = templatePropertyNames.nextElement();
            if (SettingsProxy.getInstance().getGlobalSettings().getProperty(element.toString()) == null) {
                SettingsProxy.getInstance().getGlobalSettings().setProperty(element.toString(), "");
            }
        }

        // Initialize all relevant properties if not already available
        boolean unitializedValueFound = initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "proxy", "0");
        // Uses |= rather than ||, so every later key is still initialised after the first default
        // has been applied.
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "eslos_url",
                UPDATE_SERVER_URL.getDefaultBaseUrl().toString());
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "unit_distance", "0");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "unit_height", "0");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "unit_temperature", "0");
        unitializedValueFound |=
                initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "unit_circumference", "0");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "unit_speed", "0");
        unitializedValueFound |=
                initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "flashassistant_button_enabled", FALSE);
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "flashassistant_battery_key_visible", "true");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "flashassistant_flash_automatically_activated", FALSE);
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "configurationtab_configuration_comment_visible", FALSE);
        // Keys with a blank default are still written, but they never make the result false,
        // because initIfNotAvailable reports only non-blank defaults.
        unitializedValueFound |=
                initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(), "crm_country", "");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "crm_customer_name", "");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "settings_userdata_companyName", "");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "settings_userdata_customerNumber", "");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "settings_userdata_customerAddress", "");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "settings_userdata_customerPhoneNumber", "");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "settings_userdata_customerEMail", "");
        unitializedValueFound |= initIfNotAvailable(SettingsProxy.getInstance().getGlobalSettings(),
                "settings_userdata_customerWebsite", "");

        // Just in case: init manufacture log directory
        String manufactureLogDir = SettingsProxy.getInstance().getGlobalSettings().getProperty("manufacture_log_directory");
        // Resets the directory to the data path when the value is blank or the path does not
        // exist. exists() also accepts a plain file, unlike the isDirectory() checks below.
        if (StringUtils.isBlank(manufactureLogDir) || !new File(manufactureLogDir).exists()) {
            SettingsProxy.getInstance().getGlobalSettings().setProperty("manufacture_log_directory",
                    SettingsProxy.getInstance().getDataPath());
        }

        // Just in case: init bct file directory
        String bctDir = SettingsProxy.getInstance().getGlobalSettings().getProperty("last_opened_folder");
        // Falls back to the platform default directory reported by FileSystemView.
        if (StringUtils.isBlank(bctDir) || !new File(bctDir).isDirectory()) {
            SettingsProxy.getInstance().getGlobalSettings().setProperty("last_opened_folder",
                    FileSystemView.getFileSystemView().getDefaultDirectory().getPath());
        }

        // Just in case: init remote logs directory
        String remoteLogDir = SettingsProxy.getInstance().getGlobalSettings().getProperty("remote_log_directory");
        if (StringUtils.isBlank(remoteLogDir) || !new File(remoteLogDir).isDirectory()) {
            SettingsProxy.getInstance().getGlobalSettings().setProperty("remote_log_directory",
                    FileSystemView.getFileSystemView().getDefaultDirectory().getPath());
        }

        // Loading process has completed without fatal errors, return success flag
        return !unitializedValueFound;
    }

    /**
     * Checks whether a particular key-value pair is missing / blank and if this is the case the default value will be used for the
     * initialization.
     *
     * @param configurationData
     *            The object providing access to configuration data
     * @param key
     *            The required key (String)
     * @param defaultValue
     *            The value to be set (String)
     *
     * @return True if a non-blank default value was set or false if no initialization was needed
     */
    private static boolean initIfNotAvailable(final GlobalSettingsProxy configurationData, final String key, final String defaultValue) {
        // Blank covers null, empty and whitespace-only, so a value of "  " is replaced as well.
        if (StringUtils.isBlank(configurationData.getProperty(key))) {
            LOGGER.warn("No value for key '{}', setting to default '{}'.", key, defaultValue);
            configurationData.setProperty(key, defaultValue);
            // For example, "crm_country" with default "" returns false even though the key was
            // written.
            return StringUtils.isNotBlank(defaultValue);
        }

        return false;
    }

    /**
     * Reads the configuration template file and returns a properties object.
     *
     * @return Properties object
     */
    private static Properties loadConfigTemplateFile() {
        LOGGER.info("loadConfigTemplateFile(): Reading config template file");

        Properties p = new Properties();

        InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream(templateFileName);

        // An IOException is only logged, and the properties read so far are returned, so
        // validation goes on with fewer template keys.
        try {
            p.load(in);
            in.close();
        } catch (IOException ioexception) {
            LOGGER.error("loadConfigTemplateFile(): Error reading config template file", ioexception);
        }
        return p;
    }

    /**
     * Build the version string for the about dialog.
     *
     * @return The version to use in the about dialog
     */
    public static String getDisplayVersion() {
        Version fullVersion = getFullVersion();
        // Fewer than four elements cannot fill the display version, so the full version string is
        // shown instead.
        if (fullVersion.getElementCount() < MIN_VERSION_ELEMENTS) {
            LOGGER.error("getDisplayVersion(): Application version string is not valid (to short)");
            return getFullVersion().toString();
        }

        // Built from MAJOR, MINOR, BUILD and INTERNAL only; any further element of the full
        // version is left out of the display.
        Version displayVersion = new Version(
                new Integer[] { fullVersion.getMAJOR(), fullVersion.getMINOR(), fullVersion.getBUILD(), fullVersion.getINTERNAL() });

        return displayVersion.toString();
    }

    /**
     * Returns the implementation version.
     *
     * @return the implementation version (version.version.version.version.version)
     */
    public static Version getFullVersion() {
        // All five elements are zero when the property is absent or cannot be read or parsed.
        Version result = new Version(new Integer[] { 0, 0, 0, 0, 0 });

        try {
            String appVersion = SettingsProxy.getInstance().getInternalSettings().getProperty("application.version");
            if (appVersion == null) {
                return result;
            }
            // Everything from the first '-' on is dropped, e.g. "1.2.3.4.5-SNAPSHOT" is parsed as
            // "1.2.3.4.5".
            appVersion = appVersion.split("-")[0];
            return Version.parse(appVersion);
        } catch (ConfigurationNotFoundException | IOException | NumberFormatException ex) {
            LOGGER.error("getImplementationVersion(): error retrieving implementation version", ex);
        }
        return result;
    }

}
