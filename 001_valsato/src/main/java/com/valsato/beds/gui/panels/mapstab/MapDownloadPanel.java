/*
 * Builds the Swing panel for the map download area: a download button, a progress label, a
 * new-maps label and two progress bars that paint their value as text, all laid out on a
 * GridBagLayout. Both constructors call initComponents, which creates every widget, so the getters
 * return non-null widgets from construction on. A button click is forwarded to the
 * MapDownloadController given to the second constructor. The package-private getters let other
 * classes in this package change captions, label texts and bar values later. The button's
 * preferred width is measured from the wider of its two translated captions, so either caption
 * fits without resizing.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel with GUI widgets related to map Download process.
 */
public class MapDownloadPanel extends JPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapDownloadPanel.class);
    /**
     * Shared default bundle; its download and abort captions drive both the button text and the
     * width calculation.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Receives button clicks; it is left unset by the no-argument constructor, and it is excluded
     * from serialization of the panel.
     */
    private transient MapDownloadController mapDownloadController;

    private JButton btnMapDownload;
    private JLabel lblMapDownloadProgress;
    private JLabel lblNewMapsAvailable;
    private JProgressBar prgMapDownloadCurrentFile;
    private JProgressBar prgMapDownloadTotal;


    /**
     * Default constructor.
     */
    public MapDownloadPanel() {
        initComponents();
    }


    /**
     * Creates new panel using the given download controller.
     */
    public MapDownloadPanel(MapDownloadController mapDownloadController) {
        this.mapDownloadController = mapDownloadController;
        initComponents();
    }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    //CHECKSTYLE:OFF
    private void initComponents() {

        btnMapDownload = new javax.swing.JButton();
        lblMapDownloadProgress = new javax.swing.JLabel();
        lblNewMapsAvailable = new javax.swing.JLabel();
        prgMapDownloadCurrentFile = new javax.swing.JProgressBar();
        prgMapDownloadTotal = new javax.swing.JProgressBar();

        setMinimumSize(new java.awt.Dimension(550, 55));
        setPreferredSize(new java.awt.Dimension(550, 54));
        // Columns: 0 is a 20 px left spacer, 1 holds the button and the new-maps label, 2 is a 50
        // px gap, and 3 holds the progress label and both bars. Only column 3 has weight 1.0, so
        // any extra width goes to the progress column. Row 0 has no widgets and row 4 is a 10 px
        // bottom spacer.
        var gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 20, 0, 50, 0, 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 10 };
        gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0 };
        setLayout(gridBagLayout);

        btnMapDownload
            .setText(BUNDLE.getString("EBikeMapTab.btn_Download.text"));
        btnMapDownload
            .setToolTipText(BUNDLE.getString("EBikeMapTab.lblNewMapsAvailable.text.newMapsAvailableOnServer"));
        btnMapDownload.setMaximumSize(new java.awt.Dimension(300, 23));
        btnMapDownload.setMinimumSize(new java.awt.Dimension(100, 23));
        btnMapDownload.setName("btnDownload");
        // Height 23 matches the minimum and maximum heights, so only the width depends on the
        // translation; the measurement uses this button's font and insets.
        btnMapDownload.setPreferredSize(new java.awt.Dimension(calculateWidthForMapDownloadButton(btnMapDownload), 23));
        btnMapDownload.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Goes through the outer instance, so the controller field is read at click time
                // rather than when the listener is created.
                MapDownloadPanel.this.btnMapDownloadActionPerformed(evt);
            }
        });
        // Button at column 1, row 2, level with the per-file bar; the new-maps label goes below it
        // in row 3, level with the total bar.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        add(btnMapDownload, gridBagConstraints);

        lblMapDownloadProgress.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblMapDownloadProgress.setMaximumSize(new java.awt.Dimension(360, 14));
        lblMapDownloadProgress.setMinimumSize(new java.awt.Dimension(360, 14));
        lblMapDownloadProgress.setName("lblMapDownloadProgress");
        lblMapDownloadProgress.setPreferredSize(new java.awt.Dimension(360, 14));
        // Progress label sits in row 1 above both bars; it is anchored west so its left edge lines
        // up with the bars.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(lblMapDownloadProgress, gridBagConstraints);

        lblNewMapsAvailable.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblNewMapsAvailable.setMaximumSize(new java.awt.Dimension(300, 14));
        lblNewMapsAvailable.setMinimumSize(new java.awt.Dimension(200, 14));
        lblNewMapsAvailable.setName("lblNewMapsAvailable");
        lblNewMapsAvailable.setPreferredSize(new java.awt.Dimension(200, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        add(lblNewMapsAvailable, gridBagConstraints);

        // Both bars start at 0 with a fixed 361 x 17 size. The per-file bar is in row 2 and the
        // total bar is in row 3.
        prgMapDownloadCurrentFile.setValue(0);
        prgMapDownloadCurrentFile.setMaximumSize(new java.awt.Dimension(361, 17));
        prgMapDownloadCurrentFile.setMinimumSize(new java.awt.Dimension(361, 17));
        prgMapDownloadCurrentFile.setName("prgDownloadFile");
        prgMapDownloadCurrentFile.setPreferredSize(new java.awt.Dimension(361, 17));
        prgMapDownloadCurrentFile.setStringPainted(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(prgMapDownloadCurrentFile, gridBagConstraints);

        prgMapDownloadTotal.setValue(0);
        prgMapDownloadTotal.setMaximumSize(new java.awt.Dimension(361, 17));
        prgMapDownloadTotal.setMinimumSize(new java.awt.Dimension(361, 17));
        prgMapDownloadTotal.setName("prgDownload");
        prgMapDownloadTotal.setPreferredSize(new java.awt.Dimension(361, 17));
        prgMapDownloadTotal.setStringPainted(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(prgMapDownloadTotal, gridBagConstraints);
    }//CHECKSTYLE:ON


    /**
     * Logs the click and hands it to the controller; the panel keeps no download state of its own.
     */
    private void btnMapDownloadActionPerformed(java.awt.event.ActionEvent evt) {
        LOGGER.info("Clicked on maps download button");
        mapDownloadController.onMapsDownloadButtonPressed();
    }


    /**
     * Method for calculating actual width of the map download button depending on labels.
     * As the labels can change translation can change the width of the button.
     * 
     * @return width of the button in pixels
     */
    private int calculateWidthForMapDownloadButton(JButton button) {
        // measure with antialiasing and fractional metrics enabled
        var at = new AffineTransform();
        // Measures with an identity transform and with antialiasing and fractional metrics
        // enabled, independent of the screen's actual rendering context.
        var frc = new FontRenderContext(at, true, true);

        // get the width of download string
        var widthDownload = button.getFont().getStringBounds(BUNDLE.getString("EBikeMapTab.btn_Download.text"), frc)
            .getWidth();

        // get the width of abort download string
        var widthAbort = (int) button.getFont()
            .getStringBounds(BUNDLE.getString("EBikeMapTab.btn_Download.abortDownload.text"), frc).getWidth();

        // take the max of the above text caption
        var maxWidth = (int) widthDownload + 1;
        // Keeps the larger caption plus one pixel. Example: download text 62.4 px gives 63, abort
        // text truncated to 88 gives 89, and 89 is used.
        if (widthDownload < widthAbort) {
            maxWidth = widthAbort + 1;
        }

        // add all border and margin in the button
        Insets insets = button.getInsets();

        // Adds the left and right insets, so with 14 px on each side 89 becomes 117.
        maxWidth = maxWidth + insets.left + insets.right;

        return maxWidth;
    }


    /**
     * Package-private accessors let other classes in this package update the widgets after
     * construction.
     */
    JButton getMapDownloadButton() {
        return btnMapDownload;
    }


    JLabel getMapDownloadProgressLabel() {
        return lblMapDownloadProgress;
    }

    JLabel getNewMapsAvailableLabel() {
        return lblNewMapsAvailable;
    }


    JProgressBar getMapDownloadCurrentFileProgressBar() {
        return prgMapDownloadCurrentFile;
    }


    JProgressBar getMapDownloadTotalProgressBar() {
        return prgMapDownloadTotal;
    }

}
