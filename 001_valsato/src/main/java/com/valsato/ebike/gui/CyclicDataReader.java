package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to read cyclic data from the connected peer.
 */
public class CyclicDataReader extends TimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(CyclicDataReader.class);

    private final AbstractDiagnosticSubtab subtab;

    /**
     * Volatile because stopReading and run are called from different threads. A run already in
     * progress still completes.
     */
    private volatile boolean cyclicDataActive = true;

    /**
     * Constructor
     *
     * @param sub subTab to read data for
     */
    public CyclicDataReader(AbstractDiagnosticSubtab sub) {
        subtab = sub;
    }

    @Override
    public void run() {
        // Checked on every tick, so a stopped reader skips its remaining ticks even if its timer
        // keeps running.
        if (cyclicDataActive) {
            LOGGER.debug("Reading cyclic data...");
            subtab.readAndDisplayCyclicData();
        }
    }

    /**
     * Set the flag to stop reading the data cyclically.
     */
    public void stopReading() {
        LOGGER.debug("Stopped reading cyclic data");
        cyclicDataActive = false;
    }
}
