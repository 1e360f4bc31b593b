/*
 * Builds a labelled two-decimal numeric text field for either the lowest or the highest gear
 * ratio. It holds three allowed ranges, one per drive generation. The type chosen at construction
 * fixes the label, the component name and the range pairs. setRange(Range) later applies one pair
 * to the text field and shows it as the unit text.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;

import javax.swing.JTextField;

public class GearRatioElement extends AbstractConfigurationElement {
	private static final long serialVersionUID = 1L;

	public enum Type {
		MIN, MAX;
	}

	public enum Range {
		GEN1,
		GEN2,
		GEN3_GEN4;
	}

	/**
	 * Each array holds {min, max}. These placeholder arrays are replaced in init for both types.
	 */
	private double[] rangeGen1 = new double[2];
	private double[] rangeGen2 = new double[2];
	private double[] rangeGen3 = new double[2];

	private final Type type;
	private Range range;

	/**
	 * Default constructor.
	 *
	 * @param type The gear ratio element type
	 */
	public GearRatioElement(Type type) {
		super();
		this.type = type;

		init();
	}

	/**
	 * Initializes the {@link GearRatioElement} according to its type
	 */
	private void init() {
		// Only MIN and MAX exist, so each element gets exactly one label, component name and set
		// of ranges.
		switch (type) {
		case MIN:
			initializeMinGearRatioElement();
			break;
		case MAX:
			initializeMaxGearRatioElement();
			break;
		default:
			break;
		}
	}

	/**
	 * Initialize the minimal gear ratio element
	 */
	private void initializeMinGearRatioElement() {
		setLabel(BUNDLE.getString("EBikeConfigurationTab.lblLowestGearRatio.text"));
		setName("pnlMinGearRatio");

		NumericTextField numericTextField = CustomComponentsFactory.createNumericTextField(
				"txtMinGearRatio", null, false, true, true);
		numericTextField.setDecimal(2);

		setControlledComponent((JTextField) numericTextField, "txtMinGearRatio");
		rangeGen1 = new double[] { 0.1, 3.0 };
		rangeGen2 = new double[] { 0.1, 1.5 };
		rangeGen3 = new double[] { 0.1, 3.5 };
	}

	/**
	 * Initialize the maximal gear ratio element
	 */
	private void initializeMaxGearRatioElement() {
		setLabel(BUNDLE.getString("EBikeConfigurationTab.lblHighestGearRatio.text"));
		setName("pnlMaxGearRatio");

		NumericTextField numericTextField = CustomComponentsFactory.createNumericTextField(
				"txtMaxGearRatio", null, false, true, true);
		numericTextField.setDecimal(2);

		setControlledComponent((JTextField) numericTextField, "txtMaxGearRatio");
		rangeGen1 = new double[] { 2.0, 6.0 };
		rangeGen2 = new double[] { 0.8, 4.0 };
		rangeGen3 = new double[] { 1.5, 10.0 };
	}

	public Type getType() {
		return type;
	}

	public void setRange(Range range) {
		// A range is applied only when it differs from the current one, so repeated calls with the
		// same generation leave the field untouched. The field starts as null, so the first call
		// always applies.
		if (this.range != range) {
			this.range = range;
			switch (range) {
			case GEN1:
				setRange(rangeGen1[0], rangeGen1[1]);
				break;
			case GEN2:
				setRange(rangeGen2[0], rangeGen2[1]);
				break;
			case GEN3_GEN4:
				setRange(rangeGen3[0], rangeGen3[1]);
				break;
			default:
				break;
			}
		}
	}

	private void setRange(double min, double max) {
		NumericTextField numericTextField = (NumericTextField) getControlledComponent();
		numericTextField.setRange(min, max);
		// For example, a MAX element set to GEN2 shows "(0.80 - 4.00)". The default locale decides
		// the decimal separator.
		setUnit(String.format("(%.2f - %.2f)", min, max));
	}

	@Override
	public void paintBorder(boolean valid) {
		// No border is painted for this element
	}
}
