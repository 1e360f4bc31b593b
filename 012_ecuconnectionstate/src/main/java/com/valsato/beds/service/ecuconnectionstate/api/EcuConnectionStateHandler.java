/*
 * Declares the public contract of the ECU connection-state service. Detection is started once, and
 * can then be suspended and resumed. While a caller holds a subscription it is told about ECU and
 * system connection changes, refresh requests, charging-state changes and progress-bar events. BCT
 * subscriptions go through a separate handler obtained from getBctEventHandler.
 */
package com.valsato.beds.service.ecuconnectionstate.api;

import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateRefreshEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ProgressBarEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent;
import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedListener;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.dart2.bosch.inactivitydetector.api.InactivityDetector;

/**
 * Extending these three listener interfaces means every implementation also receives the
 * inactivity, HID device connection and rights-change callbacks, so it can be registered directly
 * with those sources.
 */
public interface EcuConnectionStateHandler extends InactivityDetector.InactivityListener, HidDeviceConnectionChangedListener, RightsChangedEventListener {
    void startConnectionStateDetection();

    void suspendConnectionStateDetection(boolean finalDongleChange);

    /**
     * Resume takes the BCT running flag in addition to the flag that suspend also receives.
     */
    void resumeConnectionStateDetection(boolean bctIsRunning, boolean finalDongleChange);

    boolean isConnectionStateDetectionSuspended();

    /**
     * BCT listeners are registered on the returned handler, not through the subscribe methods
     * below.
     */
    BctEventHandler getBctEventHandler();

    void subscribeEcuConnectionStateChanges(EcuConnectionStateChangeListener listener);

    void unsubscribeEcuConnectionStateChanges(EcuConnectionStateChangeListener listener);

    void subscribeEcuConnectionStateRefreshEvents(EcuConnectionStateRefreshListener listener);

    void unsubscribeEcuConnectionStateRefreshEvents(EcuConnectionStateRefreshListener listener);

    void subscribeChargingStateChanges(ChargingStateListener listener);

    void unsubscribeChargingStateChanges(ChargingStateListener listener);

    void subscribeProgressBarEvent(ProgressBarEventListener listener);

    void unsubscribeProgressBarEvent(ProgressBarEventListener listener);

    /**
     * Implementations of this one interface get two callbacks: one for a single ECU's connection
     * change and one for a change of the whole system's connection state.
     */
    public interface EcuConnectionStateChangeListener {
        void onEcuConnectionStateChange(EcuConnectionStateChangedEvent event);

        void onSystemConnectionStateChange(SystemConnectionStateChangeEvent event);
    }

    public interface EcuConnectionStateRefreshListener {
        void onEcuConnectionStateRefresh(EcuConnectionStateRefreshEvent event);
    }

    public interface ChargingStateListener {
        void onConnectedBikeChargingStateChanges(ChargingStateEvent event);
    }

    public interface ProgressBarEventListener {
        void onProgressBarEvent(ProgressBarEvent progressBarEvent);
    }
}
