package com.valsato.ebike.gui.testinterface;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog of the program's GUI; the GUI tests find its components by their names.
 */
public class TestableJDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public TestableJDialog() {
        super();
    }

    public TestableJDialog(final Frame owner) {
        super(owner);
    }

    public TestableJDialog(final Frame owner, final boolean modal) {
        super(owner, modal);
    }
}
