package com.valsato.dart2.bosch.applicationprocess;

/**
 * Listener for application process state changes (older listener kind).
 */
public interface ApplicationProcessEventListener {

    void onApplicationProcessChanged(ApplicationProcessEvent event);
}
