/*
 * Carries whether a finished or rejected task succeeded; observers receive it, and toString
 * formats the flag for logs.
 */
package com.valsato.beds.service.taskqueue.api;

public class TaskCompletionEvent {

    private boolean wasSuccessful;

    public TaskCompletionEvent(boolean wasSuccessful) {
        this.wasSuccessful = wasSuccessful;
    }

    public boolean wasSuccessful() {
        return wasSuccessful;
    }

    @Override
    public String toString() {
        return "wasSuccessful = " + wasSuccessful;
    }
}
