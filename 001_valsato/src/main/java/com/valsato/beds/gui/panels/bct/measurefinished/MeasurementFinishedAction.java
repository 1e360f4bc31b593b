/*
 * Defines a Swing action with an empty name and an arrow icon loaded from the classpath;
 * performing the action does nothing.
 */
package com.valsato.beds.gui.panels.bct.measurefinished;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class MeasurementFinishedAction extends AbstractAction {

    public MeasurementFinishedAction() {
        super("", new ImageIcon(MeasurementFinishedAction.class
                .getResource("/com/valsato/ebike/gui/bct/ic_02_arrow_33.png")));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

}
