package com.valsato.dart2.bosch.applicationprocess;

/**
 * Older name of {@link ApplicationProcessManager}: the same single instance and the same
 * {@link ApplicationProcessManager.ApplicationProcess} values.
 */
public final class AppProcessManager extends ApplicationProcessManager {

    private static final AppProcessManager INSTANCE = new AppProcessManager();

    private AppProcessManager() {
    }

    public static AppProcessManager getInstance() {
        return INSTANCE;
    }
}
