package com.valsato.dart2.bosch.updateserver;

/**
 * Progress of the container download that is currently running (read by the progress bar while
 * {@link UpdateServerConnection#downloadContainer} writes the reply).
 */
public final class DownloadStreamProgress {

    private static volatile int downloadProgress;

    private DownloadStreamProgress() {
    }

    /**
     * @return percentage 0..100 of the current container download
     */
    public static int getDownloadProgress() {
        return downloadProgress;
    }

    static void setDownloadProgress(int progress) {
        downloadProgress = progress;
    }
}
