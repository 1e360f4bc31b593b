package com.valsato.beds.gui.crm;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.commons.lang3.StringUtils;

/**
 * The dialog to inform the user that the crm report is transferring.
 */
public class CrmProgressDialog extends TestableJDialog {
	
	/**
	 * Resource bundle for the dialog's texts, shared by all instances.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	
	private JButton btnCancel;
    private JLabel lblFileText;
    private JProgressBar prgFile;
    private JLabel lblUploadText;
    private JLabel lblIcon;
    private JProgressBar prgUpload;
    private JPanel pnlMain;

    /**
     * Creates new form CrmProgressDialog
     */
    public CrmProgressDialog() {
        // Without an owner frame the dialog is not positioned relative to any window.
        initComponents();
    }
    
    /**
     * Creates new form CrmProgressDialog with given owner frame
     */
    public CrmProgressDialog(JFrame mainFrame) {
        super(mainFrame);
        setLocationRelativeTo(mainFrame);
        initComponents();
    }
    
    /**
     * Sets the current progress to the {@link CrmProgressDialog#prgUpload} progress bar.
     * @param progress Int value indicating the current progress of the upload
     */
    void setUploadProgress(int progress) {
        setProgress(progress, prgUpload);
    }

    /**
     * Sets the maximal value of the {@link CrmProgressDialog#prgUpload}.
     * @param maxProgress Value which determines the end of the progress bar.
     *                    This depends on the count of files to be uploaded.
     */
    void setUploadMaxProgress(int maxProgress) {
        // Progress values above this maximum make the bar indeterminate, so set the maximum before
        // sending progress for the new range.
        prgUpload.setMaximum(maxProgress);
    }

    /**
     * Manages access to the cancel button.
     * @return {@link CrmProgressDialog#btnCancel}.
     */
    JButton getCancelButton() {
        return btnCancel;
    }

    /**
     * Sets the upload text
     * @param text to set the top of the dialog.
     */
    void setUploadText(String text) {
        // A null text keeps the current label text, and identical text is not set again.
        if (text != null && !StringUtils.equals(text, lblUploadText.getText())) {
            lblUploadText.setText(text);
        }
    }

    /**
     * File elements like the file text {@link CrmProgressDialog#lblFileText} and
     * the {@link CrmProgressDialog#prgFile} must be visible depending on the count
     * of files to be uploaded.
     * @param visible boolean indicating the visibility of the file elements.
     */
    void setFileElementsVisible(boolean visible) {
        // Hidden when there are no files to upload, so only the overall upload row is shown.
        this.lblFileText.setVisible(visible);
        this.prgFile.setVisible(visible);
    }

    /**
     * Sets the file text {@link CrmProgressDialog#lblFileText} of the
     * file which will be transferred.
     * @param text to set the label.
     */
    void setFileText(String text){
        // A null text is ignored, and identical text is not set again. An empty string does clear
        // the label.
        if (text != null && !StringUtils.equals(text, lblFileText.getText())) {
            lblFileText.setText(text);
        }
    }

    /**
     * Sets the progress of the file which is transferred.
     * @param progress current progress value of the file to be uploaded.
     */
    void setFileProgress(int progress){
        setProgress(progress, prgFile);
    }

    /**
     * Sets the maximum progress of the file which is transferred.
     * @param maxProgress max progress value of the file to be uploaded.
     */
    void setFileMaxProgress(int maxProgress) {
        // Must be set before setFileProgress, because setProgress checks the value against the
        // current maximum.
        prgFile.setMaximum(maxProgress);
    }

