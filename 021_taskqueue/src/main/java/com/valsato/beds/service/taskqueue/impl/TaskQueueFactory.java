/*
 * Supplies one shared queue for the process, created when the class loads.
 */
package com.valsato.beds.service.taskqueue.impl;

import com.valsato.beds.service.taskqueue.api.TaskQueue;

import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class TaskQueueFactory {

    /**
     * A single worker thread makes jobs and their management tasks run strictly one after another;
     * threads are named from the TaskQueue-%d pattern.
     */
    private static final TaskQueue INSTANCE = new TaskQueueImpl(
            Executors.newSingleThreadScheduledExecutor(new BasicThreadFactory.Builder().namingPattern("TaskQueue-%d").build()),
            new TaskSchedule()
    );

    private TaskQueueFactory() {

    }

    public static TaskQueue getInstance() {
        return INSTANCE;
    }
}
