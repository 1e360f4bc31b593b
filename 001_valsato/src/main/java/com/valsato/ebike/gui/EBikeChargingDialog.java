/*
 * Shows a modal dialog telling the user the bike is charging, with text picked from the given
 * charging message and a battery-like picture made of a "+" cap, a vertical progress bar and a "-"
 * bottom. The bar is driven only by a Swing timer that steps it upward and wraps it to empty, so
 * it shows activity rather than a measured charge. The constructor builds the whole layout but
 * leaves the dialog hidden. Callers show it with showDialog, which starts the timer, and remove it
 * with disposeDialog, which stops the timer before disposing.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that shows the context of the current ebike connection state.
 *
 */
public class EBikeChargingDialog extends TestableJDialog {

    private static final long serialVersionUID = 1922779256470980594L;
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * With a step of 10 and a 200 ms delay, one full sweep of the default 0..100 bar takes about
     * two seconds.
     */
    protected static final int PROGRESS_INCREASE_STEPSIZE = 10;
    private static final int PROGRESS_INCREASE_DELAY = 200;

    private final JPanel contentPanel = new JPanel();
    private final JLabel lblCharging;
    private final JProgressBar progressBar = new JProgressBar();
    private final JPanel panel = new JPanel();
    private final JLabel lblChargeState = new JLabel();

