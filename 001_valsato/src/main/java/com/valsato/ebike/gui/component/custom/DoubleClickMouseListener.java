/*
 * Runs a given action on an executor after a fixed delay in milliseconds whenever the left mouse
 * button reports exactly two clicks; every other button or click count is ignored.
 */
package com.valsato.ebike.gui.component.custom;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * MouseListener for double clicks.
 */
public class DoubleClickMouseListener extends MouseAdapter {

    private final ScheduledExecutorService executor;
    private final Runnable doubleClickAction;
    private final long doubleClickInterval;
    private static final int DOUBLE_CLICK = 2;

    public DoubleClickMouseListener(ScheduledExecutorService executor, Runnable doubleClickAction, long doubleClickInterval) {
        this.executor = executor;
        this.doubleClickAction = doubleClickAction;
        this.doubleClickInterval = doubleClickInterval;
    }


    @Override
    public void mouseClicked(MouseEvent me) {
        // A triple click reports a click count of 3, so it does not fire the action again after
        // the double click.
        if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == DOUBLE_CLICK) {
            // The action runs on one of the executor's threads, not the event dispatch thread, so
            // actions that touch Swing must hand their work back themselves.
            executor.schedule(doubleClickAction, doubleClickInterval, TimeUnit.MILLISECONDS);
        }
    }

}
