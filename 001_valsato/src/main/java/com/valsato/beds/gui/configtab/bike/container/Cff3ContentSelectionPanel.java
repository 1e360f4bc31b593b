/*
 * Builds the CFF3 selection form with combo boxes for product line, bike type, model and ABS
 * variant in grid rows 0 to 3, each with a right-aligned label in column 0. A details toggle sits
 * below them in column 1. The ABS combo and the toggle start disabled and are reached through the
 * ContentSelectionPanel interface, while the other three combos have package-private getters. No
 * listeners or items are set here.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.configtab.bike.abs.BasVariantItem;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJComboBox;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class Cff3ContentSelectionPanel extends TestableJPanel implements ContentSelectionPanel {
	private static final long serialVersionUID = -1245830654471924470L;

	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	private JToggleButton btnShowDetails;
	private TestableJComboBox cmbAbs;
	private TestableJComboBox cmbBikeType;
	private TestableJComboBox cmbModel;
	private TestableJComboBox cmbProductLine;
	private JLabel lblAbs;
	private JLabel lblBikeType;
	private JLabel lblModel;
	private JLabel lblProductLine;

	public Cff3ContentSelectionPanel() {
		initComponents();
	}

	/**
	 * All components are created before any layout code so each can be configured and added below.
	 * Every component gets an explicit gridx and gridy, so the order of the add calls does not
	 * decide where it appears.
	 */
	private void initComponents() {

		this.lblAbs = new JLabel();
		this.btnShowDetails = new JToggleButton();
		this.lblProductLine = new JLabel();
		this.lblBikeType = new JLabel();
		this.lblModel = new JLabel();
		this.cmbProductLine = new TestableJComboBox();
		this.cmbBikeType = new TestableJComboBox();
		this.cmbModel = new TestableJComboBox();
		this.cmbAbs = new TestableJComboBox();

		this.setBackground(new Color(151, 169, 185));
		this.setName("pnlCff3Selection");

		final GridBagLayout gbl_pnlCff3Selection = new GridBagLayout();
		// Minimum pixel widths of the label and field columns, the same as in Cff2VariantsPanel.
		gbl_pnlCff3Selection.columnWidths = new int[] { 290, 315 };
		this.setLayout(gbl_pnlCff3Selection);

		// The ABS label goes into row 3 even though it is added first.
		this.lblAbs.setText(BUNDLE.getString("EBikeConfigurationTab.lblBasVariant.text"));
		this.lblAbs.setName("lblAbs");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		this.add(this.lblAbs, gridBagConstraints);

		this.btnShowDetails.setText(BUNDLE.getString("EBikeConfigurationTab.tglbtnShowDetails.text"));
		// The toggle starts disabled and is made opaque so its background is painted.
		this.btnShowDetails.setEnabled(false);
		this.btnShowDetails.setName("btnShowDetails");
		this.btnShowDetails.setOpaque(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		this.add(this.btnShowDetails, gridBagConstraints);

		this.lblProductLine.setText(BUNDLE.getString("EBikeConfigurationTabVictor.lblProductLine.text"));
		this.lblProductLine.setName("lblProductLine");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// Product line is row 0, so its label has no top inset, unlike the 5 pixel gap above each
		// row below.
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		this.add(this.lblProductLine, gridBagConstraints);

		this.lblBikeType.setText(BUNDLE.getString("EBikeConfigurationTabVictor.lblBikeType.text"));
		this.lblBikeType.setName("lblBikeType");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		this.add(this.lblBikeType, gridBagConstraints);

		this.lblModel.setText(BUNDLE.getString("EBikeConfigurationTab.lblModel.text"));
		this.lblModel.setName("lblModel");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		this.add(this.lblModel, gridBagConstraints);

		this.cmbProductLine.setName("cmbProductLine");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		// As the top row, this combo only gets the 5 pixel left gap; the other combos also get 5
		// pixels above.
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		this.add(this.cmbProductLine, gridBagConstraints);

		this.cmbBikeType.setName("cmbBikeType");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		this.add(this.cmbBikeType, gridBagConstraints);

		this.cmbModel.setName("cmbModel");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		this.add(this.cmbModel, gridBagConstraints);

		// The ABS combo starts disabled; nothing in this class enables it.
		this.cmbAbs.setEnabled(false);
		this.cmbAbs.setName("cmbAbs");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		this.add(this.cmbAbs, gridBagConstraints);
	}

	/**
	 * Package-private, so only classes in this package reach the first three combos.
	 */
	TestableJComboBox getCmbProductLine() {
		return cmbProductLine;
	}

	TestableJComboBox getCmbBikeType() {
		return cmbBikeType;
	}

	TestableJComboBox getCmbModel() {
		return cmbModel;
	}

	/**
	 * Exposed through ContentSelectionPanel as a combo of BasVariantItem entries.
	 */
	@Override
	public TestableJComboBox<BasVariantItem> getCmbAbs() {
		return cmbAbs;
	}

	@Override
	public JToggleButton getBtnShowDetails() {
		return btnShowDetails;
	}
}
