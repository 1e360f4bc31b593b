/*
 * Binds a Swing combo box of ComboBoxItem entries to one configuration key. The constructor casts
 * the element's controlled component to a JComboBox. Incoming configuration strings or indexes are
 * matched against the items' stored values. Every setter ends in validateValue, which marks the
 * element valid only while an item is selected. Clearing also writes null for the key to the
 * ConfigurationManager, so a missing or unknown value both empties the box and drops the stored
 * setting.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;

import javax.swing.JComboBox;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for element, which serves as container for a combo box and take
 * care of validation of configuration data.
 */
public abstract class AbstractComboBoxElementController extends
		AbstractConfigurationElementController {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(AbstractComboBoxElementController.class);

	/**
	 * Shared resource keys, so several on/off item pairs show the same enabled and disabled texts.
	 */
	private static final String KEY_DISABLED = "EBikeConfigurationTab.DISABLED";
	private static final String KEY_ENABLED = "EBikeConfigurationTab.ENABLED";

	/**
	 * Items for combo box, each mapping a configuration value to the
	 * translated text to be displayed.
	 */
	public static enum ComboBoxItem {

		/**
		 * Each constant pairs the string kept in the configuration with a display text looked up
		 * once, when the enum is initialised, from the BUNDLE inherited from the base controller.
		 * Values are not unique: AUTO_DOWN_SHIFT_ENABLED and HIGH_POWER_PORT_ENABLED both hold
		 * "TRUE". A value therefore only identifies an item within the set one combo box holds.
		 */
		LIGHT_SWITCH_OPTION_DISABLED(
				"No light switching over DU",
				BUNDLE.getString("EBikeConfigurationTab.DISABLED")), //$NON-NLS-1$
		LIGHT_SWITCH_OPTION_ENABLED(
				"Light over DU",
				BUNDLE.getString("EBikeConfigurationTab.ENABLED")), //$NON-NLS-1$

		LIGHT_SWITCH_OPTION_DEACTIVATED("Bike light disabled", BUNDLE
				.getString("EBikeConfigurationTabVictor.lightSwitchingOption.DEACTIVATED")), //$NON-NLS-1$ //$NON-NLS-2$
		LIGHT_SWITCH_OPTION_SWITCHABLE("Bike light switchable", BUNDLE
				.getString("EBikeConfigurationTabVictor.lightSwitchingOption.SWITCHABLE")), //$NON-NLS-1$ //$NON-NLS-2$
		LIGHT_SWITCH_OPTION_PERMANENT_ON("Bike light permanently on", BUNDLE
				.getString("EBikeConfigurationTabVictor.lightSwitchingOption.PERMANENT_ON")), //$NON-NLS-1$ //$NON-NLS-2$

		WALKASSIST_CLASSIC_DISABLED(
				"WalkAssist disabled",
				BUNDLE.getString(KEY_DISABLED)),
		WALKASSIST_CLASSIC_ENABLED(
				"WalkAssist enabled",
				BUNDLE.getString(KEY_ENABLED)),

		WALKASSIST_VICTOR_DISABLED(
				"off/disabled/inactive",
				BUNDLE.getString(KEY_DISABLED)),
		WALKASSIST_VICTOR_ENABLED(
				"on/enabled/active",
				BUNDLE.getString(KEY_ENABLED)),

		LIGHT_OUTPUT_6V(
				"LIGHT_SUPPLY_VOLTAGE_6V",
				BUNDLE.getString("EBikeConfigurationTab.LightOutput.6V")), //$NON-NLS-1$
		LIGHT_OUTPUT_12V(
				"LIGHT_SUPPLY_VOLTAGE_12V",
				BUNDLE.getString("EBikeConfigurationTab.LightOutput.12V")),

		UNIT_KILOMETER(
				"km",
				BUNDLE.getString("EBikeConfigurationTab.KILOMETER")), //$NON-NLS-1$
		UNIT_MILES(
				"mi",
				BUNDLE.getString("EBikeConfigurationTab.MILES")), //$NON-NLS-1$
		
		AUTO_DOWN_SHIFT_ENABLED(
				"TRUE",
				BUNDLE.getString(KEY_ENABLED)), //$NON-NLS-1$
		AUTO_DOWN_SHIFT_DISABLED(
				"FALSE",
				BUNDLE.getString(KEY_DISABLED)),

		HIGH_POWER_PORT_ENABLED(
				"TRUE",
				BUNDLE.getString(KEY_ENABLED)), //$NON-NLS-1$
		HIGH_POWER_PORT_DISABLED(
				"FALSE",
				BUNDLE.getString(KEY_DISABLED));

		private final String value;
		private final String text;

		private ComboBoxItem(final String value, final String text) {
			this.value = value;
			this.text = text;
		}

		public String getValue() {
			return this.value;
		}

		/**
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// Returns the translated text rather than the constant name, so the combo box's
			// default renderer shows it.
			return this.text;
		}
	}

	private final JComboBox comboBox;
	private final ConfigurationKey key;

	/**
	 * Creates the controller for the given combo box element.
	 * 
	 * @param controlledElement
	 * @param configurationManager
	 * @param rightsManager
	 * @param configurationKey
	 */
	AbstractComboBoxElementController(
			final ComboBoxElement controlledElement,
			final ConfigurationManager configurationManager,
			final RightsManager rightsManager,
			final ConfigurationKey configurationKey) {
		super(controlledElement, configurationManager, rightsManager);
		key = configurationKey;
		// A ComboBoxElement whose component is not a JComboBox fails here with ClassCastException.
		this.comboBox = (JComboBox) controlledElement.getControlledComponent();
	}

	/**
	 * @see com.valsato.beds.gui.configtab.bike.elements.AbstractConfigurationElementController#validateValue()
	 */
	@Override
	public void validateValue() {
		// Index -1, as after clearValue, marks the element invalid; setValid also repaints the
		// border.
		setValid(comboBox.getSelectedIndex() >= 0);
	}

	/**
	 * @see com.valsato.beds.gui.configtab.bike.elements.AbstractConfigurationElementController#validateSettings()
	 */
	@Override
	public void validateSettings() {
		// State runs last, so setEnabled in validateState repaints the border with the validity
		// left by the earlier steps.
		validateContent(); // 1st validate content
		validateVisibility(); // 2nd validate visibility
		validateState(); // 3rd validate state
	}

	public void setSelectedIndex(final Integer value) {

		// Null and negative indexes go to clearValue rather than to the box, so -1 also resets the
		// stored configuration value.
		if (value == null || value < 0) {
			clearValue();
		} else {
			try {
				// JComboBox throws IllegalArgumentException for an index at or past its item
				// count. For example, index 5 on a three-item box is logged and the box is
				// cleared, leaving it invalid.
				comboBox.setSelectedIndex(value);

			} catch (final IllegalArgumentException iae) {
				LOGGER.error("Setting combo box '{}' to index '{}' failed - {}", //$NON-NLS-1$
						comboBox.getName(), value, iae.getMessage());

				/*
				 * Index out of range exception -> not valid
				 */
				clearValue();
			}
		}
		validateValue();
	}

	public int getSelectedIndex() {
		return comboBox.getSelectedIndex();
	}

	public void setValue(final String value) {
		// A null value, or one matching no item, clears both the selection and the stored
		// configuration value.
		if (value == null || !setComboBoxByValue(value)) {
			clearValue();
		}
		validateValue();
	}

	private boolean setComboBoxByValue(final String value) {
		// Scans from the last item down and stops at the first match, so if two items in the box
		// shared a value, the later one would be selected.
		for (int index = comboBox.getItemCount(); --index >= 0;) {
			final ComboBoxItem item = (ComboBoxItem) comboBox.getItemAt(index);
			if (StringUtils.equals(item.getValue(), value)) {
				comboBox.setSelectedIndex(index);
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDisplayTextForValue(String value) {
		// Accepts either a stored value or an already translated text and returns the item's text.
		// For example, "mi" in a box holding UNIT_MILES yields the miles text. Null, or anything
		// not among this box's items, is returned unchanged.
		if (value != null) {
			for (int index = comboBox.getItemCount(); --index >= 0;) {
				final ComboBoxItem item = (ComboBoxItem) comboBox
						.getItemAt(index);
				if (StringUtils.equalsAny(value, item.getValue(),
						item.toString())) {
					return item.toString();
				}
			}
		}
		return value;
	}

	/**
	 * Gets the current value.
	 * 
	 * @return the value of the selected item, or <code>null</code> if none is
	 *         selected
	 */
	public String getValue() {
		final ComboBoxItem item = (ComboBoxItem) comboBox.getSelectedItem();
		if (item != null) {
			return item.getValue();
		}
		return null;
	}

	@Override
	public void clearValue() {
		// Selecting null leaves index -1, so validateValue marks the element invalid before the
		// key is reset to null.
		comboBox.setSelectedItem(null);
		validateValue();
		configurationManager.setConfigurationValue(key, null);
	}

	void validateContent() {
		// to be overridden
	}

	/**
	 * The defaults leave the element enabled and visible; subclasses can override these hooks to
	 * restrict that.
	 */
	void validateState() {
		setEnabled(true);
	}

	void validateVisibility() {
		this.setVisible(true);
	}

}
