package com.valsato.bosch.utils;

import com.valsato.bosch.utils.ui.MouseInterface;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;

/**
 * Gives the system helpers: time and mouse.
 */
public final class UtilsFactory {

    private static final UtilsFactory INSTANCE = new UtilsFactory();

    private final TimeProvider timeProvider = new TimeProvider() {
        @Override
        public long millis() {
            return System.currentTimeMillis();
        }

        @Override
        public long nanos() {
            return System.nanoTime();
        }
    };

    private UtilsFactory() {
    }

    public static UtilsFactory get() {
        return INSTANCE;
    }

    public TimeProvider timeProvider() {
        return timeProvider;
    }

    /**
     * @return a mouse interface over {@link Robot}
     * @throws AWTException if the platform does not allow mouse control (e.g. no display)
     */
    public MouseInterface mouseInterface() throws AWTException {
        final Robot robot;
        try {
            robot = new Robot();
        } catch (java.awt.HeadlessException ex) {
            throw new AWTException("No display: " + ex.getMessage());
        }
        return new MouseInterface() {
            @Override
            public Point getMousePosition() {
                return MouseInfo.getPointerInfo().getLocation();
            }

            @Override
            public void setMousePosition(Point position) {
                robot.mouseMove(position.x, position.y);
            }
        };
    }
}
