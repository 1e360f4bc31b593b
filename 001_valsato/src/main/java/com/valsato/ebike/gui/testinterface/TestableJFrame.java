package com.valsato.ebike.gui.testinterface;

import javax.swing.JFrame;

/**
 * Frame of the program's GUI; the GUI tests find its components by their names.
 */
public class TestableJFrame extends JFrame {

    private static final long serialVersionUID = 1L;
}
