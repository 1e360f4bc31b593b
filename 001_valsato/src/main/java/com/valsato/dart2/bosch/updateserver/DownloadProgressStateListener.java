package com.valsato.dart2.bosch.updateserver;

/**
 * Receives the progress of a running file download.
 */
public interface DownloadProgressStateListener {

    /**
     * @param progress percentage 0..100 of the file downloaded so far, or -1 when the size is
     *        unknown
     */
    void onDownloadProgressStateChanged(int progress);
}