    /**
     * Fires on the Swing event thread every 200 ms. Each tick adds 10, and any sum above 100
     * resets the bar to 0. For example, 90 becomes 100 and is shown full, then 100 + 10 = 110
     * wraps to 0, so one cycle passes 11 values.
     */
    private final Timer progressSimulator = new Timer(PROGRESS_INCREASE_DELAY, new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent event) {
            final int oldValue = progressBar.getValue();
            final int newValue = oldValue + PROGRESS_INCREASE_STEPSIZE;
            progressBar.setValue(newValue > 100 ? 0 : newValue);
        }
    });

    /**
     * Constructor.
     * @param frame Parent frame to place the charging dialog on.
     * @param message The message to show with an additional chargestate.
     */
    public EBikeChargingDialog(final JFrame frame, final ChargingStateEvent.ChargingMessage message) {
        // Modal to the given frame, so setVisible(true) blocks until the dialog is hidden or
        // disposed.
        super(frame, true);
        // pack() at the end of the constructor resizes the dialog to its preferred size, which
        // replaces this size.
        setSize(500, 300);
        contentPanel.setBackground(Color.LIGHT_GRAY);
        contentPanel.setName("pnlChargingDialog");
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(0, 0));

        lblCharging = new JLabel(getChargingText(message));
        lblCharging.setName("lblCharging");
        lblCharging.setForeground(Color.BLACK);
        lblCharging.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.add(lblCharging, BorderLayout.NORTH);

        contentPanel.add(panel, BorderLayout.CENTER);
        panel.setName("pnlBattery");
        final GridBagLayout gbl_panel = new GridBagLayout();
        // Three real columns of 90, 175 and 90 pixels, plus a trailing zero-width column and row
        // with weight Double.MIN_VALUE. The battery parts go in the middle column and the
        // charge-state label in the right one. Row 1 is 150 pixels tall for the bar.
        gbl_panel.columnWidths = new int[] {90, 175, 90, 0};
        gbl_panel.rowHeights = new int[] {0, 150, 0, 0};
        gbl_panel.columnWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
        gbl_panel.rowWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
        panel.setLayout(gbl_panel);

        final GridBagConstraints gbc_lblBatterycap = new GridBagConstraints();
        // Anchored to the bottom of row 0 so the "+" sits directly on top of the bar, like a
        // battery terminal.
        gbc_lblBatterycap.anchor = GridBagConstraints.SOUTH;
        gbc_lblBatterycap.insets = new Insets(0, 0, 5, 5);
        gbc_lblBatterycap.gridx = 1;
        gbc_lblBatterycap.gridy = 0;
        final JLabel lblBatterycap = new JLabel("+");
        lblBatterycap.setName("lblBatterycap");
        // Keeps the label's current style, adds bold, and makes the font 3 points larger than the
        // default label font.
        lblBatterycap.setFont(lblBatterycap.getFont().deriveFont(lblBatterycap.getFont().getStyle() | Font.BOLD,
                lblBatterycap.getFont().getSize() + 3f));
        lblBatterycap.setForeground(Color.BLACK);
        lblBatterycap.setHorizontalAlignment(SwingConstants.CENTER);
        lblBatterycap.setBorder(null);
        panel.add(lblBatterycap, gbc_lblBatterycap);

        final GridBagConstraints gbc_progressBar = new GridBagConstraints();
        gbc_progressBar.insets = new Insets(0, 0, 5, 5);
        // Fills the whole 175 x 150 cell, so the layout, not setSize below, decides the bar's
        // on-screen size.
        gbc_progressBar.fill = GridBagConstraints.BOTH;
        gbc_progressBar.gridx = 1;
        gbc_progressBar.gridy = 1;
        progressBar.setFont(progressBar.getFont().deriveFont(progressBar.getFont().getStyle() | Font.PLAIN,
                13.0f));
        progressBar.setName("pgrBatterycap");
        panel.add(progressBar, gbc_progressBar);
        // A vertical bar fills from bottom to top, which matches the battery picture.
        progressBar.setOrientation(SwingConstants.VERTICAL);
        progressBar.setSize(100, 300);

        final GridBagConstraints gbc_lblChargeState = new GridBagConstraints();
        gbc_lblChargeState.insets = new Insets(0, 0, 5, 0);
        gbc_lblChargeState.gridx = 2;
        gbc_lblChargeState.gridy = 1;
        lblChargeState.setHorizontalAlignment(SwingConstants.CENTER);
        lblChargeState.setName("lblChargeState");
        lblChargeState.setForeground(Color.BLACK);
        panel.add(lblChargeState, gbc_lblChargeState);

        final GridBagConstraints gbc_label = new GridBagConstraints();
        // Anchored to the top of row 2 so the "-" sits directly under the bar.
        gbc_label.anchor = GridBagConstraints.NORTH;
        gbc_label.insets = new Insets(0, 0, 0, 5);
        gbc_label.gridx = 1;
        gbc_label.gridy = 2;
        final JLabel lblBatteryBottom = new JLabel("-");
        lblBatteryBottom.setName("lblBatteryBottom");
        lblBatteryBottom.setFont(lblBatteryBottom.getFont().deriveFont(lblBatteryBottom.getFont().getStyle() | Font.BOLD,
                lblBatteryBottom.getFont().getSize() + 3f));
        lblBatteryBottom.setForeground(Color.BLACK);
        panel.add(lblBatteryBottom, gbc_label);

        setResizable(false);
        setTitle(BUNDLE.getString("EBikeChargingDialog.title"));
        // The window's close button does nothing. The dialog goes away only through disposeDialog,
        // which also stops the timer.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setUndecorated(false);
        setVisible(false);
        // pack must come after all components are added. Centering comes after pack because it
        // uses the final size.
        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * Shows the dialog.
     */
    public void showDialog() {
        // The timer runs independently of the window, so it is started here. setVisible is queued
        // on the event thread because a modal dialog blocks, which lets showDialog return to its
        // caller at once.
        progressSimulator.start();
        EventQueue.invokeLater(() -> setVisible(true));
    }

    /**
     * Disposes the dialog.
     */
    public void disposeDialog() {
        // Stopping the timer first keeps it from updating the bar after the dialog is gone.
        // dispose is queued on the event thread, like the show.
        progressSimulator.stop();
        EventQueue.invokeLater(() -> dispose());
    }

    /**
     * Takes a charging message to show the correct text.
     *
     * @param message
     *            The current charging message.
     * @return The correct text to show for the charging message.
     */
    private String getChargingText(final ChargingStateEvent.ChargingMessage message) {
        final String chargingText;
        // Maps each known message to its own bundle key. Any other constant falls back to the
        // generic charging text. Switching on a null enum throws NullPointerException.
        switch (message) {
            case IBD_HINT:
                chargingText = BUNDLE.getString("EBikeChargingDialog.lblCharging.ibdHint.text");
                break;
            case EBIKE_AND_DUALBAT:
                chargingText = BUNDLE.getString("EBikeChargingDialog.lblCharging.ebikeAndDualbat.text");
                break;
            case EBIKE:
                chargingText = BUNDLE.getString("EBikeChargingDialog.lblCharging.ebike.text");
                break;
            case DUALBAT:
                chargingText = BUNDLE.getString("EBikeChargingDialog.lblCharging.dualbat.text");
                break;
            default:
                chargingText = BUNDLE.getString("EBikeChargingDialog.lblCharging.text");
                break;
        }
        return chargingText;
    }
}
