/*
 * Stacks three sections in one column: map source with the delete button, the map tree, and memory
 * overview with the flash trigger. Each section receives the controller it needs when it is built.
 * Most accessors forward to a widget of one section, so EBikeMapTab and its controllers can reach
 * those widgets through this panel.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.checkboxtree.CheckTreeManager;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTable;
import com.valsato.ebike.custom.ImageButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;

public class LocalMapsPanel extends JPanel {
    private transient MapTabController mapTabController;
    private transient MapFlashController mapFlashController;
    private transient MapDeleteController mapDeleteController;

    private MapSourcePanel pnlMapSource;
    private MapTreePanel pnlMapTree;
    private MemoryOverviewTriggerFlashPanel pnlMemoryOverviewTriggerFlash;

    /**
     * Creates new form LocalMapsPanel
     */
    public LocalMapsPanel() {
        initComponents();
    }

    public LocalMapsPanel(final MapTabController mapTabController, final MapFlashController mapFlashController,
            final MapDeleteController mapDeleteController) {
        // The controllers must be assigned before initComponents, because the sections are
        // constructed with them there.
        this.mapTabController = mapTabController;
        this.mapFlashController = mapFlashController;
        this.mapDeleteController = mapDeleteController;
        initComponents();
    }

    private void initComponents() {
        pnlMapSource = new MapSourcePanel(mapDeleteController);
        pnlMapTree = new MapTreePanel(mapTabController);
        pnlMemoryOverviewTriggerFlash = new MemoryOverviewTriggerFlashPanel(mapFlashController);

        java.awt.GridBagConstraints gridBagConstraints;

        // Three zero-sized column and row minimums; only column 0 is used, with one section in
        // each row.
        GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWidths = new int[] { 0, 0, 0 };
        layout.rowHeights = new int[] { 0, 0, 0 };
        setLayout(layout);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(pnlMapSource, gridBagConstraints);

        // The tree section is given at least 300x200 pixels so it stays usable when space is
        // tight.
        pnlMapTree.setMinimumSize(new Dimension(300, 200));
        pnlMapTree.setPreferredSize(new Dimension(300, 200));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // Only the tree section has weights, so all extra width and height go to it; the other
        // sections keep their preferred heights and fill their cells.
        gridBagConstraints.weighty = 1.0;
        add(pnlMapTree, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(pnlMemoryOverviewTriggerFlash, gridBagConstraints);
    }

    CheckTreeManager getSingleTreeManager() {
        return pnlMapTree.getSingleTreeManager();
    }

    ImageButton getFlashButton() {
        return pnlMemoryOverviewTriggerFlash.getFlashButton();
    }

    JButton getDeleteLocalMapsButton() {
        return pnlMapSource.getDeleteLocalMapsButton();
    }

    JProgressBar getDeviceMemoryUsageProgressBar() {
        return pnlMemoryOverviewTriggerFlash.getDeviceMemoryUsageProgressBar();
    }

    void setDefaultBorder4MapsMemoryUsageProgressBar() {
        pnlMemoryOverviewTriggerFlash.setDefaultBorder4MapsMemoryUsageProgressBar();
    }

    JLabel getDeviceMemoryUsageLabel() {
        return pnlMemoryOverviewTriggerFlash.getDeviceMemoryUsageLabel();
    }

    JTree getTreeDisplayedMaps() {
        return pnlMapTree.getTreeDisplayedMaps();
    }

    TreeTable getMapsTreeTable() {
        return pnlMapTree.getMapsTreeTable();
    }

    JTextField getMapSourceTextField() {
        return pnlMapSource.getMapSourceTextField();
    }

    JScrollPane getDisplayedMapsScrollPane() {
        return pnlMapTree.getDisplayedMapsScrollPane();
    }

    /**
     * Exposes the whole section so callers can show or hide all of its elements at once.
     */
    MemoryOverviewTriggerFlashPanel getPnlMemoryFlash() {
        return pnlMemoryOverviewTriggerFlash;
    }
}
