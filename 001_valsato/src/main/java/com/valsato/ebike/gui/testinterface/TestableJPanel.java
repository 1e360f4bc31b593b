package com.valsato.ebike.gui.testinterface;

import javax.swing.JPanel;

/**
 * Panel of the program's GUI; the GUI tests find it by its component name.
 */
public class TestableJPanel extends JPanel {

    private static final long serialVersionUID = 1L;
}
