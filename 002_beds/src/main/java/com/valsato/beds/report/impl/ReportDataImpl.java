/*
 * Single-value holder whose getValue blocks until setValue has run, so one thread can publish
 * report data that another waits for. All three methods synchronize on the instance, and setValue
 * wakes every waiter and may replace the value.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.report.api.ReportData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportDataImpl<T> implements ReportData<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportDataImpl.class);

    private T value;
    private boolean isSet;

    @Override
    public synchronized T getValue() {
        while (!isSet) {
            if (Thread.currentThread().isInterrupted()) {
                // An interrupt ends the wait early, so getValue can return null without a value
                // set.
                break;
            }

            try {
                wait();
            } catch (InterruptedException e) {
                LOGGER.error("Failed to wait for data");
                Thread.currentThread().interrupt();
            }
        }
        return value;
    }

    @Override
    public synchronized boolean hasValue() {
        return isSet;
    }

    @Override
    public synchronized void setValue(T value) {
        this.value = value;
        isSet = true;
        this.notifyAll();
    }
}
