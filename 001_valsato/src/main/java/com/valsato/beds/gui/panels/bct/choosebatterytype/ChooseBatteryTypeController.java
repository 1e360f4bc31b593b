/*
 * Sends a battery-type choice to the BCT through the communication manager and reports a rejected
 * choice to registered listeners. selectBattery marks the SET_BMS_TYPE_IN_BCT process as running
 * and suspends ECU connection-state detection around the exchange, then restores both afterwards.
 * The exchange is tried at most twice, and only a second REJECTED reply produces a BctErrorEvent.
 * publishEvent hands that event to each listener on a single background thread.
 */
package com.valsato.beds.gui.panels.bct.choosebatterytype;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEvent;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEventListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChooseBatteryTypeController {

    private final static Logger LOGGER = LoggerFactory.getLogger(ChooseBatteryTypeController.class);

    private final CommunicationManager communicationManager;
    private final EcuConnectionStateHandler ecuConnectionStateHandler;

    /**
     * One worker thread, named EventPublisher-N, runs listener callbacks in the order they were
     * submitted, away from the caller's thread. A slow listener therefore delays the ones queued
     * after it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
            .namingPattern("EventPublisher-%d")
            .build());

    /**
     * Guarded by this object's monitor. addBctErrorListener and publishEvent are both
     * synchronized, so no listener can be added while the list is being iterated.
     */
    private final List<BctErrorEventListener> bctErrorCallbacks = new ArrayList<>();

    public ChooseBatteryTypeController(final CommunicationManager communicationManager, final EcuConnectionStateHandler ecuConnectionStateHandler) {
        this.communicationManager = communicationManager;
        this.ecuConnectionStateHandler = ecuConnectionStateHandler;
    }

    public void selectBattery(final BctBatteryType batteryType) {
        LOGGER.info("Selected battery type {}", batteryType);

        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.SET_BMS_TYPE_IN_BCT, true);
        ecuConnectionStateHandler.suspendConnectionStateDetection(true);
        // The finally block resumes detection and clears the process flag even when
        // selectBatteryAction throws, so a failed exchange cannot leave detection suspended.
        try {
            selectBatteryAction(batteryType);
        } finally {
            ecuConnectionStateHandler.resumeConnectionStateDetection(false, false);
            ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.SET_BMS_TYPE_IN_BCT, false);
        }
    }

    private void selectBatteryAction(final BctBatteryType batteryType) {
        BctResponse response = communicationManager.getBctCom().selectBattery(batteryType);
        LOGGER.info("BCT response for battery select {} ", response);
        // A first REJECTED triggers exactly one more call. Any other first reply is kept as it is.
        if (response == BctResponse.REJECTED) {
            LOGGER.warn("Configuration of BCT failed --> start a single retry!");
            response = communicationManager.getBctCom().selectBattery(batteryType);
        }
        // An event is published only when the retry is also REJECTED. Any other final response
        // ends the method without notifying anyone.
        if(response == BctResponse.REJECTED) {
            publishEvent(new BctErrorEvent()
                    .setTextKey("BctCapacityMeasurementTab.ChooseBatteryTypePanel.lblOrderInfo.errortext")
                    .setTitleKey("BctCapacityMeasurementTab.ChooseBatteryTypePanel.lblOrderInfo.errortitle"));
        }
    }


    public synchronized void addBctErrorListener(final BctErrorEventListener listener) {
        // contains compares with equals, so registering the same listener twice keeps one entry
        // and that listener is notified once per event.
        if (!bctErrorCallbacks.contains(listener)) {
            bctErrorCallbacks.add(listener);
        }
    }


    private synchronized void publishEvent(final BctErrorEvent event) {
        bctErrorCallbacks.forEach(listener -> executor.execute(() -> listener.onBctError(event)));
    }


}
