/*
 * Connects a gear ratio text field to the MIN_GEAR_RATIO or MAX_GEAR_RATIO configuration key,
 * chosen by the field's component name. The text field reports changes and validation through the
 * listener callbacks. These callbacks normalise the text to two decimals and write it to the
 * configuration. Validity is taken from the field rather than computed here. validateSettings sets
 * the allowed range from the drive unit generation or, when a container is loaded, from its
 * product line.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.ConverterUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GearRatioElementController extends AbstractConfigurationElementController
		implements TextField.TextFieldListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(GearRatioElementController.class);

	private final GearRatioElement element;
	private final NumericTextField numericTextField;
	/**
	 * Holds the last normalised value reported by the field. setValue does not assign it directly.
	 */
	private String value;
	private boolean validStateFromTextfield;

	public GearRatioElementController(GearRatioElement gearRatioElement, ConfigurationManager configurationManager,
			RightsManager rightsManager) {

		super(gearRatioElement, configurationManager, rightsManager);
		this.element = gearRatioElement;
		this.numericTextField = (NumericTextField) element.getControlledComponent();

		init();
	}

	private void init() {
		setVisible(true);
		numericTextField.setListener(this);
		// Starts with the GEN3/GEN4 range before any bike or container has been examined.
		element.setRange(GearRatioElement.Range.GEN3_GEN4);
		setValue(null);
	}

	@Override
	public void validateValue() {
		// Reuses the validity last reported by the text field.
		setValid(validStateFromTextfield);
	}

	@Override
	public void validateSettings() {
		setEnabled(isAdminWithContainerOrBike());
		adjustRange();
	}

	private void adjustRange() {
		if (configurationManager.isContainerLoaded()) {
			adjustRangeByContainer();
		} else {
			adjustRangeByBike();
		}
	}

	private void adjustRangeByBike() {
		ComponentType componentType = configurationManager.getBikeIdentification().getDuIdentification()
				.getComponentType();
		if (componentType.isBDU3xx() || componentType.isBDU4xx()) {
			element.setRange(GearRatioElement.Range.GEN3_GEN4);
		} else if (componentType.isBDU2xx()) {
			element.setRange(GearRatioElement.Range.GEN2);
		} else if (componentType.isBDU1xx()) {
			element.setRange(GearRatioElement.Range.GEN1);
		} else {
			// Unknown drive unit types fall back to the GEN3/GEN4 range.
			element.setRange(GearRatioElement.Range.GEN3_GEN4);
		}
	}

	private void adjustRangeByContainer() {
		ProductLine productLine = configurationManager.getContainerConfiguration().getProductLine();
		// A product line that matches none of these generations leaves the current range
		// unchanged.
		if (productLine.isGen3() || productLine.isGen4()) {
			element.setRange(GearRatioElement.Range.GEN3_GEN4);
		} else if (productLine.isGen2()) {
			element.setRange(GearRatioElement.Range.GEN2);
		} else if (productLine.isGen1()) {
			element.setRange(GearRatioElement.Range.GEN1);
		}
	}

	@Override
	public String getDisplayTextForValue(String value) {
		return value;
	}

	public void setValue(String value) {
		// Any value that ConverterUtils does not accept as a double empties the field. clearValue
		// relies on this by passing null.
		if (ConverterUtils.isDouble(value)) {
			numericTextField.setText(value);
		} else {
			numericTextField.setText("");
		}
	}

	public String getValue() {
		return value;
	}

	@Override
	public void onValidationStateChanged(String componentName, boolean isValid, String value) {
		if (StringUtils.equals(componentName, "txtMinGearRatio")
				|| StringUtils.equals(componentName, "txtMaxGearRatio")) {
			validStateFromTextfield = isValid;
			// Validity is stored first, then the value is forwarded, so the configuration is
			// written for valid and invalid input alike.
			setValid(validStateFromTextfield);
			onValueChanged(componentName, value);
		}
	}

	@Override
	public void onValueChanged(String componentName, String newText) {
		if (StringUtils.isEmpty(newText)) {
			value = null;
		} else {
			// Locale.ROOT keeps a dot separator whatever the default locale. For example, "1.5"
			// becomes "1.50" and "3" becomes "3.00". Empty text stores null.
			value = String.format(Locale.ROOT, "%.2f", Double.parseDouble(newText));
		}

		// Component names other than the two text fields write nothing.
		switch (componentName) {
		case "txtMinGearRatio":
			LOGGER.debug("Gear ratio '{}' changed to '{}'", ConfigurationKey.MIN_GEAR_RATIO, value);
			configurationManager.setConfigurationValue(ConfigurationKey.MIN_GEAR_RATIO, value);
			break;
		case "txtMaxGearRatio":
			LOGGER.debug("Gear ratio '{}' changed to '{}'", ConfigurationKey.MAX_GEAR_RATIO, value);
			configurationManager.setConfigurationValue(ConfigurationKey.MAX_GEAR_RATIO, value);
			break;
		default:
			break;
		}
	}

	@Override
	public void clearValue() {
		setValue(null);
	}
}
