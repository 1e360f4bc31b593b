/*
 * Holds the shared state of one container download: the loading phase, polled by the progress
 * updater, and the final result. Each field has its own lock object, so reading or writing one
 * never waits on the other. The phase starts at LOADINGSTATE_UPLOAD; the result stays null until
 * set.
 */
package com.valsato.beds.service.flashcontainer.download;

public class ContainerDownloadStates {
    public enum ContainerDownloadResult {
        /**
         * OFFLINE_REQUEST has no case in
         * AbstractContainerDownloadStateHandler.handleDownloadResponse, so it falls into that
         * method's default branch.
         */
        NO_REQUEST_CFF, CONNECTION_PROBLEM, ERROR_MSG, DL_SUCCESSFUL, REPLY_CORRUPT, OFFLINE_REQUEST, INVALID_URL;
    }

    public enum ContainerDownloadProgress {
        /**
         * LOADINGSTATE_FINISHED is the value that ends the polling loop in
         * CffDownloadProgressBarUpdater.
         */
        LOADINGSTATE_UPLOAD, LOADINGSTATE_DOWNLOAD, LOADINGSTATE_PROCESS, LOADINGSTATE_FINISHED;
    }

    private ContainerDownloadProgress containerDownloadProgress = ContainerDownloadProgress.LOADINGSTATE_UPLOAD;
    private final Object loadingStateKey = new Object();
    private ContainerDownloadResult containerDownloadResultState;
    private final Object downloadResponseKey = new Object();

    public ContainerDownloadProgress getLoadingState() {
        synchronized (loadingStateKey) {
            return containerDownloadProgress;
        }
    }

    public void setLoadingState(final ContainerDownloadProgress containerDownloadProgress) {
        synchronized (loadingStateKey) {
            this.containerDownloadProgress = containerDownloadProgress;
        }
    }

    public ContainerDownloadResult getDownloadResultState() {
        synchronized (downloadResponseKey) {
            return containerDownloadResultState;
        }
    }

    public void setDownloadResultState(final ContainerDownloadResult containerDownloadResultState) {
        synchronized (downloadResponseKey) {
            this.containerDownloadResultState = containerDownloadResultState;
        }
    }
}
