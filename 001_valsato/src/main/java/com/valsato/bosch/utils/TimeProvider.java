package com.valsato.bosch.utils;

/**
 * Source of the current time (replaceable in tests).
 */
public interface TimeProvider {

    /**
     * @return the wall clock time in milliseconds, as {@link System#currentTimeMillis()}
     */
    long millis();

    /**
     * @return a monotonic time in nanoseconds, as {@link System#nanoTime()}
     */
    long nanos();
}
