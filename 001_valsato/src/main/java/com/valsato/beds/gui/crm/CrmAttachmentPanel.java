/*
 * Lays out one row of the CRM attachment list in a single grid row. The row holds a read-only file
 * name field, a compression progress bar in the same cell, a select-file button, a remove button,
 * a file size label and a compress button. The panel holds no logic: setController routes the
 * three buttons' clicks to a CrmAttachmentPanelController. Components are created in field
 * initializers, which Java runs before the constructor body, so initComponents can configure them
 * even though they are declared at the end.
 */
package com.valsato.beds.gui.crm;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CrmAttachmentPanel extends TestableJPanel {

	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	private static final long serialVersionUID = 6393875201488090923L;

	/**
	 * Package-visible, and the button listeners call whatever controller this field holds at click
	 * time.
	 */
	CrmAttachmentPanelController controller;

	public CrmAttachmentPanel() {
		initComponents();
	}

	/**
	 * Replacing a controller first strips every action listener from the three buttons, not only
	 * the ones this method added. Passing null after a controller leaves the buttons with no
	 * listeners.
	 */
	void setController(CrmAttachmentPanelController controller) {
		if (this.controller != null) {
			removeActionListeners(btnSelectFile);
			removeActionListeners(btnRemoveAttachment);
			removeActionListeners(btnCompress);
		}
		this.controller = controller;
		if (this.controller != null) {
			// The lambdas read this.controller when a button is clicked, not when they are bound.
			btnSelectFile.addActionListener(e -> this.controller.openFileChooser());
			btnRemoveAttachment.addActionListener(e -> this.controller.deleteButtonAction());
			btnCompress.addActionListener(e -> this.controller.toggleCompressFile());
		}
	}

	CrmAttachmentPanelController getController() {
		return controller;
	}

	// removes all action listeners from the button
	private void removeActionListeners(JButton button) {
		// Loops over the array that getActionListeners returns, so removing listeners does not
		// disturb the loop.
		for (ActionListener listener : button.getActionListeners()) {
			button.removeActionListener(listener);
		}
	}

	private void initComponents() {
		setMinimumSize(new Dimension(500, 25));
		setOpaque(false);
		setPreferredSize(new Dimension(500, 25));
		GridBagLayout layout = new GridBagLayout();
		// Five columns of 300, 35, 35, 70 and 35 px in one 25 px row; only the file name column
		// has weight, so it takes all extra width.
		layout.columnWidths = new int[] { 300, 35, 35, 70, 35 };
		layout.rowHeights = new int[] { 25 };
		layout.columnWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0 };
		layout.rowWeights = new double[] { 0.0 };
		setLayout(layout);

		//---- txtSelectedFileName ----
		txtSelectedFileName.setEditable(false);
		// Together with setEditable(false) above, setFocusable(false) keeps the user from editing
		// or tabbing into the name, so it changes only through code.
		txtSelectedFileName.setText("Filename.txt");
		txtSelectedFileName.setFocusable(false);
		txtSelectedFileName.setName("txtSelectedFileName");
		var gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(txtSelectedFileName, gridBagConstraints);

		//---- prgCompression ----
		prgCompression.setAlignmentX(Component.LEFT_ALIGNMENT);
		prgCompression.setName("prgCompression");
		prgCompression.setAlignmentY(Component.TOP_ALIGNMENT);
		prgCompression.setFocusable(false);
		prgCompression.setMaximumSize(new Dimension(32767, 20));
		prgCompression.setMinimumSize(new Dimension(10, 20));
		prgCompression.setPreferredSize(new Dimension(146, 20));
		// Shows the localized compression text with '...' filled in as its argument; because
		// string painting is switched on below, this text is drawn instead of a percentage.
		prgCompression.setString(String.format(BUNDLE.getString("Crm.CompressionIsRunning"), "..."));
		prgCompression.setStringPainted(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Shares cell (0,0) with the file name field, so the two lie on top of each other; which
		// one shows depends on their visibility, which this class never changes.
		add(prgCompression, gridBagConstraints);

		//---- btnSelectFile ----
		btnSelectFile.setText("...");
		btnSelectFile.setToolTipText(BUNDLE.getString("Crm.ButtonToolTip.FileSelect"));
		// The select-file sizes are fixed at 30x23 here and copied by the remove and compress
		// buttons below, so they must be set before those copies.
		btnSelectFile.setMargin(new Insets(0, 14, 0, 14));
		btnSelectFile.setMaximumSize(new Dimension(30, 23));
		btnSelectFile.setMinimumSize(new Dimension(30, 23));
		btnSelectFile.setPreferredSize(new Dimension(30, 23));
		btnSelectFile.setName("btnSelectFile");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(btnSelectFile, gridBagConstraints);

		//---- btnRemoveAttachment ----
		btnRemoveAttachment.setIcon(
				new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_remove.png")));
		btnRemoveAttachment.setToolTipText(BUNDLE.getString("Crm.ButtonToolTip.FileRemove"));
		btnRemoveAttachment.setMargin(new Insets(0, 14, 0, 14));
		btnRemoveAttachment.setMaximumSize(btnSelectFile.getMaximumSize());
		btnRemoveAttachment.setMinimumSize(btnSelectFile.getMinimumSize());
		btnRemoveAttachment.setPreferredSize(btnSelectFile.getPreferredSize());
		btnRemoveAttachment.setName("btnRemoveAttachment");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(btnRemoveAttachment, gridBagConstraints);

		//---- lblFileSize ----
		lblFileSize.setHorizontalAlignment(SwingConstants.RIGHT);
		// Right-aligned in the 70 px column; its text is fixed here and can change only through
		// the protected field.
		lblFileSize.setText("XXXXX.X MB");
		lblFileSize.setFocusable(false);
		lblFileSize.setName("lblFileSize");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(lblFileSize, gridBagConstraints);

		//---- btnCompress ----
		btnCompress.setIcon(new ImageIcon(
				getClass().getResource("/com/valsato/beds/gui/crm/crm_compress_enabled.png")));
		btnCompress.setToolTipText(BUNDLE.getString("Crm.ButtonToolTip.CompressMovie"));
		btnCompress.setDisabledIcon(new ImageIcon(
				getClass().getResource("/com/valsato/beds/gui/crm/crm_compress_disabled.png")));
		// When the button is disabled while selected, it shows the enabled image, not the disabled
		// one.
		btnCompress.setDisabledSelectedIcon(new ImageIcon(
				getClass().getResource("/com/valsato/beds/gui/crm/crm_compress_enabled.png")));
		btnCompress.setMargin(new Insets(0, 14, 0, 14));
		btnCompress.setMaximumSize(btnSelectFile.getMaximumSize());
		btnCompress.setMinimumSize(btnSelectFile.getMinimumSize());
		btnCompress.setPreferredSize(btnSelectFile.getPreferredSize());
		btnCompress.setName("btnCompress");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(btnCompress, gridBagConstraints);
	}

	/**
	 * Final, so each component is created once per panel; protected, so both the package and
	 * subclasses can reach them.
	 */
	protected final JButton btnCompress = new JButton();
	protected final JButton btnRemoveAttachment = new JButton();
	protected final JButton btnSelectFile = new JButton();
	protected final JLabel lblFileSize = new JLabel();
	protected final JProgressBar prgCompression = new JProgressBar();
	protected final JTextField txtSelectedFileName = new JTextField();
}
