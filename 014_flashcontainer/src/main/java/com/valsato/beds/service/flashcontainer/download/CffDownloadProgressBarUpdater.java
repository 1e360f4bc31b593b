/*
 * A SwingWorker that polls a shared ContainerDownloadStates every 200 ms and mirrors its loading
 * phase on a CffDownloadProgressBar. doInBackground optionally shows the dialog, then calls
 * publish until the phase becomes LOADINGSTATE_FINISHED. Each batch of publish calls leads to
 * process on the event dispatch thread, which sets the message and bar values for the phase
 * current at that moment. done disposes the dialog only when it was shown. The loop ends only when
 * another thread sets the finished phase or the worker is interrupted.
 */
package com.valsato.beds.service.flashcontainer.download;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.DownloadStreamProgress;

import java.util.List;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CffDownloadProgressBarUpdater extends SwingWorker<Void, Void> {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(CffDownloadProgressBarUpdater.class);

    // i18n
    protected final Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

    private final CffDownloadProgressBar progressBar;
    /**
     * The upload bar has no real progress source, so it advances by this step on each process
     * call. Ten calls reach 100; from the eleventh the value passes 100 and the bar turns
     * indeterminate.
     */
    private static final int PROGRESS_STEP = 10;
    private static final int PROGRESS_ZERO = 0;
    private static final int PROGRESS_FINISHED = 100;
    private static final long DELAY_200 = 200;

    private final ContainerDownloadStates cffDownloadState;
    private boolean showLoadingDialog = false;

    public CffDownloadProgressBarUpdater(final CffDownloadProgressBar progressBar, final boolean showLoadingDialog,
            final ContainerDownloadStates cffDownloadState) {
        super();
        this.progressBar = progressBar;
        this.showLoadingDialog = showLoadingDialog;
        this.cffDownloadState = cffDownloadState;
    }

    int percentageUpload =  PROGRESS_ZERO;
    int percentageDownload =  PROGRESS_ZERO;

    @Override
    protected Void doInBackground() throws Exception {
        // Initialize progress property.
        percentageUpload =  PROGRESS_ZERO;
        percentageDownload =  PROGRESS_ZERO;
        // When the dialog is not shown, the bars are still updated, but nothing is visible.
        if (showLoadingDialog) {
            progressBar.showProgressBar();
        }

        try {
            while (ContainerDownloadStates.ContainerDownloadProgress.LOADINGSTATE_FINISHED
                    != cffDownloadState.getLoadingState()) {
                // publish carries no data; it only triggers process. Swing may merge several calls
                // into one process run, so the step counts runs, not polls.
                publish();
                Thread.sleep(DELAY_200);
            }
        } catch (InterruptedException e) {
            LOGGER.error("Thread Interrupted: " + e.getMessage(), e);
            // Restores the interrupt flag after catching the exception. The method then returns
            // normally, so done still runs and disposes the dialog.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    protected void done() {
        if (showLoadingDialog) {
            progressBar.disposeProgressBar();
        }
    }

    @Override
    protected void process(final List<Void> chunks) {
        // The phase is read again here, so it can differ from the phase seen when publish was
        // called.
        switch (cffDownloadState.getLoadingState()) {
            case LOADINGSTATE_UPLOAD:
                progressBar.setProgressMessage(bundle.getString("EBikeContainerFileDialog.lblCurrentProcess.uploading.text")); //$NON-NLS-1$
                percentageUpload = percentageUpload + PROGRESS_STEP;
                progressBar.setProgressBarUploadValue(percentageUpload);
                progressBar.setProgressBarDownloadValue( PROGRESS_ZERO);
                break;
            case LOADINGSTATE_DOWNLOAD:
                progressBar.setProgressBarUploadValue( PROGRESS_FINISHED);
                progressBar.setProgressMessage(bundle.getString("EBikeContainerFileDialog.lblCurrentProcess.downloading.text")); //$NON-NLS-1$
                // Download percent comes from the static DownloadStreamProgress. Anything outside
                // 0..100 makes the bar indeterminate.
                percentageDownload = DownloadStreamProgress.getDownloadProgress();
                progressBar.setProgressBarDownloadValue(percentageDownload);
                break;
            case LOADINGSTATE_PROCESS:
                // In the processing phase both transfers count as complete, so both bars are set
                // to 100.
                progressBar.setProgressBarDownloadValue( PROGRESS_FINISHED);
                progressBar.setProgressBarUploadValue( PROGRESS_FINISHED);
                progressBar.setProgressMessage(bundle.getString("EBikeContainerFileDialog.lblCurrentProcess.processing.text")); //$NON-NLS-1$
                break;
            default:
                break;
        }
    }
}
