package com.valsato.ebike.gui.testinterface;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the program's GUI; the GUI tests find it by its component name.
 */
public class TestableJTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    public TestableJTabbedPane(final int tabPlacement) {
        super(tabPlacement);
    }

    public TestableJTabbedPane(final int tabPlacement, final int tabLayoutPolicy) {
        super(tabPlacement, tabLayoutPolicy);
    }
}
