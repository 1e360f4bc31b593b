/*
 * Builds a fixed-size Swing form where a checkbox gates two free-text checksum fields, one for
 * wheel size circumference and one for ABS. The constructor lays out the components and then
 * resets them, so the box starts unchecked and both fields start empty and disabled. When the user
 * ticks or unticks the box, an action listener enables or disables both fields together. Callers
 * read the state through the getters, which return the raw field text with no parsing and no check
 * against the checkbox.
 */
package com.valsato.beds.gui.panels.configtabs.components.checksum;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ChecksumInputPanel extends JPanel {

	/**
	 * Shared by all instances; it supplies the checkbox and label captions, which initComponents
	 * looks up by key.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory
	        .newDefaultResourceBundle();

	private static final long serialVersionUID = -5654921130188878599L;

	/**
	 * Controls whether the two text fields accept input; its selected state is the only input to
	 * their enabled state.
	 */
	private JCheckBox chbComponentSwitched;
	private JLabel lblChecksumAbs;
	private JLabel lblChecksumCircumfence;
	private JTextField txtChecksumAbs;
	private JTextField txtChecksumWheelsizeCircumference;

	public ChecksumInputPanel() {
		initComponents();
		// Must follow initComponents, because resetting dereferences the fields, which stay null
		// until they are created there.
		resetPanelValuesToDefault();
	}

	/**
	 * Restores all panel components to default settings
	 */
	public void resetPanelValuesToDefault() {
		// setSelected does not fire an ActionEvent, so the listener that syncs the fields does not
		// run here. The two setEnabled calls below repeat that sync by hand, and both read false
		// after this line.
		chbComponentSwitched.setSelected(false);
		txtChecksumWheelsizeCircumference.setText("");
		txtChecksumWheelsizeCircumference.setEnabled(chbComponentSwitched
		        .isSelected());
		txtChecksumAbs.setText("");
		txtChecksumAbs.setEnabled(chbComponentSwitched.isSelected());
	}

	/**
	 * @return the chbComponentSwitched
	 */
	public JCheckBox getChbComponentSwitched() {
		// Exposes the live checkbox. A caller that changes it with setSelected must also update
		// the fields itself, since only user clicks reach the listener.
		return chbComponentSwitched;
	}

	/**
	 * @return whether the component switched checkbox is selected
	 */
	public boolean isComponentSwitched() {
		return chbComponentSwitched.isSelected();
	}

	/**
	 * Returns the text as typed, which is empty after a reset, and still returns it while the
	 * field is disabled.
	 */
	public String getChecksumCircumfence() {
		return txtChecksumWheelsizeCircumference.getText();
	}

	/**
	 * Same contract as getChecksumCircumfence: raw text, empty after a reset, readable even when
	 * the field is disabled.
	 */
	public String getChecksumAbs() {
		return txtChecksumAbs.getText();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		chbComponentSwitched = new JCheckBox();
		lblChecksumCircumfence = new JLabel();
		lblChecksumAbs = new JLabel();
		txtChecksumWheelsizeCircumference = new JTextField();
		txtChecksumAbs = new JTextField();

		// Minimum, maximum and preferred sizes are all 530 x 90, so layouts around the panel
		// cannot stretch or shrink it.
		setMaximumSize(new Dimension(530, 90));
		setMinimumSize(new Dimension(530, 90));
		setName("pnlChecksumInputPanel");
		setPreferredSize(new Dimension(530, 90));
		GridBagLayout layout = new GridBagLayout();
		// Sets minimum widths of 200, 270 and 130 pixels for the three grid columns. The checkbox
		// spans all three, labels sit in column 0 and fields in column 1.
		layout.columnWidths = new int[] { 200, 270, 130 };
		setLayout(layout);

		chbComponentSwitched.setBackground(EBikeApplicationPanel.BACKGROUND_COLOR);
		chbComponentSwitched.setFont(chbComponentSwitched.getFont());
		chbComponentSwitched.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
		chbComponentSwitched.setText(BUNDLE
		        .getString("EBikeConfigurationTabVictor.checksumInputPanel.chbLabel"));
		chbComponentSwitched.setMaximumSize(new java.awt.Dimension(430, 23));
		chbComponentSwitched.setMinimumSize(new java.awt.Dimension(430, 23));
		chbComponentSwitched.setName("chbComponentSwitched"); // NOI18N
		chbComponentSwitched.setPreferredSize(new java.awt.Dimension(430, 23));
		chbComponentSwitched.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				chbComponentSwitchedActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// Spanning three columns keeps the checkbox alone on row 0, above the label and field
		// pairs on rows 1 and 2.
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(chbComponentSwitched, gridBagConstraints);
		chbComponentSwitched.getAccessibleContext().setAccessibleDescription("");

		lblChecksumCircumfence.setFont(lblChecksumCircumfence.getFont());
		lblChecksumCircumfence.setHorizontalAlignment(SwingConstants.RIGHT);
		lblChecksumCircumfence.setText(BUNDLE.getString(
		        "EBikeConfigurationTabVictor.checksumInputPanel.lblChecksumCircumference", true));
		lblChecksumCircumfence.setMaximumSize(new java.awt.Dimension(200, 23));
		lblChecksumCircumfence.setMinimumSize(new java.awt.Dimension(200, 23));
		lblChecksumCircumfence.setName("lblChecksumCircumfence");
		lblChecksumCircumfence.setPreferredSize(new java.awt.Dimension(200, 23));
		lblChecksumCircumfence.setRequestFocusEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(4, 0, 0, 5);
		add(lblChecksumCircumfence, gridBagConstraints);

		lblChecksumAbs.setFont(lblChecksumAbs.getFont());
		lblChecksumAbs.setHorizontalAlignment(SwingConstants.RIGHT);
		lblChecksumAbs.setText(BUNDLE.getString(
		        "EBikeConfigurationTabVictor.checksumInputPanel.lblChecksumAbs", true));
		lblChecksumAbs.setMaximumSize(new java.awt.Dimension(200, 23));
		lblChecksumAbs.setMinimumSize(new java.awt.Dimension(200, 23));
		lblChecksumAbs.setName("lblChecksumAbs");
		lblChecksumAbs.setPreferredSize(new java.awt.Dimension(200, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(4, 0, 0, 5);
		add(lblChecksumAbs, gridBagConstraints);

		txtChecksumWheelsizeCircumference.setMaximumSize(new java.awt.Dimension(150, 20));
		txtChecksumWheelsizeCircumference.setMinimumSize(new java.awt.Dimension(150, 20));
		txtChecksumWheelsizeCircumference.setName("txtChecksumWheelsizeCircumference"); // NOI18N
		txtChecksumWheelsizeCircumference.setPreferredSize(new java.awt.Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// Internal padding adds 85 pixels to the field width, so a field with a preferred width of
		// 150 pixels is laid out 235 pixels wide.
		gridBagConstraints.ipadx = 85;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(txtChecksumWheelsizeCircumference, gridBagConstraints);

		txtChecksumAbs.setMaximumSize(new java.awt.Dimension(150, 20));
		txtChecksumAbs.setMinimumSize(new java.awt.Dimension(150, 20));
		txtChecksumAbs.setName("txtChecksumAbs"); // NOI18N
		txtChecksumAbs.setPreferredSize(new java.awt.Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 85;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(txtChecksumAbs, gridBagConstraints);
	}// </editor-fold>

	private void chbComponentSwitchedActionPerformed(ActionEvent evt) {// GEN-FIRST:event_chbComponentSwitchedActionPerformed
		// Both fields follow the box: ticking enables them, and unticking disables them but leaves
		// any typed text in place.
		txtChecksumWheelsizeCircumference.setEnabled(chbComponentSwitched.isSelected());
		txtChecksumAbs.setEnabled(chbComponentSwitched.isSelected());
	}// GEN-LAST:event_chbComponentSwitchedActionPerformed
}
