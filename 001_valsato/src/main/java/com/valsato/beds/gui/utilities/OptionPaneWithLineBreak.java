package com.valsato.beds.gui.utilities;

import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Container;

import javax.swing.JDialog;

/**
 * A specialized version of the JOptionPane for long error messages.
 */
public class OptionPaneWithLineBreak extends TestableJOptionPane {

    /**
     * Shows the error text in an error dialog.
     *
     *
     * @param container parent container where OptionPane is added to (can be null)
     * @param errorText error message
     * @param title     title of the dialog window
     * @param optionType not used
     * @param messageType not used
     */
    public void showConfirmDialogWithLineBreak(final Container container, String errorText, final String title, final int optionType, final int messageType) {
        // The optionType and messageType arguments are overridden: this is always an error dialog
        // with a single default button.
        setMessage(errorText);
        setMessageType(TestableJOptionPane.ERROR_MESSAGE);
        setOptionType(TestableJOptionPane.DEFAULT_OPTION);
        final JDialog dialog = createDialog(container, title);
        dialog.setVisible(true);
    }

    /**
     * JOptionPane reads this to break long message strings, so no line is longer than 120
     * characters.
     */
    public int getMaxCharactersPerLineCount() {
        return 120;
    }
}
