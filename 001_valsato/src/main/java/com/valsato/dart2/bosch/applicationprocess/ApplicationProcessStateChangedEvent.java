package com.valsato.dart2.bosch.applicationprocess;

/**
 * Tells that the state of an application process was set; the manager gives the current states.
 */
public class ApplicationProcessStateChangedEvent {

    private final ApplicationProcessManager applicationProcessManager;

    public ApplicationProcessStateChangedEvent(ApplicationProcessManager applicationProcessManager) {
        this.applicationProcessManager = applicationProcessManager;
    }

    public ApplicationProcessManager getApplicationProcessManager() {
        return applicationProcessManager;
    }

    @Override
    public String toString() {
        return "ApplicationProcessStateChangedEvent[" + applicationProcessManager + "]";
    }
}
