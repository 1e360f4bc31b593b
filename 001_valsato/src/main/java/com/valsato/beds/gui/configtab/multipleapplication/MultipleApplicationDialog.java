/*
 * Lays out a modal, non-resizable dialog: a title bar, a scrollable panel that holds entry rows,
 * and OK and Cancel buttons below. initComponents builds everything once in the constructor. The
 * getters expose each piece so a controller can set texts, add entries and attach button actions,
 * because the dialog registers no listeners of its own. After packing, the dialog is centred on
 * screen.
 */
package com.valsato.beds.gui.configtab.multipleapplication;

import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class MultipleApplicationDialog extends TestableJDialog {

	/**
	 * Transient, so the controller is left out when the dialog is serialized.
	 */
	private transient MultipleApplicationDialogController controller;

	private JButton btnCancel;
	private JButton btnOK;
	private JLabel lblTabTitle1;
	private JPanel pnlApplicationEntries;
	private JPanel pnlMain;
	private JScrollPane scrollPaneApplicationEntries;

	/**
	 * Creates new Multiple Application dialog
	 */
	public MultipleApplicationDialog() {
		// The dialog is owned by the default parent frame that TestableJOptionPane supplies.
		super(TestableJOptionPane.getDefaultParentFrame());

		initComponents();
	}

	public void setController(final MultipleApplicationDialogController controller) {
		this.controller = controller;
	}

	public MultipleApplicationDialogController getController() {
		return controller;
	}

	public JPanel getPnlApplicationEntries() {
		return pnlApplicationEntries;
	}

	public JLabel getLblTitle() {
		return lblTabTitle1;
	}

	public JButton getBtnOk() {
		return btnOK;
	}

	public JScrollPane getScrollPaneApplicationEntries() {
		return scrollPaneApplicationEntries;
	}

	public JButton getBtnCancel() {
		return btnCancel;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		pnlMain = new JPanel();
		lblTabTitle1 = new JLabel();
		btnOK = new JButton();
		btnCancel = new JButton();
		scrollPaneApplicationEntries = new JScrollPane();
		pnlApplicationEntries = new JPanel();

		// Closing disposes the dialog; because it is modal, a setVisible(true) call blocks its
		// caller until then.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		setName("dialogMultipleApp"); // NOI18N
		setResizable(false);

		pnlMain.setBackground(new Color(151, 169, 185));
		pnlMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pnlMain.setName("pnlMultiAppMainTab"); // NOI18N

		GridBagLayout pnlMainLayout = new GridBagLayout();
		// Two columns with equal weight split extra width evenly between the OK and Cancel halves.
		pnlMainLayout.columnWidths = new int[] { 1, 1 };
		pnlMainLayout.columnWeights = new double[] { 1.0, 1.0 };
		pnlMain.setLayout(pnlMainLayout);

		lblTabTitle1.setBackground(new Color(55, 113, 167));
		lblTabTitle1
			.setFont(lblTabTitle1.getFont().deriveFont(lblTabTitle1.getFont().getStyle() | Font.BOLD, 21.0f));
		lblTabTitle1.setForeground(new Color(255, 255, 255));
		lblTabTitle1.setHorizontalAlignment(SwingConstants.CENTER);
		lblTabTitle1.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		lblTabTitle1.setHorizontalTextPosition(SwingConstants.CENTER);
		// A width of 0 in the size hints leaves the width to the horizontal fill across both
		// columns, while the height is pinned at 40.
		lblTabTitle1.setMaximumSize(new Dimension(0, 40));
		lblTabTitle1.setMinimumSize(new Dimension(0, 40));
		lblTabTitle1.setName("lblMultiConfigTabTitle"); // NOI18N
		lblTabTitle1.setOpaque(true);
		lblTabTitle1.setPreferredSize(new Dimension(0, 40));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// This is the only constraint with a vertical weight, so any extra height goes to the
		// title row.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pnlMain.add(lblTabTitle1, gridBagConstraints);

		btnOK.setMaximumSize(new Dimension(100, 25));
		btnOK.setMinimumSize(new Dimension(100, 25));
		btnOK.setName("btnMultiAppOK"); // NOI18N
		btnOK.setPreferredSize(new Dimension(100, 25));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		// OK is in column 0 and Cancel in column 1 of row 2, each spanning two rows; the mirrored
		// insets keep each button 60px from its outer edge and 300px from the other.
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 60, 10, 150);
		pnlMain.add(btnOK, gridBagConstraints);

		btnCancel.setMaximumSize(new Dimension(100, 25));
		btnCancel.setMinimumSize(new Dimension(100, 25));
		btnCancel.setName("btnMultiAppCancel"); // NOI18N
		btnCancel.setPreferredSize(new Dimension(100, 25));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 150, 10, 60);
		pnlMain.add(btnCancel, gridBagConstraints);

		scrollPaneApplicationEntries.setBackground(new Color(172, 186, 199));
		scrollPaneApplicationEntries.setBorder(BorderFactory.createEtchedBorder());
		scrollPaneApplicationEntries.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// A minimum and preferred height of 300 fixes the visible list height; more entries scroll
		// vertically, never horizontally.
		scrollPaneApplicationEntries.setMinimumSize(new Dimension(100, 300));
		scrollPaneApplicationEntries.setName("scrollPaneMultiApp"); // NOI18N
		scrollPaneApplicationEntries.setPreferredSize(new Dimension(100, 300));

		pnlApplicationEntries.setBackground(new Color(255, 255, 255));
		pnlApplicationEntries.setAutoscrolls(true);
		pnlApplicationEntries.setName("pnlMultiAppEntries"); // NOI18N

		GridBagLayout pnlApplicationEntriesLayout = new GridBagLayout();
		// Callers reach this panel through getPnlApplicationEntries to add entries.
		pnlApplicationEntriesLayout.columnWidths = new int[] { 1 };
		pnlApplicationEntries.setLayout(pnlApplicationEntriesLayout);
		scrollPaneApplicationEntries.setViewportView(pnlApplicationEntries);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// The list takes row 1, between the title and the buttons, spans both columns and has a
		// 5px gap above it.
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		pnlMain.add(scrollPaneApplicationEntries, gridBagConstraints);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// pnlMain fills the content pane horizontally from a preferred width of 700px; vertically
		// it is capped at its preferred height.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
			.addComponent(pnlMain, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 700,
				Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(pnlMain,
			GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
			GroupLayout.PREFERRED_SIZE));

		// pack sizes the dialog from these hints before it is centred, and since resizing is off
		// that size stays.
		pack();
		setLocationRelativeTo(null);
	}
}
