package com.valsato.beds.gui.panels.bct.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes a click on a child on to its parent. The position is moved into the parent's coordinates
 * by adding the child's location. Example: a child at (10,5) clicked at (3,4) gives (13,9).
 */
public class PropagatingMouseAdapter extends MouseAdapter {
    /**
     * Only clicks are forwarded, not presses, releases or motion. The child must have a parent, or
     * this fails.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
        // Get the component clicked
        final Component clickedComponent = e.getComponent();

        // Get the parent of the component (in this case, the panel)
        final Container parent = clickedComponent.getParent();

        // Calculate new x and y coordinates based on parent's location
        final int newX = clickedComponent.getX() + e.getX();
        final int newY = clickedComponent.getY() + e.getY();

        // Create a new MouseEvent with coordinates relative to the parent
        final MouseEvent parentEvent = new MouseEvent(
                parent,
                MouseEvent.MOUSE_CLICKED,
                e.getWhen(),
                e.getModifiers(),
                newX,
                newY,
                e.getClickCount(),
                false);

        // Dispatch the new event to the parent component
        parent.dispatchEvent(parentEvent);
    }
}
