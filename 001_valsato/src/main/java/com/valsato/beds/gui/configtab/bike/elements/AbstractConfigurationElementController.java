package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.ConverterUtils;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfigurationElementController {

    public static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory
            .newDefaultResourceBundle();
    private static final Logger LOGGER = LoggerFactory
            .getLogger(AbstractConfigurationElementController.class);
    /**
     * Package-private, so subclasses in this package use the element and services directly;
     * clearValue in the combo box controller writes through configurationManager.
     */
    final AbstractConfigurationElement controlledElement;
    final ConfigurationManager configurationManager;
    final RightsManager rightsManager;

    /**
     * Starts valid and disabled; the border is first repainted by a setValid or setEnabled call.
     */
    boolean valid = true;
    private boolean enabled = false;

    public AbstractConfigurationElementController(
            AbstractConfigurationElement controlledElement,
            ConfigurationManager configurationManager,
            RightsManager rightsManager) {
        this.controlledElement = controlledElement;
        this.configurationManager = configurationManager;
        this.rightsManager = rightsManager;
    }

    public abstract void validateValue();

    public abstract void validateSettings();

    public abstract void clearValue();

    public boolean isValid() {
        // A hidden element never blocks validation, whatever its last valid flag.
        return !isVisible() || valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
        // With valid || !enabled, a disabled element is always painted valid, while the flag
        // itself keeps the real result.
        getConfigurationElement().paintBorder(valid || !enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        getConfigurationElement().getControlledComponent()
                .setEnabled(enabled);
        // Repaints from the stored valid flag, so re-enabling an element whose value is invalid
        // brings the invalid border back.
        getConfigurationElement().paintBorder(valid || !enabled);
    }

    public boolean isVisible() {
        return getConfigurationElement().isVisible();
    }

    public void setVisible(boolean visible) {
        getConfigurationElement().setVisible(visible);
    }

    public void requestFocus() {
        // Disabled components are not given focus.
        if (enabled) {
            controlledElement.getControlledComponent()
                    .requestFocusInWindow();
        }
    }

    public AbstractConfigurationElement getConfigurationElement() {
        return controlledElement;
    }

    boolean isAdminWithContainerOrBike() {
        // Both the OEM_ADMIN mode and the container or connection condition must hold.
        return rightsManager.getMode() == Mode.OEM_ADMIN
                && isContainerLoadedOrBikeConnected();
    }

    boolean isAdminWithContainerOrBuiConnected() {
        return rightsManager.getMode() == Mode.OEM_ADMIN
                && isContainerLoadedOrBuiConnected();
    }

    boolean isOemWithContainerOrBike() {
        return rightsManager.getUserLevel() == UserLevel.OEM
                && isContainerLoadedOrBikeConnected();
    }

    private boolean isContainerLoadedOrBuiConnected() {

        boolean buiConnected = configurationManager.getBikeIdentification()
                .isHmiConnected();
        boolean buiAppMode = configurationManager.getBikeIdentification()
                .getHmiIdentification().isApplication();
        // Same rule as isContainerLoadedOrBikeConnected, except that with an HMI connected the
        // HMI, not the DU, must report application mode.
        if (buiConnected) {
            return buiAppMode && configurationManager.isContainerCompatibleWithBike()
                    && (configurationManager.isContainerConfiguredToBike()
                    || !configurationManager.isContainerLoaded());
        }
        return configurationManager.isContainerConfiguredToBike();
    }

    public abstract String getDisplayTextForValue(String value);

    boolean isContainerLoadedOrBikeConnected() {

        boolean buiConnected = configurationManager.getBikeIdentification()
                .isHmiConnected();
        boolean duConnected = isConfigurableBikeConnected();
        // With an HMI connected, three things must hold: the DU is in application mode, the
        // compatibility check passes, and either the container is configured to the bike or none
        // is loaded. For example, HMI and DU connected with no container loaded and a passing
        // compatibility check gives true. Without an HMI, only a container configured to the bike
        // counts, and the DU is not checked.
        if (buiConnected) {
            return duConnected
                    && configurationManager.isContainerCompatibleWithBike()
                    && (configurationManager.isContainerConfiguredToBike()
                    || !configurationManager.isContainerLoaded());
        }
        return configurationManager.isContainerConfiguredToBike();
    }

    boolean isConfigurableBikeConnected() {
        return configurationManager.getBikeIdentification()
                .getDuIdentification().isApplication();
    }

    boolean isIbdWithBuiConnected() {
        // Unlike the admin checks, IBD users need no container configured to the bike; application
        // mode and compatibility are enough.
        return rightsManager.getUserLevel() == UserLevel.IBD
                && configurationManager
                .getBikeIdentification().getHmiIdentification()
                .isApplication()
                && configurationManager.isContainerCompatibleWithBike();
    }

    boolean isIbdWithBikeConnected() {
        return rightsManager.getUserLevel() == UserLevel.IBD
                && isConfigurableBikeConnected()
                && configurationManager.isContainerCompatibleWithBike();

    }

    Version getDuUpdateVersion() {
        /*
         * With a loaded container, its CFF version bounds the DU version if
         * present. Otherwise it's bound to the DU SW version.
         */
        if (configurationManager.isContainerLoaded()) {
            // Asks the loaded container for the DU version tied to its configured par id, with
            // NONE as component and system type. A blank answer falls through to the connected
            // DU's own version.
            String cffVersion = configurationManager.getContainerConfiguration()
                    .getContainerController().getBoschContainerCommonInterface()
                    .getSwVersionConnectedDu(ComponentType.NONE,
                            Constants.SystemType.NONE, configurationManager.getContainerConfiguration()
                                    .getConfiguredParId());
            if (!StringUtils.isBlank(cffVersion)) {
                return versionFromStringOrZeroVersion(cffVersion);
            }
        }

        return versionFromStringOrZeroVersion(
                configurationManager.getBikeIdentification().getDuIdentification()
                        .getSwVersion());
    }

    Version hmiUpdateVersion(ComponentType type) {
        /*
         * With a loaded container, it's the CFF version that bounds the HMI
         * version rather than the HMI SW version.
         */
        if (configurationManager.isContainerLoaded()) {
            // Unlike getDuUpdateVersion, a blank container entry is not replaced by the connected
            // HMI's version; it becomes 0.0.0.0.
            return getContainerVersionForComponent(type);
        } else {
            return getVersionForConnectedHmi(type);
        }
    }

    Version getVersionForConnectedHmi(ComponentType component) {
        String version = "";
        if (configurationManager.getBikeIdentification().getHmiIdentification()
                .getComponentType() == component) {
            version = configurationManager.getBikeIdentification()
                    .getHmiIdentification().getSwVersion();
        }
        return versionFromStringOrZeroVersion(version);
    }

    Version getContainerVersionForComponent(ComponentType component) {
        String version = "";
        if (configurationManager.isContainerLoaded()) {
            version = configurationManager.getContainerConfiguration()
                    .getContainerController().getBoschContainerCommonInterface()
                    .getSwVersionConnectedHmi(component);
        }
        return versionFromStringOrZeroVersion(version);
    }

    Version getFirmwareVersionFromContainer(ComponentType type) {
        String cffVersion = "";
        if (configurationManager.isContainerLoaded()) {
            // Reads the general firmware entry for the type, whereas the next method and
            // getContainerVersionForComponent read the connected-HMI entry.
            cffVersion = configurationManager.getContainerConfiguration()
                    .getContainerController().getBoschContainerCommonInterface()
                    .getSwVersion(type);
        }
        return versionFromStringOrZeroVersion(cffVersion);
    }

    boolean containerHasFirmwareForComponent(ComponentType type) {
        if (configurationManager.isContainerLoaded()) {
            String version = configurationManager.getContainerConfiguration()
                    .getContainerController().getBoschContainerCommonInterface()
                    .getSwVersionConnectedHmi(type);
            // A blank or null entry counts as no firmware, and without a loaded container the
            // answer is false.
            return StringUtils.isNotBlank(version);
        }
        return false;
    }

    Version getDuBikeVersion() {
        String duVersionString = configurationManager.getBikeIdentification()
                .getDuIdentification().getSwVersion();
        return versionFromStringOrZeroVersion(duVersionString);
    }

    Version versionFromStringOrZeroVersion(String version) {
        if (StringUtils.isNotBlank(version)) {
            try {
                return Version.parse(version);
            } catch (NumberFormatException | IOException ex) {
                LOGGER.warn("Failed to parse the DU software version: {}",
                        version, ex);
            }
        }
        return new Version(0, 0, 0, 0);
    }

    /**
     * Only integer input is converted; anything else gives an empty string. The result is
     * formatted with two decimals and a dot, as the numeric fields expect.
     */
    String convertFromMmToInch(String valueMM) {
        if (ConverterUtils.isInteger(valueMM)) {
            Integer tempValue = new Integer(valueMM);
            double inchValue = ConverterUtil.millimeterToInch(tempValue);
            return String.format(Locale.ROOT, "%.2f", inchValue);
        }
        return "";
    }

    String convertFromInchToMM(String valueInch) {
        // Parsed as a Double and rounded to whole millimetres by %.0f; input that fails the check
        // gives an empty string.
        if (ConverterUtils.isDouble(valueInch)) {
            Double tempValue = new Double(valueInch);
            double mmValue = ConverterUtil.inchToMillimeter(tempValue);
            return String.format("%.0f", mmValue);
        }
        return "";
    }

    ProductLine getSelectedProductLine() {
        // A loaded container's product line takes precedence over the connected bike's.
        if (configurationManager.isContainerLoaded()) {
            return configurationManager.getContainerConfiguration()
                    .getProductLine();
        } else {
            return configurationManager.getBikeIdentification()
                    .getProductLine();
        }
    }

}
