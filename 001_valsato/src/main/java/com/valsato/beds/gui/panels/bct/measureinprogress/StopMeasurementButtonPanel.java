/*
 * Draws a fixed 300×200 clickable tile that shows the remaining time, a stop icon, a spinning
 * progress GIF and a stop label over a PNG background. The constructor runs init, which turns off
 * default border painting, builds the labels on a three-column grid, loads the background image,
 * hides the capacity-state and percentage labels, and centres the remaining-time text.
 * setLabelColors then turns the text black. paintComponent draws the loaded image under the
 * labels, and the public setters only replace label text.
 */
package com.valsato.beds.gui.panels.bct.measureinprogress;

import com.valsato.beds.gui.customcomponents.ButtonPanel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel containing data about the battery status while a measurement is in progress.
 * 
 */
public class StopMeasurementButtonPanel extends ButtonPanel {
    private static final long serialVersionUID = -2486921301893188123L;

    /**
     * Static, so one bundle is loaded when the class initializes and shared by every instance.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /// Used to log information to the log file
    private static final Logger LOGGER = LoggerFactory.getLogger(StopMeasurementButtonPanel.class);

    /**
     * Resolved with ClassLoader.getResource, which expects no leading slash, unlike the
     * Class.getResource paths used for the icons.
     */
    private static final String BACKGROUND_IMAGE_NAME = "com/valsato/beds/gui/panels/bct/measureinprogress/btn-background-normal.png";

    /**
     * Stays null if ImageIO.read throws an IOException; that case is logged in
     * loadBackgroundImage.
     */
    private Image backgroundImage;

    private JLabel lblBtnStop;
    private JLabel lblCapacityState;
    private JLabel lblPercentage;
    private JLabel lblRemainingTime;
    private JLabel lblSpinningProgressIndicator;
    private JLabel lblStopMeasurement;

