package com.valsato.beds.service.flashcontainer.download;

/**
 * Listener interface for the preliminary container download result.
 * <p>
 * It consists in a callback method that will be executed when the preliminary container is downloaded.
 */
public interface PreliminaryContainerDownloaderListener {
    void onPreliminaryContainerDownloaded(PreliminaryContainerEvent event);

    /**
     * Lets a listener register itself with the given downloader.
     */
    default void listenPreliminaryContainerDownloader(PreliminaryContainerDownloader observed) {
        observed.registerListener(this);
    }
}
