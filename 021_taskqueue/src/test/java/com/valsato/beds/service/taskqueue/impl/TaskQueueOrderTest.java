package com.valsato.beds.service.taskqueue.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.taskqueue.api.TaskQueue;
import com.valsato.beds.service.taskqueue.api.TaskReference;
import com.valsato.beds.service.taskqueue.api.TaskType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class TaskQueueOrderTest {

    private final TaskQueue queue = TaskQueueFactory.getInstance();
    private final List<String> order = new CopyOnWriteArrayList<>();

    @Test
    void waitingTasksRunByPriorityAndFlashingClearsTheQueue() throws InterruptedException {
        CountDownLatch release = new CountDownLatch(1);
        TaskReference blocker = queue.add(TaskType.CONFIG_TAB_DATA_READING, () -> await(release));
        TaskReference flash = queue.add(TaskType.FLASHING, () -> order.add("flash"));
        queue.add(TaskType.CONFIG_TAB_DATA_READING, () -> order.add("config"));
        TaskReference diag = queue.add(TaskType.DIAGNOSTIC_TAB_DATA_READING, () -> order.add("diag"));
        release.countDown();
        diag.waitForCompletion(5000);
        blocker.waitForCompletion(5000);
        flash.waitForCompletion(5000);
        waitIdle();
        assertEquals(List.of("diag", "config", "flash"), order);

        // While a flash runs, new tasks are refused; queued ones behind it are dropped.
        CountDownLatch flashing = new CountDownLatch(1);
        queue.add(TaskType.FLASHING, () -> await(flashing));
        waitRunning(TaskType.FLASHING);
        TaskReference refused = queue.add(TaskType.DIAGNOSTIC_TAB_DATA_READING, () -> order.add("late"));
        assertTrue(refused.isError());
        flashing.countDown();
        waitIdle();
        assertFalse(order.contains("late"));
    }

    @Test
    void aTaskThatThrowsEndsInError() throws InterruptedException {
        TaskReference failing = queue.add(TaskType.DIAGNOSTIC_TAB_DATA_READING, () -> {
            throw new IllegalStateException("reading failed");
        });
        failing.waitForCompletion(5000);
        assertTrue(failing.isError());
    }

    private void waitRunning(TaskType type) throws InterruptedException {
        for (int i = 0; i < 100 && !queue.isTypeRunning(type); i++) {
            Thread.sleep(20);
        }
    }

    private void waitIdle() throws InterruptedException {
        for (int i = 0; i < 250 && (queue.isAnyRunning() || queue.isAnyQueued()); i++) {
            Thread.sleep(20);
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
