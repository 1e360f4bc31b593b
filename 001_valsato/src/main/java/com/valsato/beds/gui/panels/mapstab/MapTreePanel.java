/*
 * Holds the map tree in a scroll pane centred by a GridBag layout, and forwards each tree
 * selection change to the controller's onTreeSelectionChange. The getters that hand out the tree
 * or a tree table also put that component into the scroll pane's viewport, so each call changes
 * what is shown.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.checkboxtree.CheckTreeManager;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTable;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableCreator;
import com.valsato.ebike.utils.ComponentNamingHelper;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class MapTreePanel extends JPanel {
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves this field and
	 * checkTreeManager null.
	 */
	private transient MapTabController mapTabController;
	private transient CheckTreeManager checkTreeManager;
	private JScrollPane pnlDisplayedMaps;
	private JTree treDisplayedMaps;

	/**
	 * Creates new form MapTreePanel
	 */
	public MapTreePanel() {
		initComponents();
	}

	public MapTreePanel(MapTabController mapTabController) {
		this.mapTabController = mapTabController;
		initComponents();

		// Must run after initComponents, because the scroll pane is created there.
		ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(pnlDisplayedMaps, "eBikeMapTab", "DataSPane");

		// The check manager wraps the tree created in initComponents.
		checkTreeManager = new CheckTreeManager(treDisplayedMaps);
	}

	private void initComponents() {
		pnlDisplayedMaps = new javax.swing.JScrollPane();
		treDisplayedMaps = new javax.swing.JTree();

		setMinimumSize(new java.awt.Dimension(300, 200));
		setName("pnlDisplayedMaps");
		setPreferredSize(new java.awt.Dimension(300, 200));
		java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
		// 10px side margins and 5px top and bottom margins; the weight 1.0 on the middle cell
		// gives all extra space to the scroll pane.
		layout.columnWidths = new int[] { 10, 0, 10 };
		layout.rowHeights = new int[] { 5, 0, 5 };
		layout.columnWeights = new double[] { 0.0, 1.0, 0.0 };
		layout.rowWeights = new double[] { 0.0, 1.0, 0.0 };
		setLayout(layout);

		pnlDisplayedMaps.setMinimumSize(new java.awt.Dimension(300, 200));
		pnlDisplayedMaps.setName("pnlDataScroll");
		pnlDisplayedMaps.setPreferredSize(new java.awt.Dimension(300, 200));

		treDisplayedMaps.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
		treDisplayedMaps.setMaximumSize(null);
		treDisplayedMaps.setMinimumSize(null);
		treDisplayedMaps.setName("treMaps");
		treDisplayedMaps.setPreferredSize(null);
		treDisplayedMaps.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			@Override
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				treDisplayedMapsValueChanged(evt);
			}
		});
		pnlDisplayedMaps.setViewportView(treDisplayedMaps);

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		add(pnlDisplayedMaps, gridBagConstraints);
	}

	private void treDisplayedMapsValueChanged(javax.swing.event.TreeSelectionEvent evt) {
		mapTabController.onTreeSelectionChange();
	}

	CheckTreeManager getSingleTreeManager() {
		return checkTreeManager;
	}

	JTree getTreeDisplayedMaps() {
		// Side effect: the tree goes back into the viewport, replacing any tree table or label
		// shown there.
		pnlDisplayedMaps.setViewportView(treDisplayedMaps);
		pnlDisplayedMaps.repaint();
		return treDisplayedMaps;
	}

	TreeTable getMapsTreeTable() {
		// Each call builds a new tree table and makes it the viewport's view in place of the
		// previous content.
		TreeTable treeTable = new TreeTableCreator().getTreeTable();
		pnlDisplayedMaps.setViewportView(treeTable);
		pnlDisplayedMaps.repaint();
		return treeTable;
	}

	JScrollPane getDisplayedMapsScrollPane() {
		return pnlDisplayedMaps;
	}
}
