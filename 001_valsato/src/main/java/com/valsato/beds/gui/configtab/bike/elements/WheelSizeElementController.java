/*
 * Keeps the wheel-size text field and the WHEEL_CIRCUMFERENCE configuration value in step, and
 * always stores millimetres, whatever unit is displayed. The field's listener converts each edit
 * to mm, from inches when INCH is active, and writes it to the configuration manager. getValue and
 * setValue use the same conversion for callers. The unit field drives every conversion, and
 * setUnit changes the range, the decimals and the unit label together before it rewrites the text
 * in the new unit.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.ebike.common.util.ConverterUtils;

import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WheelSizeElementController extends AbstractConfigurationElementController {

	private static final Logger LOGGER = LoggerFactory.getLogger(WheelSizeElementController.class);
	private static final String FORMAT_MM = "(%d - %d) mm";
	/**
	 * The inch suffix is read from the bundle once, when the class is loaded.
	 */
	private static final String FORMAT_IN = "(%.2f - %.2f) " + BUNDLE.getString("EBikeConfigurationTab.inch");

	/** The wheel circumference must be between 750mm and 3000mm. */
	static final int MAX_WHEELSIZE_MM = 3000;
	static final int MIN_WHEELSIZE_MM = 750;

	public static enum Unit {
		MM, INCH;
	}

	private final WheelSizeElement element;
	private final NumericTextField numericTextField;

	private Unit unit;

	public WheelSizeElementController(final WheelSizeElement configurationElement,
		final ConfigurationManager configurationManager, final RightsManager rightsManager) {
		super(configurationElement, configurationManager, rightsManager);
		element = configurationElement;
		numericTextField = (NumericTextField) element.getControlledComponent();

		init();
	}

	private void init() {
		setVisible(true);

		// A null unit is treated as mm by the conversions. A first setUnit call to mm then sets the
		// range without rewriting the text.
		unit = null;

		numericTextField.setRange((double) MIN_WHEELSIZE_MM, (double) MAX_WHEELSIZE_MM);
		numericTextField.setDecimal(0);
		numericTextField.setListener(new TextField.TextFieldListener() {

			@Override
			public void onValidationStateChanged(final String componentName, final boolean isValid,
				final String value) {
				WheelSizeElementController.this.setValid(isValid);
				// Forwarding to onValueChanged stores the current text in the configuration
				// whether or not it passed validation.
				onValueChanged(componentName, value);
			}

			@Override
			public void onValueChanged(final String componentName, final String newText) {
				String mmValue = null;

				if (ConverterUtils.isDouble(newText)) {
					// With INCH active the typed inches are converted before storing, and text
					// that is not a number stores null.
					mmValue = unit == Unit.INCH ? convertFromInchToMM(newText) : newText;
				}
				LOGGER.debug("Wheel size changed to '{}'", mmValue);
				configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE, mmValue);
			}
		});

		// Set wheel size
		setValue(null);
	}

	@Override
	public void clearValue() {
		setValue(null);
		// Emptying the field is not enough: the circumference key and its checksum key are both
		// nulled in the configuration.
		configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE, null);
		configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM, null);
	}

	@Override
	public void validateValue() {
		final String value = getValue();
		if (value != null) {
			final int mm = Integer.parseInt(value);
			// getValue already gives mm, and the bounds are inclusive, so 750 and 3000 both pass.
			setValid(mm >= MIN_WHEELSIZE_MM && mm <= MAX_WHEELSIZE_MM);
		} else {
			// Empty or non-numeric text yields null from getValue and counts as invalid.
			setValid(false);
		}
	}

	@Override
	public void validateSettings() {
		setEnabled(isAdminWithContainerOrBike());
	}

	public void setUnit(final Unit unit) {
		// Choosing the unit already active does nothing, so the text is never converted twice.
		if (unit != this.unit) {
			// Read before this.unit changes, because getValue converts using the current unit to
			// get mm.
			final String actualValueMM = getValue();

			switch (unit) {
			case MM:
				element
						.setUnit(String.format(FORMAT_MM, MIN_WHEELSIZE_MM, MAX_WHEELSIZE_MM));
				numericTextField.setRange((double) MIN_WHEELSIZE_MM, (double) MAX_WHEELSIZE_MM);
				numericTextField.setDecimal(0);
				break;

			case INCH:
				// The inch range comes from the mm limits, so both units accept the same physical
				// span.
				final double minWheelSize = ConverterUtil.millimeterToInch((double) MIN_WHEELSIZE_MM);
				final double maxWheelSize = ConverterUtil.millimeterToInch((double) MAX_WHEELSIZE_MM);
				element.setUnit(String.format(FORMAT_IN, minWheelSize, maxWheelSize));
				numericTextField.setRange(minWheelSize, maxWheelSize);
				numericTextField.setDecimal(2);
				break;

			default:
				element.setUnit(String.format("(%s - %s)", MIN_WHEELSIZE_MM, MAX_WHEELSIZE_MM));
				break;
			}

			final Unit oldUnit = this.unit;
			this.unit = unit;

			// For example, going from null to INCH with 2100 in the field rewrites it in inches,
			// while any switch between MM and INCH rewrites it as well.
			if ((oldUnit != null || unit == Unit.INCH) && actualValueMM != null) {
				numericTextField.setText(unit == Unit.MM ? actualValueMM : convertFromMmToInch(actualValueMM));
			}
		}
	}

	/**
	 * Set wheel size
	 *
	 * @param wheelSize
	 *            wheel size in [mm]
	 */
	public void setValue(final String wheelSize) {
		// Anything that is not an integer string clears the field instead of being shown.
		if (ConverterUtils.isInteger(wheelSize)) {
			numericTextField.setText(unit == Unit.INCH ? convertFromMmToInch(wheelSize) : wheelSize);
		} else {
			numericTextField.setText("");
		}
	}

	/**
	 * @return wheel size in [mm]
	 */
	public String getValue() {
		final String value = ((JTextField) numericTextField).getText();

		if (ConverterUtils.isDouble(value)) {
			return unit == Unit.INCH ? convertFromInchToMM(value) : value;
		} else {
			return null;
		}
	}

	@Override
	public String getDisplayTextForValue(String value) {
		return value;
	}
}
