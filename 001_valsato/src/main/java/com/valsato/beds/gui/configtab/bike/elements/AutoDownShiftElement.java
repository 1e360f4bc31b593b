/*
 * Builds the auto-downshift editor: one GridBagLayout row holding an enabled/disabled combo box, a
 * label and a numeric start-gear field. The constructor builds everything at once. The paired
 * controller then reaches the two inputs through getComboBox and getSpinner and drives their
 * state. The gear constants are package-visible so that controller checks against the same limits:
 * gears 1 to 7 while enabled, 2 as the default, and 0 as the value used when the feature is off.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class AutoDownShiftElement extends AbstractConfigurationElement {

    private JComboBox cmbAutoDownShift;
    private NumericTextField txtAutoDownShift;
    private Border validBorder;
    private Border invalidBorder;

    /**
     * Serves as this element's name and the inner panel's name, and is the key handed to
     * setControlledComponent.
     */
    private static final String PANEL_AUTO_DOWN_SHIFT = "pnlAutoDownShift";

    static final int MIN_START_GEAR = 1;
    static final int MAX_START_GEAR = 7;
    static final int DEFAULT_START_GEAR = 2;
    static final int DISABLED_START_GEAR = 0;

    public AutoDownShiftElement() {
        init();
    }

    /** Initializes the control. */
    private void init() {
        setName(PANEL_AUTO_DOWN_SHIFT);

        final JPanel pnlAutoDownShift = new JPanel();
        pnlAutoDownShift.setName(PANEL_AUTO_DOWN_SHIFT);
        final GridBagLayout gblPanel = new GridBagLayout();
        // Three columns hold the combo, the label and the field. The first two share extra width
        // equally, while the 40-pixel field column keeps its size because its weight is 0.
        gblPanel.columnWidths = new int[] { 96, 120, 40 };
        gblPanel.rowHeights = new int[] { 0 };
        gblPanel.columnWeights = new double[] { 1.0d, 1.0d, 0.0d };
        gblPanel.rowWeights = new double[] { 0.0d };
        pnlAutoDownShift.setLayout(gblPanel);

        cmbAutoDownShift = new JComboBox<>();
        cmbAutoDownShift.setName("cmbAutoDownShift");
        cmbAutoDownShift.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.AutoDownShift.tooltip"));
        cmbAutoDownShift.setModel(new DefaultComboBoxModel<>(new AbstractComboBoxElementController.ComboBoxItem[] { AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_ENABLED, AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_DISABLED }));
        // The combo's own border is captured before anything changes it, so the invalid border can
        // wrap it. The invalid border draws a 2-pixel FRAME_INVALID line outside the original.
        validBorder = cmbAutoDownShift.getBorder();
        invalidBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2), validBorder);
        final GridBagConstraints gbcComboBox = new GridBagConstraints();
        gbcComboBox.fill = GridBagConstraints.BOTH;
        gbcComboBox.anchor = GridBagConstraints.WEST;
        gbcComboBox.insets = new Insets(0, 0, 5, 5);
        gbcComboBox.gridx = 0;
        gbcComboBox.gridy = 0;
        pnlAutoDownShift.add(cmbAutoDownShift, gbcComboBox);

        JLabel lblAutoDownShiftDefault = new JLabel(BUNDLE.getString("EBikeConfigurationTab.AutoDownShiftDefault.label"));
        lblAutoDownShiftDefault.setName("lblAutoDownShiftDefault");
        final GridBagConstraints gbcLabel = new GridBagConstraints();
        gbcLabel.anchor = GridBagConstraints.EAST;
        gbcLabel.insets = new Insets(0, 0, 0, 5);
        gbcLabel.gridx = 1;
        gbcLabel.gridy = 0;
        pnlAutoDownShift.add(lblAutoDownShiftDefault, gbcLabel);

        txtAutoDownShift = CustomComponentsFactory.createNumericTextField("txtAutoDownShift", null, false, true, true);
        txtAutoDownShift.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.AutoDownShiftDefault.tooltip"));
        // The field starts at the default gear "2" and accepts 1 to 7. The controller replaces
        // this text with 0 or 2 whenever the combo selection switches.
        txtAutoDownShift.setRange(MIN_START_GEAR, MAX_START_GEAR);
        txtAutoDownShift.setDecimal(0);
        txtAutoDownShift.setText(String.valueOf(DEFAULT_START_GEAR));
        final GridBagConstraints gbcSpinner = new GridBagConstraints();
        gbcSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbcSpinner.insets = new Insets(0, 0, 5, 0);
        gbcSpinner.gridx = 2;
        gbcSpinner.gridy = 0;
        // Cast because add needs a Component, so the factory's object must be a JTextField. The
        // controller relies on the same cast to read the field's text.
        pnlAutoDownShift.add((JTextField) txtAutoDownShift, gbcSpinner);

        setControlledComponent(pnlAutoDownShift, PANEL_AUTO_DOWN_SHIFT);
        setLabel(BUNDLE.getString("EBikeConfigurationTab.AutoDownShift.label"));
        setUnit("");
    }

    public JComboBox getComboBox() {
        return cmbAutoDownShift;
    }

    public NumericTextField getSpinner() {
        return txtAutoDownShift;
    }

    /**
     * Enables or disables both inputs together; the controller afterwards sets the field alone to
     * follow the combo selection.
     */
    @Override
    public void setEnabled(boolean enabled) {
        cmbAutoDownShift.setEnabled(enabled);
        txtAutoDownShift.setEnabled(enabled);
    }

    @Override
    public void paintBorder(boolean valid) {
        // The combo gets the invalid border only when it is enabled and has no selection (index
        // -1), as after the controller clears the value. In every other case it gets the normal
        // border.
        cmbAutoDownShift.setBorder(cmbAutoDownShift.isEnabled() && cmbAutoDownShift.getSelectedIndex() < 0 ? getInvalidBorder() : getValidBorder());
    }
}
