package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a controller for the light output feature unit.
 * <p>
 * It is controlled by the gen-specific configuration.
 */
public class LightOutputElementController extends AbstractComboBoxElementController {
    private static final Logger LOGGER = LoggerFactory.getLogger(LightOutputElementController.class);

    /**
     * Drive unit hardware versions are compared part by part against this value.
     */
    private static final Version DU_MIN_HW_LIGHTOUTPUT = new Version(new Integer[]{0, 0, 6, 0});

    private static final Version DU_MIN_SW_LIGHTOUTPUT = new Version(new Integer[]{1, 5, 1, 0});

    /**
     * Being static, this model and its selected item are shared by every instance of this
     * controller.
     */
    private static final DefaultComboBoxModel<ComboBoxItem> MODEL = new DefaultComboBoxModel<>(new ComboBoxItem[] {
        ComboBoxItem.LIGHT_OUTPUT_6V, ComboBoxItem.LIGHT_OUTPUT_12V
    });

    private final EBikeApplication eBikeApplication;

    private final JComboBox<ComboBoxItem> comboBox;

    /**
     * True except while setValue runs. In that window the listener skips the user-level warnings
     * and only the OEM worker status warning can still appear.
     */
    private boolean evaluateWarning = true;

    /**
     * Both tooltips are read from the bundle once, at class load; validation switches between
     * them.
     */
    private static final String TOOLTIP_DEFAULT = BUNDLE.getString("EBikeConfigurationTab.LightOutput.tooltip");

    private static final String TOOLTIP_NOT_SUPPORTED = BUNDLE.getString("EBikeConfigurationTab.LightOutput.notSupported");

    public LightOutputElementController(ComboBoxElement configurationElement, ConfigurationManager configurationManager, RightsManager rightsManager,
            EBikeApplication ebikeApp) {
        super(configurationElement, configurationManager, rightsManager, ConfigurationKey.LIGHT_OUTPUT);
        comboBox = (JComboBox<ComboBoxItem>) configurationElement.getControlledComponent();
        eBikeApplication = ebikeApp;
        init();
    }

