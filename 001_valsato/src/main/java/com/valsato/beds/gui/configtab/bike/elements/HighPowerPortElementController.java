package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a controller for the high power port feature unit.
 *
 * Disabling it is verified against the ABS Variant code, a parameter from the Drive Unit, or the ABS Parameter Id in the Container.
 */
public class HighPowerPortElementController extends AbstractComboBoxElementController {
    private static final Logger LOGGER = LoggerFactory.getLogger(HighPowerPortElementController.class);

    /**
     * One static model is shared by every instance of this controller, so all combo boxes built
     * from it share the same selection.
     */
    private static final DefaultComboBoxModel MODEL = new DefaultComboBoxModel<>(new ComboBoxItem[]{
        ComboBoxItem.HIGH_POWER_PORT_ENABLED, ComboBoxItem.HIGH_POWER_PORT_DISABLED
    });

    private final ComboBoxElement element;
    private final JComboBox comboBox;
    private final Du du;

    public HighPowerPortElementController(ComboBoxElement configurationElement, ConfigurationManager configurationManager,
                                          RightsManager rightsManager, CommunicationManager communicationManager) {
        super(configurationElement, configurationManager, rightsManager, ConfigurationKey.HIGH_POWER_PORT);
        element = configurationElement;
        comboBox = (JComboBox) element.getControlledComponent();
        du = communicationManager.getDuCom();
        init();
    }

    private void init() {
        comboBox.setModel(MODEL);
        comboBox.addItemListener(event -> {
            // Only selection events are handled, so the deselect event fired for the previous item
            // is ignored. Validation runs before the value is stored.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                LOGGER.debug("High power port mode changed to '{}'", event.getItem());
                validateValue();
                configurationManager.setConfigurationValue(ConfigurationKey.HIGH_POWER_PORT, getValue());
            }
        });
    }

    // Also stores the selected value in the configuration
    @Override
    public void setSelectedIndex(Integer index) {
        super.setSelectedIndex(index);
        configurationManager.setConfigurationValue(ConfigurationKey.HIGH_POWER_PORT, getValue());
    }

    @Override
    void validateState() {
        setEnabled(isIbdWithBikeConnected() || isAdminWithContainerOrBike());
    }

    @Override
    void validateVisibility() {
        setVisible(isSupportedByBikeOrContainer());
    }

    public void onContainerProductLineChange(ProductLine productLine) {
        // Clears the stored value only when one is set and the container product line is not Gen4.
        if (getValue() != null && !productLine.isGen4()) {
            setValue(null);
        }
    }

    /**
     * Reads out the abs id from the container config or the drive unit and if it is not zero,
     * a pop-up to confirm the disabling of the high power port is shown.
     *
     * @return true if the selected value may be written, false if the user cancelled the confirmation
     */
    public boolean verifySelectedValue() {
        // Only a "FALSE" selection needs confirmation. A loaded container takes precedence over
        // the bike. If neither applies, or the drive unit is not in application mode, the write is
        // allowed without a dialog.
        if (isSupportedByBikeOrContainer() && StringUtils.equals(getValue(), "FALSE")) {
            if (configurationManager.isContainerLoaded()) {
                return verifySelectedValueByContainer();
            }
            if (configurationManager.getBikeIdentification().getDuIdentification().isApplication()) {
                return verifySelectedValueByBike();
            }
        }
        return true;
    }

    private boolean isSupportedByBikeOrContainer() {
        return configurationManager.getContainerConfiguration().getProductLine().isGen4()
            || configurationManager.getBikeIdentification().getDuIdentification().getComponentType().isBDU4xx();
    }

    private boolean verifySelectedValueByContainer() {
        var absId = configurationManager.getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID);
        return showMismatchConfirmationDialogByAbsConfiguration(absId);
    }

    /**
     * Reads out the Abs Variant Code from the drive unit and asks for confirmation,
     * if the value of the Abs Variant Code is not 0.
     */
    private boolean verifySelectedValueByBike() {
        var response = du.readAbsVariantCodeWithChecksum();
        try {
            String absId = response.getParameterByName("AbsVariantCode").getValue();
            return showMismatchConfirmationDialogByAbsConfiguration(absId);
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Failed to read and parse abs configuration from drive unit", ex);
            // "0x01" parses to 1, which is non-zero, so a failed read still shows the confirmation
            // dialog.
            return showMismatchConfirmationDialogByAbsConfiguration("0x01"); // fall back to default value "0x01"
        }
    }

    private boolean showMismatchConfirmationDialogByAbsConfiguration(String absId) {
        int id;
        try {
            id = integerIdFromStringId(absId);
        } catch (NumberFormatException ex) {
            LOGGER.error("Error parsing string ID {} to integer ID.", absId, ex);
            // An unparsable, empty or null ID counts as 0, so no dialog is shown and the write is
            // allowed.
            id = 0;
        }
        // Any non-zero ID asks for confirmation. Cancelling or closing the dialog returns false.
        if (id != 0) {
            String title = BUNDLE.getString("Bosch.diagnostic.tool");
            String message = BUNDLE.getString("EBikeConfigurationTab.HighPowerPort.warning");

            return TestableJOptionPane.showConfirmDialog(message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
        }
        return true;
    }

    private int integerIdFromStringId(String id) {
        // radix determination
        if (StringUtils.startsWithIgnoreCase(id, "0x")) { // hex
            // "0x1A" gives 26. A bare "0x" leaves an empty string and throws
            // NumberFormatException.
            return Integer.parseInt(id.substring(2), 16);
        }

        // "12" gives 12. A null ID throws NumberFormatException here.
        return Integer.parseInt(id); // dec
    }

}
