/*
 * Swing panel showing a device memory usage label and progress bar beside a map flash button and a
 * warning label, all placed with a GridBagLayout. A button click is passed on to the
 * MapFlashController only while the button is enabled. Other classes in the package get the label,
 * progress bar and button through the package-private getters and update them directly. The
 * one-argument constructor stores the controller and, after initComponents has built the
 * components, records the progress bar's original border so it can be restored later.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.ImageButton;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

public class MemoryOverviewTriggerFlashPanel extends JPanel {
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    @SuppressWarnings({"FieldCanBeLocal", "squid:S1450"})
    private transient MapFlashController mapFlashController;
    /**
     * Border the progress bar had right after initComponents, kept so
     * setDefaultBorder4MapsMemoryUsageProgressBar can put it back after other code changes it.
     */
    private transient Border defaultProgressBarBorderDeviceMemoryUsage;
    private ImageButton btnMapFlash;
    private javax.swing.JLabel lblDeviceMemoryUsage;
    private javax.swing.JLabel lblMapFlashWarning;
    private javax.swing.JProgressBar prgDeviceMemoryUsage;


    public MemoryOverviewTriggerFlashPanel() {
        initComponents();
    }


    public MemoryOverviewTriggerFlashPanel(MapFlashController mapFlashController) {
        this.mapFlashController = mapFlashController;
        initComponents();

        // Must come after initComponents, because the progress bar does not exist before that
        // call.
        defaultProgressBarBorderDeviceMemoryUsage = prgDeviceMemoryUsage.getBorder();
    }

    private void initComponents() {

        lblDeviceMemoryUsage = new javax.swing.JLabel();
        prgDeviceMemoryUsage = new javax.swing.JProgressBar();
        btnMapFlash = new ImageButton("download-bike-config.png");
        lblMapFlashWarning = new javax.swing.JLabel();

        setMinimumSize(new java.awt.Dimension(600, 66));
        setName("pnlMemoryOverviewTriggerFlash"); // NOI18N
        setPreferredSize(new java.awt.Dimension(850, 66));

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // Columns 0, 2, 4 and 6 and rows 0, 1, 3 and 6 are spacer tracks with fixed minimum sizes;
        // only column 6 has weight 1.0, so it takes all extra width and the content stays at the
        // left.
        layout.columnWidths = new int[] {20, 0, 30, 0, 10, 0, 10};
        layout.rowHeights = new int[] {10, 10, 0, 5, 0, 0, 10};
        layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        setLayout(layout);

        lblDeviceMemoryUsage.setHorizontalAlignment(JLabel.LEFT);
        // The format is filled with 0 and 0 until real figures are written through
        // getDeviceMemoryUsageLabel.
        lblDeviceMemoryUsage.setText(String.format(BUNDLE.getString("EBikeMapTab.lbl_MemoryText.text"), 0, 0)); // NOI18N
        lblDeviceMemoryUsage.setVerticalAlignment(JLabel.BOTTOM);
        lblDeviceMemoryUsage.setMaximumSize(new java.awt.Dimension(300, 14));
        lblDeviceMemoryUsage.setMinimumSize(new java.awt.Dimension(300, 14));
        lblDeviceMemoryUsage.setName("lblMemoryText"); // NOI18N
        lblDeviceMemoryUsage.setPreferredSize(new java.awt.Dimension(300, 14));

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        add(lblDeviceMemoryUsage, gridBagConstraints);

        prgDeviceMemoryUsage.setMaximumSize(new java.awt.Dimension(300, 17));
        prgDeviceMemoryUsage.setMinimumSize(new java.awt.Dimension(300, 17));
        prgDeviceMemoryUsage.setName("prgMemory"); // NOI18N
        prgDeviceMemoryUsage.setPreferredSize(new java.awt.Dimension(300, 17));
        prgDeviceMemoryUsage.setStringPainted(true);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        add(prgDeviceMemoryUsage, gridBagConstraints);

        btnMapFlash.setMaximumSize(new java.awt.Dimension(65, 65));
        btnMapFlash.setMinimumSize(new java.awt.Dimension(65, 65));
        btnMapFlash.setName("btnUpdate"); // NOI18N
        btnMapFlash.setPreferredSize(new java.awt.Dimension(65, 65));
        btnMapFlash.setToolTipText(BUNDLE.getString("EBikeMapTab.btn_Update.tooltip"));
        btnMapFlash.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMapFlashActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        // Spanning rows 1 to 5 puts the button next to both the label in row 2 and the bar in row
        // 4.
        gridBagConstraints.gridheight = 5;
        add(btnMapFlash, gridBagConstraints);

        lblMapFlashWarning.setHorizontalAlignment(JLabel.LEFT);
        lblMapFlashWarning.setText(BUNDLE.getString("EBikeMapTab.lbl_UpdateWarning.text")); // NOI18N
        lblMapFlashWarning.setName("lblMapFlashWarning"); // NOI18N

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 5;
        add(lblMapFlashWarning, gridBagConstraints);

    }

    private void btnMapFlashActionPerformed(java.awt.event.ActionEvent evt) {
        // Clicks that reach this handler while the button is disabled are dropped without
        // notifying the controller.
        if (btnMapFlash.isEnabled()) {
            mapFlashController.onFlashButtonPressed();
        }
    }

    /**
     * Restores the border captured by the one-argument constructor.
     */
    void setDefaultBorder4MapsMemoryUsageProgressBar() {
        prgDeviceMemoryUsage.setBorder(defaultProgressBarBorderDeviceMemoryUsage);
    }

    ImageButton getFlashButton() {
        return btnMapFlash;
    }

    JProgressBar getDeviceMemoryUsageProgressBar() {
        return prgDeviceMemoryUsage;
    }

    JLabel getDeviceMemoryUsageLabel() {
        return lblDeviceMemoryUsage;
    }

    /**
     * Shows or hides all four components together, while the panel itself keeps its own
     * visibility.
     */
    void setAllElementsVisible(boolean visible) {
        btnMapFlash.setVisible(visible);
        lblDeviceMemoryUsage.setVisible(visible);
        lblMapFlashWarning.setVisible(visible);
        prgDeviceMemoryUsage.setVisible(visible);
    }

}
