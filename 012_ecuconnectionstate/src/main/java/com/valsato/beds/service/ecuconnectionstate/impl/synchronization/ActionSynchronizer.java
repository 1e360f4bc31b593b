/*
 * Process-wide singleton that lets one thread wait for another to signal completion. Call clear
 * before starting; the worker calls notifyComplete, and the waiter calls waitCompletion with a
 * millisecond timeout. The flag stays true until clear, so a later wait returns at once.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.synchronization;

public class ActionSynchronizer {

    private static final ActionSynchronizer SYNCHRONIZER = new ActionSynchronizer();

    private boolean completed;

    public static ActionSynchronizer getInstance() {

        return SYNCHRONIZER;
    }

    private ActionSynchronizer() {

    }

    public synchronized void clear() {

        completed = false;
    }

    public synchronized void notifyComplete() {

        completed = true;
        notifyAll();
    }

    /**
     * Waits until completion is signalled or the timeout (ms) has elapsed.
     *
     * @return whether the action has completed
     */
    public synchronized boolean waitCompletion(long aTimeout)
            throws InterruptedException {
        // The deadline is fixed once so early wakeups only shorten the wait; for example, with a
        // 500 ms timeout, waking at 200 ms leaves 300 ms.
        final long endTime = System.currentTimeMillis() + aTimeout;

        while (!completed) {
            aTimeout = endTime - System.currentTimeMillis();
            // Stops before wait(0), which would block with no limit; a zero or negative timeout
            // returns the current flag at once.
            if (aTimeout <= 0) {
                break;
            }
            // wait releases this monitor, so notifyComplete can acquire it and set the flag.
            wait(aTimeout);
        }
        return completed;
    }

}
