/*
 * Handle to a submitted task, used to block until it ends, cancel it, or poll its state.
 */
package com.valsato.beds.service.taskqueue.api;

public interface TaskReference {

    void waitForCompletion() throws InterruptedException;

    void waitForCompletion(long timeout) throws InterruptedException;

    void cancel();

    boolean isRunning();

    boolean isDone();

    boolean isError();

}
