/*
 * Holds one submitted runnable with its type, lifecycle state, observers and, once it is
 * scheduled, the executor's future; it also serves as the caller's handle. The queue moves the
 * state forward through setState, which shares this object's monitor with both waitForCompletion
 * methods and wakes them once a terminal state is set. Callbacks are only stored here; the queue
 * and the schedule fire them.
 */
package com.valsato.beds.service.taskqueue.impl;

import com.valsato.beds.service.taskqueue.api.TaskExecutionObserver;
import com.valsato.beds.service.taskqueue.api.TaskReference;
import com.valsato.beds.service.taskqueue.api.TaskType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Job implements TaskReference {

    private final static Logger LOGGER = LoggerFactory.getLogger(Job.class);

    private Runnable task;
    private TaskType type;
    private ExecutionState state;
    /**
     * addCallback skips null observers, so the list holds only real ones; the schedule may add
     * itself later.
     */
    private List<TaskExecutionObserver> callbacks = new ArrayList<>();
    private Future<?> future;

    Job(Runnable task, TaskType type, ExecutionState state, TaskExecutionObserver callback) {
        this.task = task;
        this.type = type;
        this.state = state;

        addCallback(callback);
    }

    Runnable getTask() {
        return task;
    }

    TaskType getType() {
        return type;
    }

    ExecutionState getState() {
        return state;
    }

    /**
     * notifyAll fires only for the two terminal states, so RUNNING or ABORTING leave waiters
     * blocked.
     */
    synchronized void setState(ExecutionState state) {
        this.state = state;
        LOGGER.debug("Task '{}' state has been updated to '{}'", this, state);

        if (state == ExecutionState.TERMINATED_SUCCESS || state == ExecutionState.TERMINATED_ERROR) {
            notifyAll();
        }
    }

    List<TaskExecutionObserver> getCallbacks() {
        return callbacks;
    }

    void addCallback(TaskExecutionObserver callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    void setFuture(Future<?> future) {
        this.future = future;
    }

    @Override
    public synchronized void waitForCompletion() throws InterruptedException {
        LOGGER.debug("Start waiting for task='{}' termination without timeout", type);

        // Loops to survive spurious wakeups, and returns at once if the job has already
        // terminated.
        while (state != ExecutionState.TERMINATED_SUCCESS && state != ExecutionState.TERMINATED_ERROR) {
            wait();
        }

        LOGGER.debug("Finish waiting for task='{}'", type);
    }

    @Override
    public synchronized void waitForCompletion(long timeout) throws InterruptedException {
        // Deadline example: timeout 500 starting at 1000; a wakeup at 1200 leaves 300 to wait, and
        // at 1500 or later the loop ends. A timeout of zero or less returns without waiting.
        long scheduledTime = System.currentTimeMillis();
        long remainingWaitingTime = timeout;
        boolean timedOut = false;

        LOGGER.debug("Start waiting for task='{}' termination with timeout limit='{}'", type, timeout);

        while (!isTaskTerminated() && !timedOut && remainingWaitingTime > 0L) {
            wait(remainingWaitingTime);

            long currentTime = System.currentTimeMillis();
            timedOut = (currentTime - timeout) >= scheduledTime;
            remainingWaitingTime = scheduledTime - currentTime + timeout;
        }
        LOGGER.debug("Finish waiting for task='{}' (timed out='{}')", type, timedOut);
    }

    private boolean isTaskTerminated() {
        return state == ExecutionState.TERMINATED_SUCCESS || state == ExecutionState.TERMINATED_ERROR;
    }

    @Override
    public void cancel() {
        // A job that is still queued has no future yet, so the call changes nothing. For a
        // scheduled job the interrupting cancel is sent first, then the state becomes ABORTING,
        // which the queue later turns into TERMINATED_ERROR.
        if (future != null) {
            future.cancel(true);
            synchronized (this) {
                if (!isTaskTerminated()) {
                    setState(ExecutionState.ABORTING);
                }
            }
        }
    }

    @Override
    public boolean isRunning() {
        // ABORTING counts as running because the runnable may still be executing until the queue
        // finalizes it.
        return (state == ExecutionState.RUNNING || state == ExecutionState.ABORTING);
    }

    @Override
    public boolean isDone() {
        return (state == ExecutionState.TERMINATED_SUCCESS);
    }

    @Override
    public boolean isError() {
        return (state == ExecutionState.TERMINATED_ERROR);
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
