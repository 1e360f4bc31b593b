/*
 * Turns per-file percentage callbacks into values for the tab's per-file and total progress bars.
 * setCompleteSize is called once with the summed size of all maps, then setFileSize before each
 * file, so finished sizes accumulate. The total is the completed size plus the current file's
 * share, divided by the overall size. After cancel, no update reaches the tab.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.dart2.bosch.updateserver.DownloadProgressStateListener;

/**
 * Listener receives the download progress state to update the GUI (progress bars).
 */
class MapDownloadProgressUpdater implements DownloadProgressStateListener {

    private final EBikeMapTab mapTab;
    /**
     * Stays 0 for an empty map list; the total bar is then never updated.
     */
    private double allFilesSizeTotal = 0;
    private double allCompletedFilesSizeTotal = 0;
    private double fileSizeTotal = 0;
    private int fileProgressPercentual = 0;
    private boolean active = true; // to prevent gui updates after download


    MapDownloadProgressUpdater(EBikeMapTab eBikeMapTab) {
        this.mapTab = eBikeMapTab;
    }


    @Override
    public void onDownloadProgressStateChanged(int progress) {
        // ignore unchanged values (avoids unnecessary gui updates)
        if (progress == fileProgressPercentual) {
            return;
        }

        fileProgressPercentual = progress;
        updateGui();
    }

    private void updateGui() {
        // ignore updates after download
        if (!active) {
            return;
        }

        updateFileProgress();
        updateTotalProgress();
    }


    private void updateFileProgress() {
        mapTab.updateMapDownloadFileProgressBarValue(fileProgressPercentual);
    }


    private void updateTotalProgress() {
        double currentFileSize = computeSizeOfCurrentDownloadingFile();

        if (allFilesSizeTotal > 0) {
            int currentTotalProgress = computeCurrentTotalProgress(currentFileSize);

            // update progressBarMapsDownloadTotal
            mapTab.updateMapDownloadTotalProgressBarValue(currentTotalProgress);
        }
    }


    private int computeCurrentTotalProgress(double currentFileSize) {
        double currentCompleteDownloadedSize = allCompletedFilesSizeTotal + currentFileSize;

        // Example: total 300, completed 100, current file 200 at 50 % gives (100 + 100) / 300 =
        // 0.667, which becomes 66 after truncation.
        double totalProgressPercentual = currentCompleteDownloadedSize / allFilesSizeTotal;

        return (int) (totalProgressPercentual * 100);
    }


    private double computeSizeOfCurrentDownloadingFile() {
        // Dividing by 100.0 avoids integer division: 200 × 50 / 100.0 = 100.
        return fileSizeTotal * (fileProgressPercentual / 100.0);
    }


    void setCompleteSize(double size) {
        allFilesSizeTotal = size;
        fileSizeTotal = 0; // reset the file total size
    }


    void setFileSize(double size) {
        // The first call finds 0 and adds nothing. Each later call moves the previous file's size
        // into the completed sum, whether that file succeeded or not.
        if (fileSizeTotal > 0) {
            // Copy the previous fileSizeTotal into allCompletedFilesSize
            allCompletedFilesSizeTotal += fileSizeTotal;
        }
        fileSizeTotal = size;
    }


    void cancel() {
        active = false;
    }


}
