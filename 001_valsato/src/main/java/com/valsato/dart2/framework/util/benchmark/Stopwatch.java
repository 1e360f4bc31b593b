package com.valsato.dart2.framework.util.benchmark;

/**
 * Measures elapsed wall time between {@link #start()} and {@link #stop()}; while running, the
 * elapsed time so far is returned.
 */
public class Stopwatch {

    private long startNanos;
    private long stopNanos;
    private boolean running;

    public void start() {
        startNanos = System.nanoTime();
        running = true;
    }

    public void stop() {
        stopNanos = System.nanoTime();
        running = false;
    }

    public long getMillisecondsElapsed() {
        return ((running ? System.nanoTime() : stopNanos) - startNanos) / 1_000_000L;
    }

    public long getSecondsElapsed() {
        return getMillisecondsElapsed() / 1000L;
    }
}
