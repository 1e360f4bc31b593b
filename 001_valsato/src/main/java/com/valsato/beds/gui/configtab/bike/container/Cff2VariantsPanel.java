/*
 * Empty panel with fixed background and a two-column grid bag layout (minimum widths 290 and 315
 * pixels), whose label and field rows Cff2VariantsPanelController adds at runtime.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.GridBagLayout;

public class Cff2VariantsPanel extends TestableJPanel {

	private static final long serialVersionUID = 2201926509092714587L;

	public Cff2VariantsPanel() {
		initComponents();
	}

	private void initComponents() {
		setBackground(new Color(151, 169, 185));
		setName("pnlCff2Variants");
		GridBagLayout gbl_pnlCff2Variants = new GridBagLayout();
		gbl_pnlCff2Variants.columnWidths = new int[]{290, 315};
		setLayout(gbl_pnlCff2Variants);
	}
}
