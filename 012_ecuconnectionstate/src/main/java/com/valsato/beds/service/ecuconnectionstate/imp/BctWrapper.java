/*
 * Polls the BCT operating state through the communication manager, sets the communication layer's
 * ECU type when that state changes, and publishes state-change and measurement-progress events
 * through the publisher. checkOperationState is the polling entry point. It reads the state and,
 * on NOT_CONNECTED, opens an extended session and reads once more. It then compares the reading
 * with previousState, which is kept between calls, and reconfigures and publishes only when the
 * two differ. resetState sets previousState back to NOT_CONNECTED, so the next reading that
 * differs from it is reported again.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.common.bct.BctTestProgress;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctMeasurementProgressEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.configuration.Constants.EcuType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BctWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(BctWrapper.class);

    private final CommunicationManager communicationManager;
    private final BctEventPublisher publisher;
    /**
     * Last state handled by checkOperationState. Because it starts at NOT_CONNECTED, a first
     * reading of NOT_CONNECTED publishes no event.
     */
    private BctState previousState = BctState.NOT_CONNECTED;


    BctWrapper(BctEventPublisher publisher, CommunicationManager communicationManager)
    {
        this.publisher= publisher;
        this.communicationManager=communicationManager;
    }

    BctState checkOperationState() {
        BctState currentState = communicationManager.getBctCom().readOperatingState();

        if (currentState == BctState.NOT_CONNECTED) {
            // If the session start fails, currentState stays NOT_CONNECTED and is not read again
            // in this call.
            if(startExtendedSession()){
                currentState = communicationManager.getBctCom().readOperatingState();
            }
        }

        if (currentState != previousState) {
            LOGGER.info("BCT operation state changed from '{}' -> '{}'", previousState, currentState);
            // The ECU type is set before previousState is updated and before the event goes out,
            // so listeners receive the event with the communication layer already configured.
            actionOnBctOperationStateChange(currentState);
            previousState = currentState;
            publishStateChangeEvent(currentState);
        }

        // Progress is published on every call while a test or discharge runs, not only when the
        // state changes.
        if (currentState == BctState.TEST_RUNNING || currentState == BctState.DISCHARGE_RUNNING) {
            BctTestProgress progress = communicationManager.getBctCom().getMeasurementProgress();
            publishMeasurementProgressEvent(progress);
        }

        return currentState;
    }

    private void actionOnBctOperationStateChange(BctState newState) {
        switch (newState) {
            case NOT_CONNECTED:
            case CONNECTED_FBL:
            case IDLE:
                communicationManager.setEcuType(EcuType.VICTOR_PP1, EcuMode.NONE);
                break;

            case IDLE_BATTERY_SET:
                LOGGER.debug("Request configured battery generation from BCT and configure communication layer.");
                BctBatteryType selectedBattery = communicationManager.getBctCom().getSelectedBattery();
                // A CLASSIC battery selects CLASSIC_PP. Any other selected battery type selects
                // VICTOR_PP1. Both use APP mode.
                communicationManager.setEcuType(selectedBattery == BctBatteryType.CLASSIC ? EcuType.CLASSIC_PP : EcuType.VICTOR_PP1, EcuMode.APP);
                break;

            // All other states leave the configured ECU type as it is.
            default:
                break;
        }
    }

    boolean startExtendedSession() {
        return communicationManager.getBctCom().startExtendedSession().isPositive();
    }

    void publishStateChangeEvent(BctState  bctState)
    {
        publisher.publishOperationStateEvent(new BctOperationStateChangeEvent(bctState));
    }

    private void publishMeasurementProgressEvent(BctTestProgress progress)
    {
        publisher.publishProgressEvent(new BctMeasurementProgressEvent(progress));

    }

    void resetState()
    {
        // Publishes nothing. It only makes the next checkOperationState call compare against
        // NOT_CONNECTED.
        previousState = BctState.NOT_CONNECTED;
    }
}
