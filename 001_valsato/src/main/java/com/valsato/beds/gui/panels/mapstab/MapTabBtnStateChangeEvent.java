/*
 * Carries a snapshot of the map tab's conditions to MapTabBtnState.onMapTabButtonChanged, which
 * derives the button states from it. Each setter returns this so a caller can set several values
 * in one chained expression. Values never set keep Java's defaults of false and 0.0. With those
 * defaults repositoryConsistent is false and every button comes out disabled, and a
 * selectedMapSize of 0.0 alone already disables flashing.
 */
package com.valsato.beds.gui.panels.mapstab;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@SuppressWarnings("javadoc")
class MapTabBtnStateChangeEvent {

    private boolean downLoadActive;
    private boolean localMapsExist;
    private boolean flashUpdateInProgress;
    private boolean cancelInProgress;
    /**
     * Read by MapTabBtnState as a BCS connection; true disables the flash button.
     */
    private boolean bcsMode;
    /**
     * Must be set true for any button to be enabled, since it is part of the common condition for
     * all three.
     */
    private boolean repositoryConsistent;
    /**
     * True disables only the download button, not flash or delete.
     */
    private boolean downloadButtonPressed;

    /**
     * Compared only with maxMapSize, so both must use the same unit; the selection is valid when
     * greater than 0 and not above the maximum.
     */
    private double selectedMapSize;
    private double maxMapSize;

    boolean isDownloadButtonPressed() {
        return downloadButtonPressed;
    }

    MapTabBtnStateChangeEvent setDownloadButtonPressed(boolean downloadButtonPressed) {
        this.downloadButtonPressed = downloadButtonPressed;
        return this;
    }

    boolean isDownLoadActive() {
        return downLoadActive;
    }

    MapTabBtnStateChangeEvent setDownLoadActive(boolean downLoadActive) {
        this.downLoadActive = downLoadActive;
        return this;
    }

    boolean isRepositoryConsistent() {
        return repositoryConsistent;
    }

    MapTabBtnStateChangeEvent setRepositoryConsistent(boolean state) {
        this.repositoryConsistent = state;
        return this;
    }

    boolean doLocalMapsExist() {
        return localMapsExist;
    }

    MapTabBtnStateChangeEvent setLocalMapsExist(boolean localMapsExist) {
        this.localMapsExist = localMapsExist;
        return this;
    }

    boolean isFlashUpdateInProgress() {
        return flashUpdateInProgress;
    }

    MapTabBtnStateChangeEvent setFlashUpdateInProgress(boolean flashUpdateInProgress) {
        this.flashUpdateInProgress = flashUpdateInProgress;
        return this;
    }

    double getSelectedMapSize() {
        return selectedMapSize;
    }

    MapTabBtnStateChangeEvent setSelectedMapSize(double selectedMapSize) {
        this.selectedMapSize = selectedMapSize;
        return this;
    }

    double getMaxMapSize() {
        return maxMapSize;
    }

    MapTabBtnStateChangeEvent setMaxMapSize(double maxMapSize) {
        this.maxMapSize = maxMapSize;
        return this;
    }

    boolean isBcsMode() {
        return bcsMode;
    }

    MapTabBtnStateChangeEvent setBcsMode(boolean bcsMode) {
        this.bcsMode = bcsMode;
        return this;
    }

    /**
     * The output omits bcsMode and downloadButtonPressed, so the debug log in MapTabBtnState does
     * not show those two inputs.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("downLoadActive", downLoadActive)
                .append("flashUpdateInProgress", flashUpdateInProgress)
                .append("localMapsExist", localMapsExist)
                .append("selectedMapSize", selectedMapSize)
                .append("maxMapSize", maxMapSize)
                .append("cancelInProgress", cancelInProgress)
                .append("repositoryConsistent", repositoryConsistent)
                .toString();
    }

    boolean isCancelInProgress() {
        return cancelInProgress;
    }

    /**
     * True is treated like an active download, blocking the flash and delete buttons.
     */
    MapTabBtnStateChangeEvent setCancelInProgress(boolean cancelInProgress) {
        this.cancelInProgress = cancelInProgress;
        return this;
    }
}
