/*
 * Builds the main content panel: a border layout with a five-pixel empty margin on each side,
 * holding a single tab pane whose tabs sit on the left edge and wrap into extra runs when they
 * don't fit.
 */
package com.valsato.ebike.gui;

import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.gui.testinterface.TestableJTabbedPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

/**
 * Hauptoberfläche des Konfigurationstools, ohne log Butten
 */
public class MainTabbedPanel extends TestableJPanel {

	private static final long serialVersionUID = 4245520814129513044L;
	private static final int BORDER_WIDTH_5 = 5;

	private JTabbedPane tabbedPane;

	public MainTabbedPanel() {
		// The tab pane is created during construction, so getTabbedPane returns it from the first
		// call on.
		createGUI();
	}

	private void createGUI() {
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_5, BORDER_WIDTH_5, BORDER_WIDTH_5, BORDER_WIDTH_5));

		createTabbedPane();
	}

	private void createTabbedPane() {
		tabbedPane = new TestableJTabbedPane(JTabbedPane.LEFT, JTabbedPane.WRAP_TAB_LAYOUT);
		tabbedPane.setName("pnlTabbedMain");
		add(tabbedPane);
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
}
