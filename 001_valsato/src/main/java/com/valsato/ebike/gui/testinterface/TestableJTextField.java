package com.valsato.ebike.gui.testinterface;

import javax.swing.JTextField;

/**
 * Text field of the program's GUI. Besides its border, the code marks whether its content is
 * valid, so that GUI tests can read the validation state.
 */
public class TestableJTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private boolean validWsdl = true;

    public void setValidWsdl(final boolean valid) {
        this.validWsdl = valid;
    }

    public boolean isValidWsdl() {
        return validWsdl;
    }
}
