package com.valsato.beds.service.dongleblacklist.api;

/**
 * Receives failures only. A successful download is reported through
 * BlacklistUpdateListener.onListAvailable instead.
 */
public interface BlacklistDownloadStateChangedListener {

    /**
     * Invoked when the download of the current blacklist failed for any reason.
     *
     * @param state the kind of failure
     */
    void onDownloadFailed(BlacklistDownloadStateChanged state);
}
