/*
 * Wraps the shared generic progress bar for the diagnostic tab. Opening obtains and shows the bar
 * once and resets it to 0 with the initializing message. Progress updates are forwarded only while
 * a bar is held, and closing disposes of it and clears the reference so that a later open shows it
 * again. Calls made before opening or after closing are ignored.
 */
package com.valsato.ebike.gui;

import com.valsato.ebike.gui.genericprogress.EBikeGenericProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the progress bar dialog of the diagnostic tab.
 */
class DiagnosticTabProgressDialogController {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticTabProgressDialogController.class);

    private static final String PROGRESS_TEXT_INIT = "EBikeApplication.INITIALIZING_SYSTEM";

    private EBikeGenericProgressBar dialog;

    void openProgressBarDialog() {
        // A repeated open while the bar is already held does not show it again; it only resets the
        // progress to 0.
        if (dialog == null) {
            LOGGER.debug("Open diagnostic tab progress dialog");
            dialog = EBikeGenericProgressBar.getInstance();
            dialog.setName("dlgProgressBar");
            dialog.showProgressBar();
        }
        setProgress(0, PROGRESS_TEXT_INIT);
    }

    void closeProgressBarDialog() {
        if (dialog != null) {
            LOGGER.debug("Close diagnostic tab progress dialog");
            dialog.disposeProgressBar();
            // Clearing the reference is what makes later setProgress calls no-ops and lets the
            // next open obtain and show the bar again.
            dialog = null;
        }
    }

    void setProgress(final int percent, final String messageKey) {
        if (dialog != null) {
            LOGGER.debug("Update diagnostic tab progress dialog to '{}' %", percent);
            dialog.setProgressBarValue(percent);
            dialog.setProgressMessage(messageKey);
        }
    }
}
