/*
 * Shows a document-modal popup with two large image buttons, one per battery type, that hands the
 * chosen type to a ChooseBatteryTypeController and then closes. The controller is passed to the
 * constructor and must be stored before initComponents runs, because initComponents reads it back
 * through getController. A click goes through that button's handler to selectBattery, which logs
 * the choice, disables both buttons and shows a wait cursor while the controller call runs, then
 * restores them before the handler disposes the dialog.
 */
package com.valsato.beds.gui.panels.diagnostictab.bct;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.ImageButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog to choose a battery type.
 */
public class ChooseBatteryTypeDialog extends JDialog {

	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = 5171750197448742950L;

	/**
	 * The clazz LOGGER.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ChooseBatteryTypeDialog.class);

	/**
	 * The translated messages.
	 */
	private final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory
			.newDefaultResourceBundle();

	private ImageButton btnGen1;
	private ImageButton btnGen2;
	/**
	 * Receives the user's choice; it is transient, so it is not written if the dialog is
	 * serialized.
	 */
	private transient ChooseBatteryTypeController chooseBatteryTypeController;

	private JLabel lblSelectBattery;
	private JPanel pnlMain;

	/**
	 * Creates new dialog ChooseBatteryTypeDialog
	 */
	public ChooseBatteryTypeDialog(final java.awt.Frame parent, final boolean modal,
			final ChooseBatteryTypeController chooseBatteryTypeController) {
		super(parent, modal);
		// Has to come before initComponents, whose first step reassigns this field from
		// getController and would otherwise store null.
		this.chooseBatteryTypeController = chooseBatteryTypeController;
		initComponents();
		// Runs after initComponents has called pack, so the dialog's final size is known when it
		// is centred over the parent. This replaces the (0, 0) location set during init.
		setLocationRelativeTo(parent);
	}

