/*
 * Controls the walk-assist combo box, which doubles as a drive-off selector when drive-off is
 * supported. validateContent picks the classic model for Gen1 product lines and the other model
 * otherwise, then restores the selection from the configuration. Every selection change made
 * through the listener, setValue or setSelectedIndex writes both the index and the displayed value
 * back to the configuration. validateState chooses between the walk-assist and drive-off label and
 * decides whether the box is enabled, sometimes forcing a selection.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.util.ConverterUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WalkAssistElementController extends AbstractComboBoxElementController {

    private static final Logger LOGGER = LoggerFactory.getLogger(WalkAssistElementController.class);

    /**
     * Both models are static, so all instances of this controller share the same model objects and
     * their selection state.
     */
    private static final DefaultComboBoxModel<ComboBoxItem> MODEL_CLASSIC = new DefaultComboBoxModel<>(new ComboBoxItem[] {
            ComboBoxItem.WALKASSIST_CLASSIC_DISABLED, ComboBoxItem.WALKASSIST_CLASSIC_ENABLED });

    private static final DefaultComboBoxModel<ComboBoxItem> MODEL_VICTOR = new DefaultComboBoxModel<>(new ComboBoxItem[] {
            ComboBoxItem.WALKASSIST_VICTOR_DISABLED, ComboBoxItem.WALKASSIST_VICTOR_ENABLED });

    private final ComboBoxElement element;
    private final JComboBox<ComboBoxItem> comboBox;
    /**
     * Kept in a field so validateContent can detach and reattach the same listener around a model
     * swap.
     */
    private ItemListener itemListener;

    /**
     * Creates an instance of {@link WalkAssistElementController}.
     * 
     * @param configurationElement
     *            The instance of {@link ComboBoxElement} that wraps the WalkAssistComboBox
     * @param configurationManager
     *            The {@link ConfigurationManager}
     * @param rightsManager
     *            The {@link RightsManager}
     */
    public WalkAssistElementController(ComboBoxElement configurationElement, ConfigurationManager configurationManager,
            RightsManager rightsManager) {
        super(configurationElement, configurationManager, rightsManager, ConfigurationKey.WALK_ASSIST_INDEX);
        this.element = configurationElement;
        this.comboBox = (JComboBox)element.getControlledComponent();
        init();
    }

    private void init() {
        // Starts with the non-classic model until validateContent chooses by product line.
        comboBox.setModel(MODEL_VICTOR);
        itemListener = event -> {
            // Only SELECTED events are handled, so the DESELECTED event for the previous item
            // causes no second write.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                LOGGER.debug("Walk assist option changed to '{}'", event.getItem());
                validateValue();
                writeToConfiguration();
            }
        };
        comboBox.addItemListener(itemListener);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        writeToConfiguration();
    }

    @Override
    public void setSelectedIndex(Integer index) {
        super.setSelectedIndex(index);
        writeToConfiguration();
    }

    private void writeToConfiguration() {
        int index = getSelectedIndex();
        // An index of -1 (nothing selected) is stored as null rather than as -1.
        configurationManager.setConfigurationValue(ConfigurationKey.WALK_ASSIST_INDEX, index >= 0 ? index : null);
        configurationManager.setConfigurationValue(ConfigurationKey.WALK_ASSIST_VALUE, getValue());
    }

    @Override
    void validateContent() {
        // The listener is detached while the model is swapped and reattached before the value is
        // restored, so the restore below runs with it attached.
        comboBox.removeItemListener(itemListener);
        comboBox.setModel(getSelectedProductLine().isGen1() ? MODEL_CLASSIC : MODEL_VICTOR);
        comboBox.addItemListener(itemListener);
        // The stored display value takes priority; the stored index is used only when the value is
        // blank, and with no integer index the selection is cleared with -1.
        String value = configurationManager.getConfigurationValue(ConfigurationKey.WALK_ASSIST_VALUE);
        if (!StringUtils.isBlank(value)) {
            setValue(value);
        } else {
            String index = configurationManager.getConfigurationValue(ConfigurationKey.WALK_ASSIST_INDEX);
            if (ConverterUtils.isInteger(index)) {
                setSelectedIndex(Integer.parseInt(index));
            } else {
                setSelectedIndex(-1);
            }
        }
    }

    private boolean isDriveOffSupported() {
        // A loaded container's configuration takes priority over the connected bike's
        // identification.
        if (configurationManager.isContainerLoaded()) {
            return configurationManager.getContainerConfiguration().isDriveOffSupported();
        }
        return configurationManager.getBikeIdentification().isDriveOffSupported();
    }

    @Override
    void validateState() {
        if (isDriveOffSupported()) {
            validateDriveOffState();
        } else {
            validateWalkAssistState();
        }
    }

    private void validateWalkAssistState() {
        showWalkAssistField();
        boolean enabled = false;
        // Only administrators with a container or bike, or IBD users with a bike connected, can
        // get an enabled box; everyone else gets it disabled.
        if (isAdminWithContainerOrBike() || isIbdWithBikeConnected()) {
            // With a Gen1 DU connected, the box is enabled only if the GK type text matches
            // exactly and the walk-assist state is positive. Otherwise the displayed value is
            // forced to the state's text, or to the classic disabled item when the state is not
            // positive.
            if (configurationManager.getBikeIdentification().isDuConnected() && getSelectedProductLine().isGen1()) {
                ComplexResponse gkType = configurationManager.getBikeIdentification().getDuIdentification().getGkType();
                ComplexResponse waState = configurationManager.getBikeIdentification().getDuIdentification().getWalkAssistState();
                enabled = "Glockenkern gehaertet".equals(gkType.toString()) && waState.isPositive();
                if (!enabled) {
                    setValue(waState.isPositive() ? waState.toString() : ComboBoxItem.WALKASSIST_CLASSIC_DISABLED.getValue());
                }
            } else {
                // Users with the right permissions get an enabled box in every case except a
                // connected Gen1 DU.
                enabled = true;
            }
        }
        setEnabled(enabled);
    }

    private void validateDriveOffState() {
        showDriveOffField();
        // In drive-off mode the box is always disabled, and for qualifying users the second entry
        // (index 1) is forced and written to the configuration.
        setEnabled(false);
        if (isAdminWithContainerOrBike() || isIbdWithBikeConnected()) {
            setSelectedIndex(1);
        }
    }

    private void showWalkAssistField() {
        element.setLabel(BUNDLE.getString("EBikeConfigurationTab.lblWalkAssistance.text"));
        comboBox.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.comboBox_WalkAssistance.toolTipText"));
    }

    private void showDriveOffField() {
        element.setLabel(BUNDLE.getString("EBikeConfigurationTab.lblWalkAssistance.text2"));
        comboBox.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.comboBox_DriveOff.toolTipText"));
    }
}