    /**
     * Creates <code>StopMeasurementButtonPanel</code> that fits into
     * <code>MeasurementInProgressPanel</code>.
     */
    public StopMeasurementButtonPanel() {
        init();
        setLabelColors();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        // Runs the base painting first and then draws the image unscaled at the top-left corner.
        // Because children are painted after paintComponent, the labels appear on top of the
        // image.
        super.paintComponent(g);
        g.drawImage(backgroundImage, 0, 0, this);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        lblBtnStop = new JLabel();
        lblCapacityState = new JLabel();
        lblRemainingTime = new JLabel();
        lblPercentage = new JLabel();
        lblStopMeasurement = new JLabel();
        lblSpinningProgressIndicator = new JLabel();

        // Minimum, maximum and preferred sizes are all 300×200, so layout managers keep the tile
        // at exactly that size.
        setMaximumSize(new Dimension(300, 200));
        setMinimumSize(new Dimension(300, 200));
        setName("pnlMeasurementStopButton"); // NOI18N
        setPreferredSize(new Dimension(300, 200));
        setSize(new Dimension(300, 200));
        setToolTipText(BUNDLE.getString("StopMeasurementButtonPanel.stopMeasurement.tooltip")); // NOI18N

        GridBagLayout layout = new GridBagLayout();
        // Minimum column widths of 100 + 80 + 100 = 280 px leave 20 px of the 300 px width for the
        // grid to distribute.
        layout.columnWidths = new int[] { 100, 80, 100 };
        setLayout(layout);

        lblBtnStop.setIcon(new ImageIcon(getClass().getResource("/com/valsato/ebike/gui/bct/ic_stop.png"))); // NOI18N
        lblBtnStop.setName("lblMeasurementStopSignImg"); // NOI18N

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans all three columns and rows 1–2, so the centred stop icon shares cells with the
        // capacity-state label at (0,1), the percentage at (0,2) and the spinner at (2,1).
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 2;
        add(lblBtnStop, gridBagConstraints);

        // Passes a float, so deriveFont keeps the current style and only raises the size by one
        // point.
        lblCapacityState.setFont(lblCapacityState.getFont().deriveFont(lblCapacityState.getFont().getSize() + 1f));
        lblCapacityState.setText(BUNDLE.getString("bct.capacityState")); // NOI18N
        lblCapacityState.setFocusable(false);
        lblCapacityState.setName("lblMeasurementStopCapacityState"); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(12, 26, 0, 0);
        add(lblCapacityState, gridBagConstraints);

        lblRemainingTime.setFont(lblRemainingTime.getFont().deriveFont(lblRemainingTime.getFont().getSize() + 1f));
        // Placeholder text until setRemainingTime replaces it.
        lblRemainingTime.setText("lblRemainingTime"); // NOI18N
        lblRemainingTime.setFocusable(false);
        lblRemainingTime.setName("lblMeasurementStopRemainingTime"); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        // The 28 px right inset narrows the cell on that side, so the centred time text shifts 14
        // px to the left of the tile's middle.
        gridBagConstraints.insets = new Insets(12, 0, 0, 28);
        add(lblRemainingTime, gridBagConstraints);

        lblPercentage.setFont(lblPercentage.getFont().deriveFont(lblPercentage.getFont().getStyle() | Font.BOLD, lblPercentage.getFont().getSize() + 1));
        lblPercentage.setText("lblPercentage"); // NOI18N
        lblPercentage.setFocusable(false);
        lblPercentage.setName("lblMeasurementStopCapacityStateValue"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 26, 0, 0);
        add(lblPercentage, gridBagConstraints);

        lblStopMeasurement.setFont(lblStopMeasurement.getFont().deriveFont(lblStopMeasurement.getFont().getStyle() | Font.BOLD, lblStopMeasurement.getFont().getSize() + 1));
        lblStopMeasurement.setText("lblStopMeasurement"); // NOI18N
        lblStopMeasurement.setFocusable(false);
        lblStopMeasurement.setName("lblMeasurementStopSignifier"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        // The 20 px bottom inset keeps the stop label off the lower edge of the tile.
        gridBagConstraints.insets = new Insets(0, 0, 20, 0);
        add(lblStopMeasurement, gridBagConstraints);

        lblSpinningProgressIndicator.setFont(lblSpinningProgressIndicator.getFont().deriveFont(lblSpinningProgressIndicator.getFont().getStyle() | Font.BOLD,
                lblSpinningProgressIndicator.getFont().getSize() + 1));
        lblSpinningProgressIndicator
                .setIcon(new ImageIcon(getClass().getResource("/com/valsato/ebike/gui/bct/ic_maesurement.gif"))); // NOI18N
        lblSpinningProgressIndicator.setFocusable(false);
        lblSpinningProgressIndicator.setName("lblMeasurementStopSpinnerImg"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        // Top-right of row 1, pulled 28 px in from the right edge.
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 28);
        add(lblSpinningProgressIndicator, gridBagConstraints);

        getAccessibleContext().setAccessibleName(""); // NOI18N
        getAccessibleContext().setAccessibleDescription(""); // NOI18N
    }
    
    private void loadBackgroundImage() {
        try {
            // Runs after initComponents, so a failed image load leaves the labels and layout
            // already in place.
            backgroundImage = ImageIO.read(getClass().getClassLoader().getResource(BACKGROUND_IMAGE_NAME));
        } catch (IOException e) {
            LOGGER.error("Couldn't load background image: " + BACKGROUND_IMAGE_NAME, e);
        }
    }

    private void init() {
        setPaintDefaultBorder(false);
        initComponents();
        loadBackgroundImage();
        // Nothing in this class makes these two labels visible again, so setPercentage changes
        // text that stays hidden unless a caller shows the label.
        lblCapacityState.setVisible(false);
        lblPercentage.setVisible(false);
        // Centres both the text and its position relative to any icon inside the label, which
        // spans all three columns.
        lblRemainingTime.setHorizontalAlignment(SwingConstants.CENTER);
        lblRemainingTime.setHorizontalTextPosition(SwingConstants.CENTER);
    }

    public void setLabel(String string) {
        lblStopMeasurement.setText(string);
    }

    public void setRemainingTime(String string) {
        lblRemainingTime.setText(string);
    }
    
    /**
     * Updates lblPercentage, which init hides.
     */
    public void setPercentage(String string) {
        lblPercentage.setText(string);
    }

    /**
     * set label text colors to black.
     */
    private void setLabelColors() {
        // Called from the constructor after init, so every label it colours already exists.
        lblCapacityState.setForeground(Color.BLACK);
        lblPercentage.setForeground(Color.BLACK);
        lblRemainingTime.setForeground(Color.BLACK);
        lblStopMeasurement.setForeground(Color.BLACK);
    }

}
