package com.valsato.beds.gui.datamining;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of TimerTask which retries sending the data mining data while data mining is running.
 */
public class DataMiningTimerTask extends TimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataMiningTimerTask.class);
    private final DataMining dataMining;

    public DataMiningTimerTask(DataMining dataMining) {
        this.dataMining = dataMining;
    }

    @Override
    public void run() {
        // Checked on every tick, so a retry that fires after data mining has stopped sends
        // nothing. This task does not cancel itself.
        if (dataMining.isRunning()) {
            LOGGER.warn("Retry sending Data Mining data...");
            dataMining.sendData(false);
        }
    }

}
