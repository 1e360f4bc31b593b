/*
 * Swing action labelled "Close" that disposes the top-level window holding whichever component
 * fired the event.
 */
package com.valsato.beds.gui.actions;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class CloseWindowAction extends AbstractAction {

    public CloseWindowAction() {
        super("Close");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Assumes the event source is an AWT component; any other source throws
        // ClassCastException.
        final Component component = (Component) e.getSource();
        final Component root = SwingUtilities.getRoot(component);
        // getRoot can return null or a non-window root, and those cases are ignored.
        if (root != null && root instanceof Window) {
            final Window rootWindow = (Window) root;
            rootWindow.dispose();
        }
    }

}
