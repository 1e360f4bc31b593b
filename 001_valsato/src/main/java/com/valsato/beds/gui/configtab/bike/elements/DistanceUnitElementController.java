package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;

import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistanceUnitElementController extends AbstractComboBoxElementController {
	private static final Logger LOGGER = LoggerFactory.getLogger(DistanceUnitElementController.class);

	private static final Version KIOX_SUPPORT_MIN_VERSION = new Version(1, 2, 0, 1);

	/**
	 * A single static model is shared by every instance, so all combo boxes built by this
	 * controller show the same two items and share one selection.
	 */
	private static final DefaultComboBoxModel<ComboBoxItem> MODEL =
			new DefaultComboBoxModel<>(new ComboBoxItem[] { ComboBoxItem.UNIT_KILOMETER, ComboBoxItem.UNIT_MILES });

	private final JComboBox<ComboBoxItem> comboBox;

	public DistanceUnitElementController(ComboBoxElement distanceUnitElement, ConfigurationManager configurationManager,
			RightsManager rightsManager) {
		super(
				distanceUnitElement,
				configurationManager,
				rightsManager,
				ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX);

		@SuppressWarnings("unchecked")
		JComboBox<ComboBoxItem> cmb = (JComboBox<ComboBoxItem>) distanceUnitElement.getControlledComponent();
		comboBox = cmb;

		init();

	}

	private void init() {
		comboBox.setModel(MODEL);
		comboBox.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				LOGGER.debug("Distance unit changed to '{}'", e.getItem());
				// Validity is settled before the index and value are stored.
				validateValue();

				configurationManager.setConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX,
						getSelectedIndex());
				configurationManager.setConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE,
						getValue());
			}
		});
	}

	@Override
	public void setSelectedIndex(Integer index) {
		super.setSelectedIndex(index);

		// Both keys are written again after the base call, so the stored pair follows programmatic
		// changes as well as listener events.
		configurationManager.setConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX,
				getSelectedIndex());
		configurationManager.setConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE, getValue());
	}

	@Override
	void validateState() {
		setEnabled(isIbdWithBuiConnected() || isAdminWithContainerOrBuiConnected());
	}

	@Override
	void validateVisibility() {
		ComponentType hmiType = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType();

		if (hmiType == ComponentType.NONE) {
			// With no HMI, the element shows when no container is loaded or when the container
			// holds firmware for a supported display.
			setVisible(!configurationManager.isContainerLoaded() || isDistanceUnitSupportedByContainer());
		} else if (hmiType.isBUI21x() || hmiType.isBUI25x() || hmiType.isBUI35x()) {
			setVisible(true);
		} else if (hmiType.isBUI33x()) {
			setVisible(validateVisibilityForBui33x());
		} else {
			// Unrecognised HMI types hide the element.
			setVisible(false);
		}
	}

	private boolean validateVisibilityForBui33x() {
		Version swVersion;
		if (rightsManager.isUserInLevel(UserLevel.OEM)) {
			swVersion = hmiUpdateVersion(ComponentType.COMP_BUI330);
		} else {
			swVersion = versionFromStringOrZeroVersion(configurationManager.getBikeIdentification()
					.getHmiIdentification().getSwVersion());
		}
		return swVersion.compareTo(KIOX_SUPPORT_MIN_VERSION) >= 0;
	}

	private boolean isDistanceUnitSupportedByContainer() {
		return containerHasFirmwareForComponent(ComponentType.COMP_BUI210)
				|| containerHasFirmwareForComponent(ComponentType.COMP_BUI215)
				|| containerHasFirmwareForComponent(ComponentType.COMP_BUI250)
				|| containerHasFirmwareForComponent(ComponentType.COMP_BUI350)
				|| getFirmwareVersionFromContainer(ComponentType.COMP_BUI330).compareTo(KIOX_SUPPORT_MIN_VERSION) >= 0;
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);

		configurationManager.setConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX,
				getSelectedIndex());
		configurationManager.setConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE, getValue());
	}

	@Override
	public boolean isValid() {
		ComponentType hmiType = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType();
		if (hmiType == ComponentType.NONE) {
			// Hidden or unsupported cases return true, so an empty selection does not count
			// against them.
			return valid || !isDistanceUnitSupportedByContainer();
		} else if (hmiType.isBUI21x() || hmiType.isBUI25x() || hmiType.isBUI35x()) {
			return valid;
		} else if (hmiType.isBUI33x() && validateVisibilityForBui33x()) {
			return valid;
		}
		return true;
	}
}
