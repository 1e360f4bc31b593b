package com.valsato.beds.gui.panels.mapstab.displaydialog;

import com.valsato.beds.gui.panels.mapstab.parser.MapData;

import java.util.List;

/**
 * Modal map selection dialog; callers read the pressed button first, then the maps checked in its
 * tree.
 */
public interface MapDisplayDialog {

    /**
     * @return returns an Integer for the button which was pressed ({@link javax.swing.JOptionPane})
     */
    int showMapDialog();

    /**
     * Returns all selected maps from tree
     *
     * @return List of MapData's
     */
    List<MapData> getSelectedMapsFromTree();


}