    /**
     * Helper method to set the progress depending on the value parameter.
     * @param progress progress value
     * @param progressBar progress bar which will get the progress value.
     */
    private void setProgress(int progress, JProgressBar progressBar){
        // A value below 1 or above the maximum means the progress is unknown, and the bar becomes
        // indeterminate. For example, with maximum 5, a value of 0 or 7 gives an indeterminate
        // bar, and 3 shows 3 of 5. So a first step of "0 of N" also appears as indeterminate.
        if (progress < 1 || progress > progressBar.getMaximum()) {
            progressBar.setIndeterminate(true);
            progressBar.setValue(0);
        }else{
            // The value is set before leaving indeterminate mode, so the bar shows the new value
            // when it becomes determinate.
            progressBar.setValue(progress);
            progressBar.setIndeterminate(false);
        }
    }

    private void initComponents() {

        pnlMain = new JPanel();
        lblIcon = new JLabel();
        lblUploadText = new JLabel();
        prgUpload = new JProgressBar();
        lblFileText = new JLabel();
        prgFile = new JProgressBar();
        btnCancel = new JButton();

        setTitle(CrmMainTabPanelController.CRM_POPUP_TITLE);
        setFocusable(false);
        // The dialog never takes focus from the owner window.
        setFocusableWindowState(false);
        setMinimumSize(new java.awt.Dimension(420, 210));
        // Because the dialog is modal, setVisible(true) does not return until it is hidden.
        // Callers therefore show it through EventQueue.invokeLater.
        setModal(true);
        setName("dlgCrmWaiting"); // NOI18N
        setResizable(false);
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // One 420x210 cell with weight 1, matching the minimum size, so the main panel fills the
        // content pane.
        layout.columnWidths = new int[] {420};
        layout.rowHeights = new int[] {210};
        layout.columnWeights = new double[] {1.0};
        layout.rowWeights = new double[] {1.0};
        getContentPane().setLayout(layout);

        pnlMain.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
        pnlMain.setMinimumSize(new java.awt.Dimension(420, 210));
        pnlMain.setName("pnlMain"); // NOI18N
        pnlMain.setPreferredSize(new java.awt.Dimension(420, 210));
        java.awt.GridBagLayout jPanel1Layout = new java.awt.GridBagLayout();
        // Column 0 (60 px) holds the icon, and column 1 (300 px, weighted) holds the texts, bars
        // and button.
        jPanel1Layout.columnWidths = new int[] {60, 300};
        // The zero-height rows 0 and 6 take all extra space (weight 1) and center rows 1-5
        // vertically. Rows 1-5 hold: upload text, upload bar, file text, file bar, cancel button.
        jPanel1Layout.rowHeights = new int[] {0, 30, 30, 30, 30, 30, 0};
        jPanel1Layout.columnWeights = new double[] {0.0, 1.0};
        jPanel1Layout.rowWeights = new double[] {1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        pnlMain.setLayout(jPanel1Layout);

        lblIcon.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/IC_crm-digital-report.png"))); // NOI18N
        lblIcon.setName("lblIcon"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The icon spans rows 1-2, next to the upload text and the upload bar.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pnlMain.add(lblIcon, gridBagConstraints);

        lblUploadText.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
        lblUploadText.setText(BUNDLE.getString("Crm.SendingReport"));
        lblUploadText.setName("lblUploadText"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        pnlMain.add(lblUploadText, gridBagConstraints);

        // The bar starts indeterminate until a maximum and progress values arrive.
        prgUpload.setValue(-1);
        prgUpload.setIndeterminate(true);
        prgUpload.setName("prgUpload"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        pnlMain.add(prgUpload, gridBagConstraints);

        lblFileText.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
        lblFileText.setName("lblFileText"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        pnlMain.add(lblFileText, gridBagConstraints);

        // Like the upload bar, the file bar starts indeterminate until the first upload progress
        // arrives.
        prgFile.setValue(-1);
        prgFile.setIndeterminate(true);
        prgFile.setName("prgFile"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        pnlMain.add(prgFile, gridBagConstraints);

        btnCancel.setText(BUNDLE.getString("FileChooser.cancelButtonText")); // NOI18N
        btnCancel.setName("btnCancel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        pnlMain.add(btnCancel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(pnlMain, gridBagConstraints);
    }
    
}
