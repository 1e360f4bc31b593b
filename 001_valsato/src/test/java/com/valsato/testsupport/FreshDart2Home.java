package com.valsato.testsupport;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Surefire starts a JVM for each test class (reuseForks=false); this empties the DART2_HOME folder when the JVM's
 * test session opens, so settings a test class wrote do not reach the next one.
 */
public class FreshDart2Home implements LauncherSessionListener {

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        String home = System.getenv("DART2_HOME");
        if (home != null) {
            try {
                FileUtils.cleanDirectory(new File(home));
            } catch (IOException | IllegalArgumentException e) {
                // a missing folder is already fresh
            }
        }
    }
}
