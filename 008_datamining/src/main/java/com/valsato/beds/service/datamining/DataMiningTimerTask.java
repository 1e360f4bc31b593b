/*
 * A TimerTask that, each time it fires, calls sendData(false) on the given DataMining, but only
 * while that service reports it is running.
 */
package com.valsato.beds.service.datamining;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataMiningTimerTask extends TimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataMiningTimerTask.class);

    private final DataMining dataMining;

    public DataMiningTimerTask(DataMining dataMining) {
        this.dataMining = dataMining;
    }

    /**
     * Retries sending the data if the datamining service is running.
     */
    @Override
    public void run() {
        // The check runs on every firing, so a stopped service turns the task into a no-op without
        // cancelling it.
        if (this.dataMining.isRunning()) {
            LOGGER.warn("Retry sending Data Mining data...");
            this.dataMining.sendData(false);
        }
    }

}