    private void initComponents() {
		chooseBatteryTypeController = getController();
		pnlMain = new JPanel();
		lblSelectBattery = new JLabel();
		btnGen1 = new ImageButton();
		btnGen2 = new ImageButton();

		// Closing the dialog through its window frame disposes it without any controller call, so
		// no choice is made.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(BUNDLE.getString("EBikeServiceTab.BCTChooseBatteryTypeDialog.title"));
		setIconImage(null);
		setLocation(new Point(0, 0));
		// setModal(true) picks the default modality and the next line then replaces it, so the
		// dialog ends up document-modal whatever modal flag the constructor received.
		setModal(true);
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setResizable(false);
		setType(Window.Type.POPUP);

		pnlMain.setBackground(new Color(151, 169, 185));
		pnlMain.setAlignmentX(0.0F);
		pnlMain.setAlignmentY(0.0F);
		pnlMain.setLayout(new GridBagLayout());

		lblSelectBattery.setFont(lblSelectBattery.getFont().deriveFont(11f));
		lblSelectBattery.setForeground(GuiColors.DARK_BLACK_BLUISH);
		lblSelectBattery.setText(
				BUNDLE.getString("EBikeServiceTab.BCTChooseBatteryTypeDialog.lblSelectBattery"));
		lblSelectBattery.setName("lblOrderInfo");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
		// Pads the label's width by 275 pixels within its two-column span above the buttons.
		gridBagConstraints.ipadx = 275;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(15, 15, 5, 10);
		pnlMain.add(lblSelectBattery, gridBagConstraints);

		// OR-ing in BOLD keeps any existing style, such as italic, while forcing bold at 11
		// points.
		btnGen1.setFont(btnGen1.getFont().deriveFont(btnGen1.getFont().getStyle() | Font.BOLD, 11f));
		btnGen1.setHorizontalTextPosition(SwingConstants.CENTER);
		// With the caption centred below the image, a negative gap of 40 pulls the text up toward
		// the image.
		btnGen1.setIconTextGap(-40);
		btnGen1.setImage(
				"com/valsato/ebike/custom/resources/btn-battery-type-classic.png");
		btnGen1.setMaximumSize(new java.awt.Dimension(300, 240));
		btnGen1.setMinimumSize(new java.awt.Dimension(300, 240));
		btnGen1.setPreferredSize(new java.awt.Dimension(300, 240));
		btnGen1.setText(BUNDLE
				.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaPa1.text"));
		btnGen1.setToolTipText(BUNDLE
				.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaPa1.tooltip"));
		btnGen1.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnGen1.addActionListener(new ActionListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				btnGen1classicPlusClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.ipady = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		pnlMain.add(btnGen1, gridBagConstraints);

		btnGen2.setFont(btnGen2.getFont().deriveFont(btnGen2.getFont().getStyle() | Font.BOLD, 11f));
		btnGen2.setHorizontalTextPosition(SwingConstants.CENTER);
		btnGen2.setIconTextGap(-40);
		btnGen2.setImage(
				"com/valsato/ebike/custom/resources/btn-battery-type-victor.png");
		btnGen2.setMaximumSize(new java.awt.Dimension(300, 240));
		btnGen2.setMinimumSize(new java.awt.Dimension(300, 240));
		btnGen2.setPreferredSize(new java.awt.Dimension(300, 240));
		btnGen2.setText(BUNDLE
				.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaba2.text"));
		btnGen2.setToolTipText(BUNDLE
				.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaba2.tooltip"));
		btnGen2.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnGen2.addActionListener(new ActionListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				btnGen2victorClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.ipady = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		pnlMain.add(btnGen2, gridBagConstraints);

		// Both groups let pnlMain grow up to Short.MAX_VALUE, so the panel fills the content pane
		// in each direction.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(pnlMain, GroupLayout.Alignment.TRAILING,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(pnlMain, GroupLayout.Alignment.TRAILING,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE));
		pnlMain.getAccessibleContext().setAccessibleName("");
		pnlMain.getAccessibleContext().setAccessibleDescription("");
        // Sizes the dialog to the panel's preferred layout, and setResizable(false) above keeps it
        // at that size.
        pack();
	}

	/**
	 * Enables or disables both battery type buttons.
	 *
	 * @param enabled true: enable, false: disable
	 */
	private void setButtonsEnabled(boolean enabled) {
		btnGen1.setEnabled(enabled);
		btnGen2.setEnabled(enabled);
	}

	/**
	 * Selects the clicked battery.
	 *
	 * @param batteryType the battery type the user selected
	 */
	private void selectBattery(BctBatteryType batteryType) {
		LOGGER.info("User chose battery type {}", batteryType);
		// Disabling both buttons before the controller call blocks a second choice while the call
		// runs.
		setButtonsEnabled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Runs on the same thread as the click handler, the Swing event thread. If it throws, the
		// lines after it are skipped, so the buttons stay disabled and the wait cursor stays
		// shown.
		chooseBatteryTypeController.selectBattery(batteryType);
		setCursor(Cursor.getDefaultCursor());
		setButtonsEnabled(true);
	}

	/**
	 * Selects the classic battery type.
	 *
	 * @param evt Event
	 */
    private void btnGen1classicPlusClicked(java.awt.event.ActionEvent evt) {
		selectBattery(BctBatteryType.CLASSIC);
		// Closes and releases the dialog only after selectBattery has returned, so the controller
		// call has already finished.
		dispose();
	}

	/**
	 * Selects the victor battery type.
	 *
	 * @param evt Event
	 */
    private void btnGen2victorClicked(java.awt.event.ActionEvent evt) {
		// Same flow as the classic button, but passes VICTOR instead of CLASSIC.
		selectBattery(BctBatteryType.VICTOR);
		dispose();
	}

	/**
	 * @return the controller
	 */
	private ChooseBatteryTypeController getController() {
		// Returns the field as it stands; only the constructor sets it, and it does so before
		// initComponents reads it here.
		return chooseBatteryTypeController;
	}
}
