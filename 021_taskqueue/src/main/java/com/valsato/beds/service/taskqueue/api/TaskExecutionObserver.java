/*
 * Callback that receives a completion event when a queued task finishes or is rejected.
 */
package com.valsato.beds.service.taskqueue.api;

public interface TaskExecutionObserver {

    void onExecutionFinished(TaskCompletionEvent event);
}
