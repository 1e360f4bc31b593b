package com.valsato.beds.gui.configtab.bike.container;

import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Interface for the expanded details panel.
 *
 */
public interface DetailsPanel {

    /**
     * Textfield for the ABS software version.
     *
     * @return JTextField
     */
    JTextField getTxtAbsSwVersion();

    /**
     * Table to present HMI overview
     *
     * @return JTable
     */
    JTable getTblHmiVersions();
}
