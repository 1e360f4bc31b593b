/*
 * Turns each MapTabBtnStateChangeEvent snapshot into enable flags for the download, flash and
 * delete buttons. It then passes itself to EBikeMapTab.buttonStateChanged, and the tab reads the
 * new flags through the getters. Every event recomputes all three flags from that event alone plus
 * the connected HMI, queried through ConfigurationManager, so no earlier event affects the result.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.service.configuration.ConfigurationManager;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * listens to the buttons of the Map Tab and enables or disables them according to
 * a defined state machine
 */
class MapTabBtnState implements Serializable {

    public static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(MapTabBtnState.class);

    /**
     * Transient, so it is not serialized with this object.
     */
    private final transient ConfigurationManager configurationManager;

    private boolean downloadButtonEnabled;
    private boolean deleteButtonEnabled;
    private boolean flashButtonEnabled;

    private final EBikeMapTab mapTab;

    MapTabBtnState(EBikeMapTab mapTab, ConfigurationManager configurationManager) {
        this.mapTab = mapTab;
        this.configurationManager = configurationManager;
    }

    /**
     * Example: repository consistent, no flash update, download active and download button not
     * pressed gives download enabled but flash and delete disabled, because an active download
     * blocks them.
     */
    void onMapTabButtonChanged(MapTabBtnStateChangeEvent event) {
        LOGGER.debug(event.toString());
        boolean flashUpdateInProgress = event.isFlashUpdateInProgress();
        boolean downloadActive = event.isDownLoadActive();
        boolean downloadButtonPressed = event.isDownloadButtonPressed();
        boolean cancelInProgress = event.isCancelInProgress();
        boolean bcsConnected = event.isBcsMode();
        boolean mapSizeValid = mapSizeValid(event.getSelectedMapSize(), event.getMaxMapSize());
        boolean localMapsExist = event.doLocalMapsExist();
        boolean repositoryConsistent = event.isRepositoryConsistent();

        // A cancel that is still running counts as a download, so flash and delete stay disabled
        // until it finishes.
        boolean mapDownloadInProgress = downloadActive || cancelInProgress;
        boolean commonCondition = (!flashUpdateInProgress && repositoryConsistent);
        // Download depends only on the common gate and the pressed flag, not on an active
        // download.
        setDownloadButtonEnabled(commonCondition && !downloadButtonPressed);
        setFlashButtonEnabled(commonCondition && !mapDownloadInProgress && !bcsConnected && bui27xConnected() && mapSizeValid);
        setDeleteButtonEnabled(commonCondition && !mapDownloadInProgress && localMapsExist);

        // Called last so the tab sees all three flags already updated.
        mapTab.buttonStateChanged(this);
    }

    /**
     * Needs both a BUI27x component type and the HMI running its application.
     */
    private boolean bui27xConnected() {
        return configurationManager.getBikeIdentification().getHmiIdentification().getComponentType().isBUI27x()
                && configurationManager.getBikeIdentification().getHmiIdentification().isApplication();
    }

    /**
     * Example with max 512: selected 0 gives false, 512 gives true and 513 gives false; zero or
     * negative sizes always disable flashing.
     */
    private static boolean mapSizeValid(double selectedMapSize, double maxMapSize) {
        return selectedMapSize > 0 && selectedMapSize <= maxMapSize;
    }

    boolean isDownloadButtonEnabled() {
        return downloadButtonEnabled;
    }

    private void setDownloadButtonEnabled(boolean downloadButtonEnabled) {
        this.downloadButtonEnabled = downloadButtonEnabled;
    }

    boolean isFlashButtonEnabled() {
        return flashButtonEnabled;
    }

    private void setFlashButtonEnabled(boolean updateButtonEnabled) {
        this.flashButtonEnabled = updateButtonEnabled;
    }

    boolean isDeleteButtonEnabled() {
        return deleteButtonEnabled;
    }

    private void setDeleteButtonEnabled(boolean deleteButtonEnabled) {
        this.deleteButtonEnabled = deleteButtonEnabled;
    }
}
