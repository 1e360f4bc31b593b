package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.CustomTextField;
import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;

import javax.swing.JTextField;
import javax.swing.border.Border;

public class ManufactureLocationElement extends AbstractConfigurationElement
{
    private static final long serialVersionUID = 1L;
    /**
     * Two alternative editors. Only the one passed to setControlledComponent() is shown and
     * validated at a time.
     */
    private NumericTextField txtNumericLocation;
    private CustomTextField txtLocation;
    /**
     * Kept so showTextField() can restore the field's own border after it was painted invalid.
     * Transient because it is not part of the serialized state.
     */
    private transient Border textBorder;
    /**
     * Constructor of class
     */
    public ManufactureLocationElement()
    {
        init();
    }

    /**
     * Initializes the user interface elements and visual settings of the configuration element
     */
    private void init()
    {
        setName("pnlManufactureLocation");

        txtLocation = new CustomTextField();
        txtLocation.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.ManufactureLocationText.tooltip"));
        txtLocation.setName("txtManufactureLocation");
        textBorder = txtLocation.getBorder();

        txtNumericLocation = CustomComponentsFactory.createNumericTextField("spnTxtManufactureLocation", null, false, true, true);
        // Whole numbers from 0 to 255, matching the "(0 - 255)" unit shown with the spinner.
        txtNumericLocation.setRange(0, 255);
        txtNumericLocation.setDecimal(0);

        setLabel(BUNDLE.getString("EBikeConfigurationTab.lblBikeManufactureLocation.text"));

        showTextField();
    }

    /**
     * Returns the {@link JTextField} of the manufacture location element
     *
     * @return text field
     */
    public CustomTextField getTextField()
    {
            return txtLocation;
    }

    /**
     * Returns the {@link NumericTextField} of the manufacture location element
     *
     * @return numeric text field
     */
    NumericTextField getNumericTextField()
    {
        return txtNumericLocation;
    }

    /**
     * Shows the spinner for manufacturer location.
     */
    public void showSpinner()
    {
        // The NumericTextField created by the factory must also be a JTextField, or this cast
        // fails.
        setControlledComponent( (JTextField)  txtNumericLocation, "spnTxtManufactureLocation");
        setUnit("(0 - 255)");
    }

    /**
     * Shows the text field for manufacturer location.
     */
    public void showTextField()
    {
        this.txtLocation.setBorder(textBorder);
        setControlledComponent(txtLocation, txtLocation.getName());
        setUnit(BUNDLE.getString("EBikeConfigurationTab.ManufactureLocationText.format"));
    }

    @Override
    public void paintBorder(boolean valid)
    {
        // Border painting is skipped while the numeric field is shown. Only the text field gets
        // valid or invalid borders.
        if ((getControlledComponent() instanceof NumericTextField))
        {
            // no border painting for the numeric text field
            return;
        }
        super.paintBorder(valid);
    }
}
