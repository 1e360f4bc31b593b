package com.valsato.bosch.utils.ui;

import java.awt.Point;

/**
 * Reads and moves the mouse pointer on the screen.
 */
public interface MouseInterface {

    Point getMousePosition();

    void setMousePosition(Point position);
}
