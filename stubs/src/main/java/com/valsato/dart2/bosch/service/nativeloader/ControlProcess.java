/*
 * Stand-in for the Windows native control process (autoplay registry setting, format-disk popup
 * blocker, format and eject of a USB mass storage drive). Here the autoplay setting is a value in
 * memory and a drive is a folder: formatting empties it, ejecting checks it is there.
 */
package com.valsato.dart2.bosch.service.nativeloader;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlProcess {

    private static final Logger LOGGER = LoggerFactory.getLogger(ControlProcess.class);
    private static final String AUTOPLAY_OFF = "0";

    private static String autoPlay = "1";
    private static boolean popupBlockerRunning;

    /**
     * @return the autoplay setting before it was turned off
     */
    public synchronized String disableAutoPlay() {
        String previous = autoPlay;
        autoPlay = AUTOPLAY_OFF;
        LOGGER.info("Autoplay disabled (was {})", previous);
        return previous;
    }

    public synchronized void enableAutoPlay(String value) {
        autoPlay = value;
        LOGGER.info("Autoplay set to {}", value);
    }

    public synchronized void startFormatDiskPopupBlocker() {
        popupBlockerRunning = true;
    }

    public synchronized void stopFormatDiskPopupBlocker() {
        popupBlockerRunning = false;
    }

    public boolean formatDrive(String drive) {
        File root = new File(drive);
        if (!root.isDirectory()) {
            LOGGER.error("Drive {} not found", drive);
            return false;
        }
        try {
            FileUtils.cleanDirectory(root);
            LOGGER.info("Drive {} formatted", drive);
            return true;
        } catch (IOException ex) {
            LOGGER.error("Formatting drive {} failed", drive, ex);
            return false;
        }
    }

    public boolean ejectDrive(String drive) {
        boolean present = new File(drive).isDirectory();
        LOGGER.info("Eject drive {}: {}", drive, present ? "done" : "not found");
        return present;
    }
}
