package com.valsato.beds.gui.splashscreen;

import com.valsato.beds.gui.frame.splashscreen.SplashScreenFrame;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class shows the splash screen, which shows, that the main frame is not started.
 */
public class SplashScreenLauncher {

    private static final Logger LOGGER = LoggerFactory.getLogger(SplashScreenLauncher.class);

    /**
     * Singleton instance to be used by external clients.
     */
    private static SplashScreenLauncher instance = null;

    /**
     * Splash Screen Frame.
     */
    private SplashScreenFrame frame;

    /**
     * Provides access to the singleton instance with lazy initialization.
     *
     * @return the instance to be used by external clients
     */
    public static synchronized SplashScreenLauncher getInstance() {
        if (instance == null) {
            instance = new SplashScreenLauncher();
        }
        return instance;
    }

    /**
     * Shows the splash screen centered on the screen.
     */
    public void showSplashScreen() {
        LOGGER.info("showSplashScreen() called.");

        // Everything below runs later on the event dispatch thread, so this method returns before
        // the frame exists.
        EventQueue.invokeLater(() -> {

            final Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
            frame = new SplashScreenFrame();

            // The splash frame becomes the default parent, so option dialogs opened while it is up
            // are placed over it.
            TestableJOptionPane.setDefaultParentFrame(frame);

            frame.setVisible(true);
            frame.setAlwaysOnTop(true);

            // Centering uses the frame's own size, so it must follow construction; e.g. screen
            // width 1920 and frame width 400 give x = 960 - 200 = 760.
            final int dx = ((int) scrnSize.getWidth() / 2) - (frame.getWidth() / 2);
            final int dy = ((int) scrnSize.getHeight() / 2) - (frame.getHeight() / 2);
            frame.setBounds(dx, dy, frame.getWidth(), frame.getHeight());

            LOGGER.info("showSplashScreen() executed with result SplashScreenFrame {}.", frame);
        });
    }

    public void closeSplashScreen() {
        LOGGER.info("closeSplashScreen() called.");
        EventQueue.invokeLater(() -> {
            LOGGER.info("closeSplashScreen() executed for SplashScreenFrame {}.", frame);
            // frame is null if no show task has run yet. Both tasks go to the same event queue, so
            // a close called after a show still finds its frame.
            if (frame != null) {
                frame.setVisible(false);
                frame.dispose();
            }
        });
    }

}
