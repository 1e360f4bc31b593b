package com.valsato.dart2.bosch.applicationprocess;

/**
 * Listener for application process state changes.
 */
public interface ApplicationProcessStateChangesListener {

    void onApplicationProcessStateChanged(ApplicationProcessStateChangedEvent event);
}
