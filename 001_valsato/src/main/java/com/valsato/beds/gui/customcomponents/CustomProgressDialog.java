/*
 * Builds a small dialog with a centered status label, a progress bar and a cancel button stacked
 * in a three-row GridBagLayout. Callers use the getters to set the label text, drive the progress
 * bar and attach the cancel action.
 */
package com.valsato.beds.gui.customcomponents;

import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Grafische Progressbar im Ueberspiel der GUI.
 * Im Grunde nur ein kleines aufgehendes Fenster mit einem Abbruchsknop und erklaerendem Textfeld
 * 
 *
 */
public class CustomProgressDialog extends TestableJDialog {

	private JButton btnCancel; // Abbruchknopf
	private JLabel lblAction; // Textfeld
	private JProgressBar prgAction; // die kleine Laufleiste

	/**
	 * Creates new form Progress
	 */
	public CustomProgressDialog() {
		initComponents();
	}

	/**
	 * Callers replace the placeholder text set in initComponents.
	 */
	public JLabel getlabel() {
		return lblAction;
	}

	public JProgressBar getProgressBar() {
		return prgAction;
	}

	/**
	 * Has no action attached here, so the caller must add a listener for cancel to do anything.
	 */
	public JButton getButton() {
		return btnCancel;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		lblAction = new javax.swing.JLabel();
		prgAction = new javax.swing.JProgressBar();
		btnCancel = new JButton();

		// The minimum size keeps all three rows visible even if the dialog is packed or shrunk.
		setMinimumSize(new java.awt.Dimension(400, 120));
		// Names on the dialog and its parts allow these components to be looked up by name.
		setName("dlgProgress"); // NOI18N
		getContentPane().setLayout(new java.awt.GridBagLayout());

		lblAction.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		lblAction.setText("lblAction"); // NOI18N
		lblAction.setFocusable(false);
		lblAction.setMaximumSize(new java.awt.Dimension(4000, 2000));
		lblAction.setMinimumSize(new java.awt.Dimension(40, 20));
		lblAction.setName("lblAction"); // NOI18N
		lblAction.setPreferredSize(new java.awt.Dimension(40, 20));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		// Only the label has nonzero weights and fills both ways, so it takes all extra space when
		// the dialog grows.
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		getContentPane().add(lblAction, gridBagConstraints);

		prgAction.setFocusable(false);
		prgAction.setMaximumSize(new java.awt.Dimension(32767, 20));
		prgAction.setMinimumSize(new java.awt.Dimension(10, 20));
		prgAction.setName("prgAction"); // NOI18N
		prgAction.setOpaque(true);
		prgAction.setPreferredSize(new java.awt.Dimension(146, 20));
		prgAction.setVerifyInputWhenFocusTarget(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 1;
		// The progress bar stretches only horizontally and stays at its preferred 20 pixel height.
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
		getContentPane().add(prgAction, gridBagConstraints);

		btnCancel.setText("btnCancel"); // NOI18N
		btnCancel.setName("btnCancel"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
		// Without fill the button keeps its preferred size and is centered in row 2.
		getContentPane().add(btnCancel, gridBagConstraints);

	}
}
