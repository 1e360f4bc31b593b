/*
 * Keeps the jobs waiting to run and hands out the highest-priority one on each pop. Popping a type
 * that clears the queue discards all other open jobs and turns on rejection mode, in which pushed
 * jobs end with an error at once. The schedule registers itself as an observer of that job and
 * leaves rejection mode when the job finishes.
 */
package com.valsato.beds.service.taskqueue.impl;

import com.valsato.beds.service.taskqueue.api.TaskCompletionEvent;
import com.valsato.beds.service.taskqueue.api.TaskExecutionObserver;
import com.valsato.beds.service.taskqueue.api.TaskType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TaskSchedule implements TaskExecutionObserver {

    private final static Logger LOGGER = LoggerFactory.getLogger(TaskSchedule.class);

    private List<Job> openJobs;
    /**
     * Set only by startRejectionMode and cleared only by onExecutionFinished.
     */
    private boolean isRejectionMode = false;

    TaskSchedule() {
        openJobs = new ArrayList<>();
    }

    synchronized void push(Job job) {
        if (isRejectionMode) {
            rejectJob(job);
        } else {
            openJobs.add(job);
        }
    }

    private void rejectJob(Job job) {
        LOGGER.warn("Rejecting incoming task '{}'", job.getType());

        job.setState(ExecutionState.TERMINATED_ERROR);

        final TaskCompletionEvent taskRejectEvent = new TaskCompletionEvent(false);
        // Rejected jobs never enter the list; their observers receive false on the pushing thread
        // while push holds the lock.
        job.getCallbacks().forEach(callback -> callback.onExecutionFinished(taskRejectEvent));
    }

    synchronized Job pop() {
        Job highestPriorityJob = determineHighestPriorityJob();
        if (highestPriorityJob != null) {
            adaptQueueContent(highestPriorityJob);
        }

        return highestPriorityJob;
    }

    private Job determineHighestPriorityJob() {
        // The highest getPriority wins, so DIAGNOSTIC_TAB_DATA_READING (5) beats
        // CONFIG_TAB_DATA_READING (3), and FLASHING (1) is popped only when nothing else is open.
        Optional<Job> element = openJobs.stream().max(Comparator.comparingInt(job -> job.getType().getPriority()));

        if (element.isPresent()) {
            return element.get();
        }
        return null;
    }

    private void adaptQueueContent(Job scheduledJob) {
        // The clearing job is removed along with the rest, since clear empties the whole list.
        if (scheduledJob.getType().shouldQueueBeClearedAfterExecution()) {
            clearSchedule();
            startRejectionMode(scheduledJob);

        } else {
            openJobs.remove(scheduledJob);
        }
    }

    private void clearSchedule() {
        LOGGER.debug("Reset task queue");
        openJobs.clear();
    }

    private void startRejectionMode(Job scheduledJob) {
        LOGGER.debug("Start job rejection mode");
        isRejectionMode = true;

        scheduledJob.addCallback(this);
    }

    @Override
    public void onExecutionFinished(TaskCompletionEvent event) {
        LOGGER.debug("Stop job rejection mode");
        isRejectionMode = false;
    }

    boolean isTypeQueued(TaskType taskType) {
        return openJobs.stream().anyMatch(job -> job.getType() == taskType);
    }
}