    private void init() {
        comboBox.setModel(MODEL);
        // The order matters: validateValue refreshes the valid flag and tooltip first, then the
        // value is stored, then warnings are evaluated against the stored state.
        comboBox.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                LOGGER.debug("Light output value changed to '{}'", event.getItem());
                validateValue();
                configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_OUTPUT, getValue());
                if (evaluateWarning) {
                    evaluateLightOutputChangeWarning();
                } else if (rightsManager.isModeActive(Mode.OEM_WORKER)) {
                    evaluateLightOutputWarningOemWorker();
                }
            }
        });
    }

    @Override
    public void setValue(String value) {
        // When the container is Gen3 or Gen4, calls are ignored entirely, so the selection stays
        // at the 12 V that validateContent forces.
        if (!is12vByContainer()) {
            evaluateWarning = false;
            super.setValue(value);
            // A null value lets validateContent reapply defaults, such as 12 V for Gen3 or Gen4,
            // or 6 V for an IBD user on an older Gen2 drive unit.
            if (value == null) {
                validateContent();
            }
            evaluateWarning = true;
        }
    }

    @Override
    public void validateSettings() {
        super.validateSettings();
        validateValue();
    }

    @Override
    public void validateValue() {
        // Index -1 means nothing is selected, which is invalid whatever the product line.
        boolean valid = comboBox.getSelectedIndex() >= 0;
        if (valid) {
            ProductLine productLine = getSelectedProductLine();
            // Only Gen2 has version checks; other product lines are valid as soon as anything is
            // selected.
            if (productLine.isGen2()) {
                valid = validateValueAgainstSwVersion();
                // The software check always runs on Gen2, but the hardware version is only checked
                // with a connected drive unit.
                if (valid && configurationManager.getBikeIdentification().isDuConnected()) {
                    valid = validateValueAgainstHwVersion();
                }
            }
        }
        setValid(valid);
    }

    private boolean validateValueAgainstSwVersion() {
        Version duSwVersion = getDuUpdateVersion();
        if ((duSwVersion.compareTo(DU_MIN_SW_LIGHTOUTPUT) <= 0) && (comboBox.getSelectedItem() == ComboBoxItem.LIGHT_OUTPUT_12V)) {
            comboBox.setToolTipText(TOOLTIP_NOT_SUPPORTED);
            return false;
        } else {
            comboBox.setToolTipText(TOOLTIP_DEFAULT);
            return true;
        }
    }

    private boolean validateValueAgainstHwVersion() {
        String duHwVersion = configurationManager.getBikeIdentification().getDuIdentification().getHwVersion();
        if ((versionFromStringOrZeroVersion(duHwVersion).compareTo(DU_MIN_HW_LIGHTOUTPUT) < 0) && (comboBox.getSelectedItem() == ComboBoxItem.LIGHT_OUTPUT_12V)) {
            comboBox.setToolTipText(TOOLTIP_NOT_SUPPORTED);
            return false;
        } else {
            comboBox.setToolTipText(TOOLTIP_DEFAULT);
            return true;
        }
    }

    @Override
    void validateContent() {
        ProductLine productLine = getSelectedProductLine();
        if (is12VByProductLine(productLine)) {
            comboBox.setSelectedItem(ComboBoxItem.LIGHT_OUTPUT_12V);
        }
        // Defaults to 6 V only for an IBD user on Gen2 with a connected bike and an empty
        // selection. If both versions meet their thresholds, the box stays empty and validateValue
        // marks it invalid.
        if (rightsManager.isUserInLevel(UserLevel.IBD) && productLine.isGen2()
                && (comboBox.getSelectedIndex() < 0 && configurationManager.isBikeConnected())) {
            String duHwVersion = configurationManager.getBikeIdentification().getDuIdentification().getHwVersion();
            Version duSwVersion = getDuUpdateVersion();
            if (versionFromStringOrZeroVersion(duHwVersion).compareTo(DU_MIN_HW_LIGHTOUTPUT) < 0 || duSwVersion.compareTo(DU_MIN_SW_LIGHTOUTPUT) <= 0) {
                comboBox.setSelectedItem(ComboBoxItem.LIGHT_OUTPUT_6V);
            }
        }
    }

    @Override
    void validateVisibility() {
        setVisible(!getSelectedProductLine().isGen1());
    }

    @Override
    void validateState() {
        // Checks run in order: OEM worker mode always locks the box, then a Gen3 or Gen4 container
        // or bike locks it, then IBD users need the version checks, and all others fall back to
        // the admin rule.
        if (rightsManager.isModeActive(Mode.OEM_WORKER)) {
            setEnabled(false);
        } else if (is12vByContainer() || is12vByBike()) {
            setEnabled(false);
        } else if (rightsManager.isUserInLevel(UserLevel.IBD)) {
            setEnabled(isIbdWithBikeGen2EditableLightOutput());
        } else {
            setEnabled(isAdminWithContainerOrBike());
        }
    }

    private boolean isIbdWithBikeGen2EditableLightOutput() {
        DuIdentification duIdentification = configurationManager.getBikeIdentification().getDuIdentification();
        Version duSwVersion = getDuUpdateVersion();
        if (configurationManager.isContainerCompatibleWithBike() && duIdentification.isApplication()
                && duIdentification.getComponentType().isBDU2xx()) {
            String duHwVersion = duIdentification.getHwVersion();
            return versionFromStringOrZeroVersion(duHwVersion).compareTo(DU_MIN_HW_LIGHTOUTPUT) >= 0 && duSwVersion.compareTo(DU_MIN_SW_LIGHTOUTPUT) > 0;
        } else {
            return false;
        }
    }

    private void evaluateLightOutputChangeWarning() {
        // No warning when there is no configuration file name and the container is Gen3 or Gen4.
        if (configurationManager.getConfigurationFileName() == null && is12vByContainer()) {
            return;
        }
        // IBD is tested before OEM, and users at any other level get no warning.
        if (rightsManager.isUserInLevel(UserLevel.IBD)) {
            evaluateLightOutputWarningIbd();
        } else if (rightsManager.isUserInLevel(UserLevel.OEM)) {
            if (rightsManager.isModeActive(Mode.OEM_ADMIN)) {
                evaluateLightOutputWarningOemAdmin();
            } else {
                evaluateLightOutputWarningOemWorker();
            }
        }
    }

    private void evaluateLightOutputWarningIbd() {
        if (!is12vByBike() && comboBox.getSelectedItem() == ComboBoxItem.LIGHT_OUTPUT_12V) {
            // invokeLater shows the dialog after the listener returns, not in the middle of the
            // item event. It appears only for 12 V on a bike that is not Gen3 or Gen4.
            EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeConfigurationTab.LightOutput.warning.message"),
                    BUNDLE.getString("EBikeConfigurationTab.LightOutput.warning.title"), JOptionPane.WARNING_MESSAGE));
        }
    }

    private void evaluateLightOutputWarningOemAdmin() {
        if (comboBox.getSelectedItem() != null && getSelectedProductLine().isGen2()) {
            // For an OEM admin on Gen2, any selection warns, and the selected item's text fills
            // the message's format placeholder.
            EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(
                    String.format(BUNDLE.getString("EBikeConfigurationTab.LightOutput.warning.message.OEM"), String.valueOf(comboBox.getSelectedItem())),
                    BUNDLE.getString("EBikeConfigurationTab.LightOutput.warning.title.OEM"), JOptionPane.WARNING_MESSAGE));
        }
    }

    //Warning for OEM worker mode
    public void evaluateLightOutputWarningOemWorker() {
        // Appears only when a configuration file name is set and 12 V is selected.
        if (configurationManager.getConfigurationFileName() != null && comboBox.getSelectedItem() == ComboBoxItem.LIGHT_OUTPUT_12V) {
            eBikeApplication.showStatusWarning(BUNDLE.getString("EBikeConfigurationTab.LightOutput.warning.message"), 10);
        }
    }

    /**
     * OEM Worker - Block write according to drive unit type and HW-version.
     * The save of the data is blocked if this function returns true.
     *
     * @return true if this value is invalid, false otherwise or when check is passed.
     */
    public boolean isLightOutputOemWorkerInvalid() {
        String duHwVersion = configurationManager.getBikeIdentification().getDuIdentification().getHwVersion();
        ComponentType duType = configurationManager.getBikeIdentification().getDuIdentification().getComponentType();

        boolean hwConstraint = duType.isBDU1xx() || (duType.isBDU2xx() && versionFromStringOrZeroVersion(duHwVersion).compareTo(DU_MIN_HW_LIGHTOUTPUT) < 0);

        String lightOutPutFromConfig = configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_OUTPUT);
        boolean output12V = StringUtils.equals(lightOutPutFromConfig, ComboBoxItem.LIGHT_OUTPUT_12V.getValue());
        return hwConstraint && output12V && rightsManager.isModeActive(Mode.OEM_WORKER);
    }

    @Override
    public void setValid(boolean valid) {
        super.setValid(valid);

        // After the base update, an invalid selection on an application drive unit is painted
        // through paintBorder(false).
        if (!valid && configurationManager.getBikeIdentification().getDuIdentification().isApplication() && comboBox.getSelectedItem() != null) {
            getConfigurationElement().paintBorder(false);
        }
    }

    /**
     * Override to validate value first before returning valid state of this element.
     *
     * @return true, if this element or its value is valid.
     */
    @Override
    public boolean isValid() {
        // Calling isValid has side effects: it re-runs validation, which can change the tooltip
        // and the valid flag.
        validateValue();
        return super.isValid();
    }

    public void onContainerProductLineChange(ProductLine oldProductLine, ProductLine newProductLine) {
        // Entering Gen2 is tested first, so a move from Gen1 to Gen2 empties the selection rather
        // than taking one of the later branches.
        if (newProductLine.isGen2() && !oldProductLine.isGen2()) {
            setValue(null);
        } else if (is12VByProductLine(newProductLine)) {
            setValue("LIGHT_SUPPLY_VOLTAGE_12V");
        } else if (newProductLine.isGen1()) {
            clearValue();
        }
    }

    public boolean isValueAllowed(String value) {
        // Only the values of the two combo items are accepted; null or any other text gives false.
        return StringUtils.equalsAny(value, ComboBoxItem.LIGHT_OUTPUT_6V.getValue(), ComboBoxItem.LIGHT_OUTPUT_12V.getValue());
    }

    private boolean is12vByBike() {
        return is12VByProductLine(configurationManager.getBikeIdentification().getProductLine());
    }

    private boolean is12vByContainer() {
        return is12VByProductLine(configurationManager.getContainerConfiguration().getProductLine());
    }

    private boolean is12VByProductLine(ProductLine productLine) {
        // Gen3 and Gen4 are the product lines treated as 12 V only.
        return productLine.isGen3() || productLine.isGen4();
    }
}
