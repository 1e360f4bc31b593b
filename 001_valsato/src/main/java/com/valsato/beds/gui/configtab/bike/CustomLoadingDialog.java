/*
 * Loads a container or configuration file on a SwingWorker background thread while a modal,
 * indeterminate progress dialog covers the application. One dialog is created in the constructor
 * and reused. Each load call builds a new worker in the shared field, starts it, and then queues
 * the showing of the dialog on the event dispatch thread. The worker's done() closes the dialog,
 * and if the worker was cancelled it clears what the configuration manager had loaded. showDialog
 * reads the current worker, so a load must not be started while another is still running.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.gui.customcomponents.CustomProgressDialog;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomLoadingDialog {
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomLoadingDialog.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final ConfigurationManager configManager;
    private final JPanel pnlParent;
    private CustomProgressDialog dlgProgress;
    /**
     * Replaced by every load call, and read later by the queued showDialog.
     */
    private SwingWorker<Void, Void> worker;

    public CustomLoadingDialog(final ConfigurationManager configurationManager, final JPanel parentPanel) {
        configManager = configurationManager;
        pnlParent = parentPanel;
        createDialog();
    }

    public void loadContainer(final File containerFile, boolean transferDirectToBike) {
        createContainerLoader(containerFile, transferDirectToBike);
        // The worker is started before the dialog is queued, because setVisible on a modal dialog
        // blocks the event thread until the dialog is closed.
        worker.execute();
        EventQueue.invokeLater(() -> showDialog(BUNDLE.getString("ProgressMonitor.progressText"), BUNDLE.getString("CustomProgress.Container.label")));
    }

    public void loadConfiguration(final File configurationFile) {
        createConfigurationLoader(configurationFile);
        worker.execute();
        EventQueue.invokeLater(() -> showDialog(BUNDLE.getString("ProgressMonitor.progressText"), BUNDLE.getString("CustomProgress.Configuration.label")));
    }

    private void createContainerLoader(final File file, final boolean transferDirectToBike) {
        worker = new SwingWorker<Void, Void>() {
            @Override
            public Void doInBackground() {
                try {
                    // Renames the pooled worker thread so log lines show which kind of load is
                    // running.
                    Thread.currentThread().setName("ContainerLoader-" + Thread.currentThread().getId());
                    configManager.loadContainer(file, transferDirectToBike);
                } catch (final Exception e) {
                    LOGGER.error("Error loading container from file {}:", file.getAbsolutePath(), e);
                }
                return null;
            }

            @Override
            protected void done() {
                closeDialog();
                if (isCancelled()) {
                    LOGGER.debug("Loading Container was cancelled");
                    // A cancelled load clears the container so no partly loaded state remains.
                    configManager.clearContainer();
                }
            }
        };
    }

    private void createConfigurationLoader(final File file) {
        worker = new SwingWorker<Void, Void>() {
            @Override
            public Void doInBackground() {
                try {
                    Thread.currentThread().setName("ConfigurationLoader-" + Thread.currentThread().getId());
                    configManager.readConfigurationFromFile(file);
                } catch (final Exception e) {
                    LOGGER.error("Error loading configuration from file {}:", file.getAbsolutePath(), e);
                }
                return null;
            }

            @Override
            protected void done() {
                closeDialog();
                if (isCancelled()) {
                    LOGGER.debug("Reading configuration from file was cancelled");
                    configManager.clearConfiguration();
                }
            }
        };
    }

    private void createDialog() {
        dlgProgress = new CustomProgressDialog();
        // The button is hidden and closing is disabled, so the user cannot dismiss the dialog.
        // Only closeDialog can hide it.
        dlgProgress.getButton().setVisible(false);
        dlgProgress.setResizable(false);
        dlgProgress.setModal(true);
        // Application modality blocks input to every window while a file loads.
        dlgProgress.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dlgProgress.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlgProgress.setLocationRelativeTo(SwingUtilities.getRoot(pnlParent));
        // Indeterminate because neither loader reports progress.
        dlgProgress.getProgressBar().setIndeterminate(true);
    }

    private void showDialog(final String title, final String message) {
        // A load that already ended shows no dialog: its done() closes the dialog once, possibly
        // before this queued call, and a dialog shown after that would stay open.
        if (worker.isDone()) {
            return;
        }
        dlgProgress.setTitle(title);
        dlgProgress.getlabel().setText(message);
        dlgProgress.pack();
        dlgProgress.setVisible(true);
    }

    private void closeDialog() {
        dlgProgress.setVisible(false);
        // Disposing releases the window resources. A later showDialog makes the same dialog
        // displayable again through pack and setVisible.
        dlgProgress.dispose();
    }
}
