package com.valsato.beds.gui.dialogs.appversioncheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the {@link AppVersionCheckDialog}: shows the running and the required tool version
 * and closes the dialog on OK.
 */
public class AppVersionCheckDialogController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppVersionCheckDialogController.class);

    private final AppVersionCheckDialog dialog;

    public AppVersionCheckDialogController(final AppVersionCheckDialog dialog) {
        this.dialog = dialog;
        this.dialog.getBtnOk().addActionListener(e -> this.dialog.dispose());
    }

    public void setCurrentVersion(final String version) {
        LOGGER.info("Running tool version '{}'", version);
        dialog.getLblCurrentVersion().setText(version);
        dialog.pack();
    }

    public void setRequiredVersion(final String version) {
        LOGGER.info("Tool version required by the container '{}'", version);
        dialog.getLblRequiredVersion().setText(version);
        dialog.pack();
    }
}
