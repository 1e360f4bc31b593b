package com.valsato.beds.service.standbydetector.api;

/**
 * Service for detecting when the system has been running at standby.
 * Listeners may be notified, e.g. for refreshing data.
 */
public interface StandbyDetector {

    /**
     * A subscribed listener is notified on every detected wake-up until it is unsubscribed.
     */
    void subscribe(StandbyListener listener);

    void unsubscribe(StandbyListener listener);

    interface StandbyListener {

        // TODO parameter mit standby delta-Zeit
        void onWakeupFromStandby(StandbyDetector detectorService);

    }

}
