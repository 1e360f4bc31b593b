/*
 * Runs submitted jobs one at a time. add pushes a job into the schedule; if nothing is running, it
 * pops the highest-priority job, marks it RUNNING and hands it to the executor. A management task
 * queued right behind it finalizes the job's state, notifies observers and starts the next job.
 * runningTask marks the queue as busy and is guarded by this object's monitor on the scheduling
 * paths.
 */
package com.valsato.beds.service.taskqueue.impl;

import com.valsato.beds.service.taskqueue.api.TaskCompletionEvent;
import com.valsato.beds.service.taskqueue.api.TaskExecutionObserver;
import com.valsato.beds.service.taskqueue.api.TaskQueue;
import com.valsato.beds.service.taskqueue.api.TaskReference;
import com.valsato.beds.service.taskqueue.api.TaskType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TaskQueueImpl implements TaskQueue {

    private final static Logger LOGGER = LoggerFactory.getLogger(TaskQueueImpl.class);

    private ScheduledExecutorService executor;
    private TaskSchedule schedule;

    /**
     * Non-null from pop until onTaskFinished clears it; while it is set, add only enqueues.
     */
    private Job runningTask;

    TaskQueueImpl(ScheduledExecutorService executor, TaskSchedule schedule) {
        this.executor = executor;
        this.schedule = schedule;
    }

    @Override
    public TaskReference add(TaskType type, Runnable task) {
        return add(type, task, null);
    }

    @Override
    public TaskReference add(TaskType type, Runnable task, TaskExecutionObserver callback) {
        Job job = new Job(task, type, ExecutionState.QUEUED, callback);
        LOGGER.info("Add new task to queue '{}'", job);

        // In rejection mode, push terminates the job at once, so the returned reference is already
        // in TERMINATED_ERROR.
        schedule.push(job);
        scheduleTaskIfIdle();

        return job;
    }

    private synchronized void scheduleTaskIfIdle() {
        if (runningTask == null) {
            scheduleTask();
        }
    }

    /**
     * Callers hold the monitor, so the busy check and the pop cannot interleave. An empty schedule
     * leaves runningTask null and the queue idle.
     */
    private void scheduleTask() {
        runningTask = schedule.pop();

        if (runningTask != null) {
            LOGGER.info("Schedule task '{}'", runningTask);
            runningTask.setState(ExecutionState.RUNNING);
            Job job = runningTask;
            runningTask.setFuture(executor.schedule(() -> {
                try {
                    job.getTask().run();
                } catch (RuntimeException e) {
                    job.setState(ExecutionState.TERMINATED_ERROR);
                    throw e;
                }
            }, 0, TimeUnit.MILLISECONDS));
            // Submitted after the job with the same zero delay. With the factory's single worker
            // thread it runs only after the job returns or is cancelled, which makes it the
            // completion hook.
            queueManagementTask();
        }
    }

    private void queueManagementTask() {
        executor.schedule(this::onTaskFinished, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the executor thread and holds the monitor while observers run and the next job
     * starts.
     */
    synchronized void onTaskFinished() {
        finalizeTask();
        scheduleTaskIfIdle();
    }

    private void finalizeTask() {
        if (runningTask != null) {
            updateTaskStateUponCompletion();
            LOGGER.info("Task '{}' terminated with state '{}'", runningTask, runningTask.getState());

            fireTaskExecutionFinishedEvent(runningTask);
            runningTask = null;
        }
    }

    private void updateTaskStateUponCompletion() {
        // RUNNING means the task returned without cancel or exception; ABORTING means it was cancelled.
        runningTask.setState(runningTask.getState() == ExecutionState.RUNNING ?
                ExecutionState.TERMINATED_SUCCESS
                :
                ExecutionState.TERMINATED_ERROR
        );
    }

    private void fireTaskExecutionFinishedEvent(Job job) {
        List<TaskExecutionObserver> callbacks = job.getCallbacks();

        if (!callbacks.isEmpty()) {
            // Only TERMINATED_SUCCESS reports true; cancelled and failed jobs both give false. If
            // the schedule is an observer, this call ends its rejection mode.
            TaskCompletionEvent event = new TaskCompletionEvent(job.getState() == ExecutionState.TERMINATED_SUCCESS);

            LOGGER.info("Fire task completion event '{}'", event);
            callbacks.forEach(callback -> callback.onExecutionFinished(event));
        }
    }

    @Override
    public boolean isTypeRunning(TaskType taskType) {
        if (runningTask != null) {
            return runningTask.getType() == taskType;
        }
        return false;
    }

    @Override
    public boolean isTypeQueued(TaskType taskType) {
        return schedule.isTypeQueued(taskType);
    }

    @Override
    public boolean isAnyRunning() {
        return runningTask != null;
    }

    @Override
    public boolean isAnyQueued() {
        return Arrays.stream(TaskType.values()).anyMatch(this::isTypeQueued);
    }
}
