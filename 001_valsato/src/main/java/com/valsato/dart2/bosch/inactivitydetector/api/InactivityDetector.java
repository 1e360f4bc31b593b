package com.valsato.dart2.bosch.inactivitydetector.api;

/**
 * Watches the user's mouse and keyboard activity and tells its listeners when the user has been
 * inactive for the detection threshold, and again when the user is back.
 */
public interface InactivityDetector {

    /**
     * Receives the inactivity notifications.
     */
    interface InactivityListener {

        /**
         * The user has been inactive for the detection threshold.
         */
        void onInactivity();

        /**
         * The user is active again after an inactivity notification.
         */
        void onInactivitySetBack();
    }

    void subscribe(InactivityListener listener);

    void start();

    void stop();

    /**
     * @return the inactivity time in minutes after which listeners are told
     */
    int getDetectionThresholdSetting();
}
