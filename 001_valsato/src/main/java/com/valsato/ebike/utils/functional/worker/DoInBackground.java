/*
 * Task body for FunctionalSwingWorker; with a Void return type, null is the only value to return.
 */
package com.valsato.ebike.utils.functional.worker;

@FunctionalInterface
public interface DoInBackground {

    Void doInBackground();
}
