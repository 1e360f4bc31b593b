/*
 * Builds the content of a dialog that lets the user pick one application from a list of
 * radio-button entries. The constructor fills the header and button texts and empties the entry
 * panel. It also wires OK, Cancel and window closing so each records a result and hides the
 * dialog. Callers then add entries with addEntry, may change the selection, call setVisible(true)
 * and read getSelectedParId. All entries share one ButtonGroup, so at most one radio button is
 * selected at a time.
 */
package com.valsato.beds.gui.configtab.multipleapplication;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

public class MultipleApplicationDialogController {

	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	/**
	 * Recreated by clearAllEntries so old radio buttons do not stay grouped with new ones.
	 */
	private ButtonGroup radioButtonGroup;

	/**
	 * Grid row for the next entry; it also counts the entries added since the last clear.
	 */
	private int yIndex = 0;

	/**
	 * Starts as CANCEL_OPTION, so a dialog hidden any other way reports cancel; only the OK button
	 * sets OK_OPTION.
	 */
	private int result = JOptionPane.CANCEL_OPTION;

	private MultipleApplicationDialog applicationDialog;

	ArrayList<ApplicationEntryPanel> appEntries = new ArrayList<>();

	public MultipleApplicationDialogController(MultipleApplicationDialog appDialog, String productLineDisplayName) {
		super();
		this.applicationDialog = appDialog;
		setProductLineHeader(productLineDisplayName);
		setButtonText();
		clearAllEntries();

		applicationDialog.getBtnOk().addActionListener(e -> {
			result = JOptionPane.OK_OPTION;
			applicationDialog.setVisible(false);
		});

		applicationDialog.getBtnCancel().addActionListener(e -> {
			result = JOptionPane.CANCEL_OPTION;
			applicationDialog.setVisible(false);
		});

		applicationDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				result = JOptionPane.CANCEL_OPTION;
				applicationDialog.setVisible(false);
			}
		});
	}

	/**
	 * Must run before any addEntry, since addEntry adds to radioButtonGroup and places rows from
	 * yIndex.
	 */
	private void clearAllEntries() {
		yIndex = 0;
		appEntries.clear();
		radioButtonGroup = new ButtonGroup();
		applicationDialog.getPnlApplicationEntries().removeAll();
	}

	public void addEntry(String title, BufferedImage icon, String parId, String description, boolean preSelected) {
		ApplicationEntryPanel pnlAppEntry = new ApplicationEntryPanel();
		ApplicationEntryPanelController entryController = new ApplicationEntryPanelController(pnlAppEntry, parId, icon,
				title, description);

		pnlAppEntry.setController(entryController);
		entryController.getRadioButton().setSelected(preSelected);
		radioButtonGroup.add(entryController.getRadioButton());

		// Each entry gets its own row in column 0, stretched horizontally, with 10 px above and
		// below.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = yIndex;
		gbc.insets = new Insets(10, 0, 10, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		appEntries.add(pnlAppEntry);
		applicationDialog.getPnlApplicationEntries().add(pnlAppEntry, gbc);
		yIndex++;

		// from the third entry on, the scroll pane gets a fixed size
		if (yIndex == 3) {
			applicationDialog.getScrollPaneApplicationEntries().setPreferredSize(new Dimension(100, 400));
			applicationDialog.getScrollPaneApplicationEntries().setMinimumSize(new Dimension(100, 400));
			applicationDialog.pack();
			applicationDialog.setLocationRelativeTo(applicationDialog.getOwner());
		}
	}

	/**
	 * Compares ids null-safely and applies to every entry with that id; through the shared
	 * ButtonGroup, selecting one entry clears the others.
	 */
	public void setEntrySelected(String parId, boolean selected) {
		appEntries.forEach(pnlEntry -> {
			if (StringUtils.equals(parId, pnlEntry.getController().getParId())) {
				pnlEntry.getController().getRadioButton().setSelected(selected);
			}
		});
	}

	/**
	 * The index follows the order of the addEntry calls; an index outside the list makes
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	public void setEntrySelected(int index, boolean selected) {
		appEntries.get(index).getController().getRadioButton().setSelected(selected);
	}

	/**
	 * Returns the result field as it stands when setVisible returns, so it reflects the button
	 * pressed only if the dialog blocks here until it is hidden.
	 */
	public int setVisible(boolean visible) {
		applicationDialog.setVisible(visible);
		return result;
	}

	private void setProductLineHeader(String productLineDisplayName) {
		// The header is the localized title and the product line name, joined by one space.
		applicationDialog.getLblTitle().setText(String.format("%s %s",
				BUNDLE.getString("EBikeApplication.multipleApplication.dialogTitle"), productLineDisplayName));
	}

	private void setButtonText() {
		applicationDialog.getBtnOk().setText(BUNDLE.getString("JOptionPane.Ok"));
		applicationDialog.getBtnCancel().setText(BUNDLE.getString("JOptionPane.Cancel"));
	}

	/**
	 * Returns the id of the first selected entry in insertion order, or null when no entry is
	 * selected or no entries exist.
	 */
	public String getSelectedParId() {
		for (ApplicationEntryPanel entry : appEntries) {
			ApplicationEntryPanelController entryController = entry.getController();
			if (entryController.getRadioButton().isSelected()) {
				return entryController.getParId();
			}
		}
		return null;
	}
}
