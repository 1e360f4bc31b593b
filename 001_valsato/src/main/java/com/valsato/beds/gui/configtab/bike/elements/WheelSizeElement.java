/*
 * Builds the wheel-circumference input panel: a numeric text field from the component factory,
 * limited to whole numbers, registered as the panel's controlled component and labelled from the
 * bundle.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;

import javax.swing.JTextField;

public class WheelSizeElement extends AbstractConfigurationElement {
   private static final long serialVersionUID = -1756355176283378821L;

	public WheelSizeElement() {
		super();
		init();
	}

    private void init() {
        setName("pnlWheelSize");

        final NumericTextField numericTextField =
                CustomComponentsFactory.createNumericTextField("txtWheelSize", null, false, true, true);

        // Zero decimals suits millimetres; the controller switches this field to two decimals when
        // inches are shown.
        numericTextField.setDecimal(0);

        setControlledComponent((JTextField) numericTextField, "txtWheelSize");

        setLabel(BUNDLE.getString("EBikeConfigurationTab.lblWheelSizeCircumference.text"));
    }

    @Override
    public void paintBorder(final boolean valid) {
        // not redefined here, the default border supposed to be kept
    }

}
