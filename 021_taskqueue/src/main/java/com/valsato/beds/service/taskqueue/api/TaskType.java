/*
 * Task kinds, each with a priority (the higher number is popped first) and a flag that makes the
 * schedule drop other open jobs and reject new ones while the task runs.
 */
package com.valsato.beds.service.taskqueue.api;

public enum TaskType {

    DIAGNOSTIC_TAB_DATA_READING(5, false),
    CONFIG_TAB_DATA_READING(3, false),
    FLASHING(1, true),

    ;

    private int priority;
    private boolean clearQueueAfterExecution;

    TaskType(int priority, boolean clearQueueAfterExecution) {
        this.priority = priority;
        this.clearQueueAfterExecution = clearQueueAfterExecution;
    }

    public int getPriority() {
        return priority;
    }

    public boolean shouldQueueBeClearedAfterExecution() {
        return clearQueueAfterExecution;
    }
}
