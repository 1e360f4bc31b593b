/*
 * Callback that FunctionalSwingWorker runs from SwingWorker.done after the task ends.
 */
package com.valsato.ebike.utils.functional.worker;

@FunctionalInterface
public interface DoOnDone {

    void onDone();
}
