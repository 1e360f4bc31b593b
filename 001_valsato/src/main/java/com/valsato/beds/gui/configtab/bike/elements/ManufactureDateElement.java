package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.ebike.gui.component.datepicker.DatePickerFactory;
import com.github.lgooddatepicker.components.DatePicker;

import javax.swing.JTextField;

public class ManufactureDateElement extends AbstractConfigurationElement
{
    public ManufactureDateElement()
    {
        init();
    }

    /**
     * Method for getting the valid-state from the UI component belonging to that element
     *
     * @return true if the UI components valid (= border of the element equals the valid border); otherwise false
     */
    @Override
    public boolean isValidWsdl()
    {
        final JTextField txtField = ((DatePicker)getControlledComponent()).getComponentDateTextField();

        // Reference comparison: valid only if paintBorder(true) last set this exact border object
        // on the date text field.
        return txtField.getBorder() == getValidBorder();
    }

    /**
     * Initializes the user interface elements and visual settings of the configuration element
     */
    private void init()
    {
        setName("pnlManufactureDate");

        DatePicker txtDate = DatePickerFactory.createDatePicker("txtBikeDateOfManufacture", null, false);

        // The date text field's initial border is handed over with the picker.
        setControlledComponent(txtDate, "txtManufactureDate", txtDate.getComponentDateTextField().getBorder());
        setLabel(BUNDLE.getString("EBikeConfigurationTab.lblBikeDateOfManufacture.text"));
        setUnit("");
    }

    @Override
    public void paintBorder(boolean valid)
    {
        // Colours and borders go on the inner date text field, not on the picker panel.
        final JTextField txtField = ((DatePicker)getControlledComponent()).getComponentDateTextField();

        if (valid)
        {
            txtField.setForeground(GuiColors.TEXT_VALID);
            txtField.setBorder(getValidBorder());
        }
        else
        {
            txtField.setForeground(GuiColors.TEXT_VALID);
            txtField.setBorder(getInvalidBorder());
        }
    }
}
