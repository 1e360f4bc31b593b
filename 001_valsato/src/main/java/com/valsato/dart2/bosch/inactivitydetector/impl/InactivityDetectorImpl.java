package com.valsato.dart2.bosch.inactivitydetector.impl;

import com.valsato.dart2.bosch.inactivitydetector.api.InactivityDetector;

import java.awt.AWTEvent;
import java.awt.HeadlessException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the mouse position once a second and listens to the program's key and mouse events.
 * A mouse move out of the square around the last position, or any key/mouse event in the
 * program, counts as activity.
 */
class InactivityDetectorImpl implements InactivityDetector {

    private static final Logger LOGGER = LoggerFactory.getLogger(InactivityDetectorImpl.class);
    private static final long POLL_INTERVAL_MS = 1000L;

    private final int rectSideLength;
    private final int thresholdMinutes;
    private final List<InactivityListener> listeners = new CopyOnWriteArrayList<>();
    private final AWTEventListener awtListener = event -> onActivity();

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private Point lastPosition;
    private volatile long lastActivity;
    private boolean inactive;

    InactivityDetectorImpl(int rectSideLength, int thresholdMinutes) {
        this.rectSideLength = rectSideLength;
        this.thresholdMinutes = thresholdMinutes;
    }

    @Override
    public void subscribe(InactivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void start() {
        if (future != null) {
            return;
        }
        lastActivity = System.currentTimeMillis();
        lastPosition = null;
        inactive = false;
        try {
            Toolkit.getDefaultToolkit().addAWTEventListener(awtListener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        } catch (HeadlessException | SecurityException ex) {
            LOGGER.warn("Cannot listen to key and mouse events", ex);
        }
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "Inactivity-Detector");
                thread.setDaemon(true);
                return thread;
            });
        }
        future = executor.scheduleWithFixedDelay(this::check, POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
        try {
            Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener);
        } catch (HeadlessException | SecurityException ex) {
            LOGGER.debug("Cannot remove AWT event listener", ex);
        }
    }

    @Override
    public int getDetectionThresholdSetting() {
        return thresholdMinutes;
    }

    private void onActivity() {
        lastActivity = System.currentTimeMillis();
    }

    private void check() {
        try {
            Point position = currentMousePosition();
            if (position != null && (lastPosition == null || Math.abs(position.x - lastPosition.x) > rectSideLength / 2
                    || Math.abs(position.y - lastPosition.y) > rectSideLength / 2)) {
                lastPosition = position;
                onActivity();
            }
            boolean nowInactive = System.currentTimeMillis() - lastActivity >= TimeUnit.MINUTES.toMillis(thresholdMinutes);
            if (nowInactive != inactive) {
                inactive = nowInactive;
                LOGGER.info(inactive ? "User inactive for {} min" : "User active again after {} min threshold", thresholdMinutes);
                for (InactivityListener listener : listeners) {
                    if (inactive) {
                        listener.onInactivity();
                    } else {
                        listener.onInactivitySetBack();
                    }
                }
            }
        } catch (RuntimeException ex) {
            LOGGER.error("Inactivity check failed", ex);
        }
    }

    private static Point currentMousePosition() {
        try {
            PointerInfo info = MouseInfo.getPointerInfo();
            return info != null ? info.getLocation() : null;
        } catch (HeadlessException | SecurityException ex) {
            return null;
        }
    }
}
