package com.valsato.ebike.gui.testinterface;

import javax.swing.JTable;

/**
 * Table of the program's GUI; the GUI tests find it by its component name.
 */
public class TestableJTable extends JTable {

    private static final long serialVersionUID = 1L;
}
