/*
 * A modal, non-resizable dialog showing a status label and two progress bars, one for upload and
 * one for download. The constructor builds and packs it hidden. showProgressBar makes it visible
 * from a new thread, because setVisible(true) on a modal dialog blocks its caller until the dialog
 * is hidden. disposeProgressBar hides and disposes it and clears the wait cursors. The showThread
 * field links the two calls: if it is cleared before the new thread runs, that thread returns
 * without showing anything. Values outside 0..100 switch a bar to indeterminate mode.
 */
package com.valsato.beds.service.flashcontainer.download;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class CffDownloadProgressBar extends TestableJDialog {

    private static final Utf8ResourceBundleFormatted BUNDLE =
            ResourceBundleFactory.newDefaultResourceBundle();

    private static final long serialVersionUID = 6455279121023807300L;

    private final JPanel contentPanel = new JPanel();
    /**
     * Holds the thread started by the latest showProgressBar call. It is volatile so that when
     * disposeProgressBar clears it from another thread, the started thread's check sees the
     * change.
     */
    private transient volatile Thread showThread;
    private final JLabel lblCurrentProcess;
    private final JLabel lblUpload;
    private final JProgressBar progressBarUpload;
    private final JLabel lblDownload;
    private final JProgressBar progressBarDownload;

    public CffDownloadProgressBar() {
        super(TestableJOptionPane.getDefaultParentFrame());
        setName("dlgCffFileProgress");
            getContentPane().setLayout(new BorderLayout());
            contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            contentPanel.setName("pnlCffDownloadProgressbar");
            getContentPane().add(contentPanel, BorderLayout.CENTER);
            GridBagLayout gbl_contentPanel = new GridBagLayout();
            // Columns are a 10 px margin, 100 px for the labels, 200 px for the bars and a 10 px
            // margin. Only the outer columns and rows carry weight 1.0, so any extra space goes to
            // them and the middle cells stay centered.
            gbl_contentPanel.columnWidths = new int[] {10, 100, 200, 10, 0};
            gbl_contentPanel.rowHeights = new int[] {10, 20, 20, 20, 10};
            gbl_contentPanel.columnWeights = new double[] {1.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
            gbl_contentPanel.rowWeights = new double[] {1.0, 0.0, 0.0, 0.0, 1.0};
            contentPanel.setLayout(gbl_contentPanel);
            {
                // The status label spans both the label column and the bar column (gridwidth 2) on
                // row 1. Its text is replaced later through setProgressMessage.
                lblCurrentProcess = new JLabel(
                        BUNDLE.getString("EBikeContainerFileDialog.lblCurrentProcess.processing.text")); //$NON-NLS-1$
                lblCurrentProcess.setName("lblCurrentProcess");
                GridBagConstraints gbc_lblCurrentProcess = new GridBagConstraints();
                gbc_lblCurrentProcess.gridwidth = 2;
                gbc_lblCurrentProcess.insets = new Insets(0, 0, 5, 5);
                gbc_lblCurrentProcess.gridx = 1;
                gbc_lblCurrentProcess.gridy = 1;
                contentPanel.add(lblCurrentProcess, gbc_lblCurrentProcess);
            }
            {
                lblUpload = new JLabel(
                        BUNDLE.getString("EBikeContainerFileDialog.lblUpload.text")); //$NON-NLS-1$
                lblUpload.setName("lblUpload");
                GridBagConstraints gbc_lblUpload = new GridBagConstraints();
                // Anchored EAST so the label sits right next to its bar in column 2.
                gbc_lblUpload.anchor = GridBagConstraints.EAST;
                gbc_lblUpload.insets = new Insets(0, 0, 5, 5);
                gbc_lblUpload.gridx = 1;
                gbc_lblUpload.gridy = 2;
                contentPanel.add(lblUpload, gbc_lblUpload);
            }
            {
                progressBarUpload = new JProgressBar();
                progressBarUpload.setName("prgUpload");
                GridBagConstraints gbc_progressBar = new GridBagConstraints();
                // Fill BOTH stretches the bar across the whole 200 px column and the row height.
                gbc_progressBar.fill = GridBagConstraints.BOTH;
                gbc_progressBar.insets = new Insets(0, 0, 5, 5);
                gbc_progressBar.gridx = 2;
                gbc_progressBar.gridy = 2;
                contentPanel.add(progressBarUpload, gbc_progressBar);
            }
            {
                lblDownload = new JLabel(
                        BUNDLE.getString("EBikeContainerFileDialog.lblDownload.text")); //$NON-NLS-1$
                lblDownload.setName("lblDownload");
                GridBagConstraints gbc_lblDownload = new GridBagConstraints();
                gbc_lblDownload.anchor = GridBagConstraints.EAST;
                gbc_lblDownload.insets = new Insets(0, 0, 5, 5);
                gbc_lblDownload.gridx = 1;
                gbc_lblDownload.gridy = 3;
                contentPanel.add(lblDownload, gbc_lblDownload);
            }
            {
                progressBarDownload = new JProgressBar();
                progressBarDownload.setName("prgDownload");
                GridBagConstraints gbc_progressBar = new GridBagConstraints();
                gbc_progressBar.fill = GridBagConstraints.BOTH;
                gbc_progressBar.insets = new Insets(0, 0, 5, 5);
                gbc_progressBar.gridx = 2;
                gbc_progressBar.gridy = 3;
                contentPanel.add(progressBarDownload, gbc_progressBar);
            }
        setResizable(false);
        setModal(true);
        setTitle(BUNDLE.getString("ProgressMonitor.progressText")); //$NON-NLS-1$
        // The window's close button does nothing, so the dialog goes away only through
        // disposeProgressBar.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
        // The dialog stays hidden until showProgressBar is called.
        setVisible(false);
    }

    public void showProgressBar() {
        // Title and position are set again on each show, so the dialog is placed against whatever
        // the default parent frame is at that moment.
        setTitle(BUNDLE.getString("ProgressMonitor.progressText")); //$NON-NLS-1$
        setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
        // A separate thread is needed because the modal setVisible(true) blocks. This thread stays
        // parked in that call until disposeProgressBar hides the dialog.
        showThread = new Thread(() -> {
            // disposeProgressBar may have run before this thread started; then nothing is shown.
            if (showThread != Thread.currentThread()) {
                return;
            }
            TestableJOptionPane.getDefaultParentFrame().getContentPane()
                    .setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Passing -1 puts both bars into indeterminate mode before the dialog appears.
            setProgressBarDownloadValue(-1);
            setProgressBarUploadValue(-1);
            setVisible(true);
        }); // END Lambda-Expression
        showThread.start();
    }

    public void disposeProgressBar() {
        // Cleared first, so a show thread that has not yet reached its check will return without
        // making the dialog visible.
        showThread = null;
        // A null cursor reverts to the inherited cursor, which undoes the wait cursors set by the
        // show thread.
        TestableJOptionPane.getDefaultParentFrame().getContentPane().setCursor(null);
        getContentPane().setCursor(null);
        setVisible(false);
        dispose();
    }


    public void setProgressMessage(String key) {
        lblCurrentProcess.setText(key);
    }

    public void setProgressBarDownloadValue(int progress) {
        // Only 0..100 inclusive is treated as a real value. For example, 50 shows half filled,
        // while -1 or 110 switches to indeterminate and leaves the old value in place.
        if (progress >= 0 && progress <= 100) {
            progressBarDownload.setIndeterminate(false);
            progressBarDownload.setValue(progress);
        } else {
            progressBarDownload.setIndeterminate(true);
        }
    }

    public void setProgressBarUploadValue(int progress) {
        if (progress >= 0 && progress <= 100) {
            progressBarUpload.setIndeterminate(false);
            progressBarUpload.setValue(progress);
        } else {
            progressBarUpload.setIndeterminate(true);
        }
    }


}
