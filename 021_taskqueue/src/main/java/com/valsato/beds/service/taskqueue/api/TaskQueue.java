/*
 * Submits runnables tagged with a type, optionally with one observer, returns a handle, and
 * reports whether types are running or queued.
 */
package com.valsato.beds.service.taskqueue.api;

public interface TaskQueue {

    TaskReference add(TaskType taskType, Runnable target);

    TaskReference add(TaskType taskType, Runnable target, TaskExecutionObserver callback);

    boolean isTypeRunning(TaskType taskType);

    boolean isTypeQueued(TaskType taskType);

    boolean isAnyRunning();

    boolean isAnyQueued();
}
