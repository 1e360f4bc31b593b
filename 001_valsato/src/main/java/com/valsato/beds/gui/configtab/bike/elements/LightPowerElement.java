package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;

import javax.swing.JComponent;

/**
 * Panel element whose controlled component is a numeric text field named spnLightPower, labelled
 * and tooltipped from the resource bundle. Its paintBorder override does nothing, so changes in
 * validity never alter its border.
 */
public class LightPowerElement extends AbstractConfigurationElement {
    private static final long serialVersionUID = -1756355176283378821L;

    public LightPowerElement() {
        init();
    }

    private void init() {
        setName("pnlLightPower");
        setControlledComponent((JComponent) CustomComponentsFactory.createNumericTextField("spnLightPower", null, false, true, true), "spnLightPower");
        setLabel(BUNDLE.getString("LightPower.label") + ":");
        setToolTip(BUNDLE.getString("LightPower.tooltip"));
    }

    // this element paints no border
    @Override
    public void paintBorder(boolean valid) {}
}
