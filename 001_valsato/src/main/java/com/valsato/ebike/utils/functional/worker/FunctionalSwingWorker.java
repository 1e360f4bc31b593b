/*
 * Pairs a DoInBackground task with an optional DoOnDone callback and builds a fresh SwingWorker on
 * each run or execute call, so one instance can be started again and again. Call onDone before
 * starting, because done reads the callback field at the moment it fires.
 */
package com.valsato.ebike.utils.functional.worker;

import javax.swing.SwingWorker;

public class FunctionalSwingWorker {
    private DoInBackground dib;
    private DoOnDone dod;

    public static FunctionalSwingWorker doInBackground(DoInBackground dib){
        FunctionalSwingWorker functionalSwingWorker =  new FunctionalSwingWorker();
        functionalSwingWorker.setBackgroundTask(dib);
        return functionalSwingWorker;
    }

    /**
     * Runs the worker on the calling thread through SwingWorker.run, whereas execute hands it to
     * the SwingWorker thread pool.
     */
    public void run(){
        buildSwingWorker().run();
    }

    public void execute(){
        buildSwingWorker().execute();
    }

    private SwingWorker buildSwingWorker(){
        return new SwingWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                return dib.doInBackground();
            }

            @Override
            protected void done() {
                // With no callback set, done only does the default SwingWorker behaviour.
                if (dod != null) {
                    dod.onDone();
                }
                super.done();
            }
        };
    }

    public FunctionalSwingWorker onDone(DoOnDone dod){
        this.dod = dod;
        return this;
    }

    private void setBackgroundTask(DoInBackground dib){
        this.dib = dib;
    }
}
