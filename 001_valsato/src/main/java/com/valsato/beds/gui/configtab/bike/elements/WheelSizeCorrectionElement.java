/*
 * Builds the wheel-size-correction element as a panel holding a slider and a numeric text field
 * side by side in a GridBagLayout. The panel is registered as the controlled component, and the
 * two children are exposed through getters so the controller can wire them. Enabling is routed to
 * both children, and the validity border drawing inherited from the superclass is suppressed.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;
import com.valsato.ebike.gui.EBikeApplicationPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class WheelSizeCorrectionElement extends AbstractConfigurationElement {

    private static final long serialVersionUID = 8821699589231357626L;

    private static final String PNL_WHEEL_SIZE_CORRECTION = "pnlWheelSizeCorrection";

    private JSlider sldWheelSizeCorrection;

    private NumericTextField txtWheelSizeCorrection;

    /**
     * Creates an instance of {@link WheelSizeCorrectionElement}.
     */
    public WheelSizeCorrectionElement() {
        init();
    }

    private void init() {
        setName(PNL_WHEEL_SIZE_CORRECTION);
        JPanel pnlWheelSizeCorrection = new JPanel();
        pnlWheelSizeCorrection.setName(PNL_WHEEL_SIZE_CORRECTION);
        GridBagLayout gbl_panel_WheelSizeCorrection = new GridBagLayout();
        // The slider column is 215 pixels wide and takes the extra width through its 0.1 weight;
        // the 50-pixel text column keeps its size.
        gbl_panel_WheelSizeCorrection.columnWidths = new int[] { 215, 50 };
        gbl_panel_WheelSizeCorrection.rowHeights = new int[] { 0 };
        gbl_panel_WheelSizeCorrection.columnWeights = new double[] { 0.1, 0.0 };
        gbl_panel_WheelSizeCorrection.rowWeights = new double[] { 0.1, 0.0 };
        pnlWheelSizeCorrection.setLayout(gbl_panel_WheelSizeCorrection);
        // The wrapping panel, not either child, is registered as the controlled component under
        // the same name as the element.
        setControlledComponent(pnlWheelSizeCorrection, PNL_WHEEL_SIZE_CORRECTION);

        sldWheelSizeCorrection = new JSlider();
        sldWheelSizeCorrection.setName("sldWheelSizeCorrection");
        sldWheelSizeCorrection.setBackground(EBikeApplicationPanel.BACKGROUND_COLOR);
        sldWheelSizeCorrection.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);

        GridBagConstraints gbc_slider = new GridBagConstraints();
        // A 5-pixel right inset separates the slider from the text field.
        gbc_slider.insets = new Insets(0, 0, 0, 5);
        gbc_slider.fill = GridBagConstraints.HORIZONTAL;
        gbc_slider.gridx = 0;
        gbc_slider.gridy = 0;
        pnlWheelSizeCorrection.add(sldWheelSizeCorrection, gbc_slider);

        txtWheelSizeCorrection = CustomComponentsFactory.createNumericTextField("txtWheelSizeCorrection", null, false, true, true);
        GridBagConstraints gbc_txtWheelSizeCorrection = new GridBagConstraints();
        gbc_txtWheelSizeCorrection.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtWheelSizeCorrection.gridx = 1;
        gbc_txtWheelSizeCorrection.gridy = 0;
        // The numeric field is added through a cast to JTextField, so the factory's implementation
        // must be a JTextField subclass.
        pnlWheelSizeCorrection.add((JTextField)txtWheelSizeCorrection, gbc_txtWheelSizeCorrection);

        setLabel(BUNDLE.getString("EBikeConfigurationTab.lblWheelSizeCorrection.text"));
        setUnit("");
    }

    public JSlider getSlider() {
        return sldWheelSizeCorrection;
    }

    public NumericTextField getTextField() {
        return txtWheelSizeCorrection;
    }

    @Override
    public void setEnabled(boolean enabled) {
        sldWheelSizeCorrection.setEnabled(enabled);
        txtWheelSizeCorrection.setEnabled(enabled);
    }

    @Override
    public void paintBorder(boolean valid) {
        // Don't use this method from super class
    }
}
