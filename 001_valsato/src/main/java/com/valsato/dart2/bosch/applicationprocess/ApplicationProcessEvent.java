package com.valsato.dart2.bosch.applicationprocess;

/**
 * Tells that the state of an application process was set (event of the older listener kind).
 */
public class ApplicationProcessEvent {

    private final ApplicationProcessManager applicationProcessManager;

    public ApplicationProcessEvent(ApplicationProcessManager applicationProcessManager) {
        this.applicationProcessManager = applicationProcessManager;
    }

    public ApplicationProcessManager getApplicationProcessManager() {
        return applicationProcessManager;
    }
}
