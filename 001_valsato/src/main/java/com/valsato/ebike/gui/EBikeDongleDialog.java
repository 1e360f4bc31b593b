/*
 * Shows a modal dialog with a USB dongle image and a text asking the user to connect the dongle.
 * Pressing the window's close button quits the whole application with exit code 0. The constructor
 * builds and packs the layout and registers the close listener. The overridden setVisible
 * re-centers the dialog on the application frame on every show or hide. showDialog re-applies
 * modality and the close behaviour, then blocks until the dialog is hidden.
 */
package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog with USB Dongle image to inform the user that the dongle is missing.
 *
 */
@SuppressWarnings("serial")
public class EBikeDongleDialog extends TestableJDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeDongleDialog.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final JPanel contentPanel = new JPanel();
    private final JPanel buttonPane = new JPanel();
    private final JLabel lblConnectDongle;
    private final JLabel lblDongleImage = new JLabel("");
    private final transient EBikeApplication ebikeApplication;

    /**
     * Constructor.
     *
     * @param ebikeApp Application that opens the dialog.
     */
    public EBikeDongleDialog(final EBikeApplication ebikeApp) {
        // The application must be assigned before setVisible is called below, because the
        // overridden setVisible calls align(), which reads it.
        super(ebikeApp.getFrame(), true);
        ebikeApplication = ebikeApp;
        setName("dlgDongle");
        contentPanel.setBackground(Color.LIGHT_GRAY);
        contentPanel.setName("pnlDongleDialog");
        buttonPane.setBackground(Color.LIGHT_GRAY);
        buttonPane.setName("pnlButton");
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(0, 0));

        lblConnectDongle = new JLabel(BUNDLE.getString("EBikeDongleDialog.lblConnectDongle.text"));
        lblConnectDongle.setName("lblConnectDongle");
        lblConnectDongle.setForeground(Color.BLACK);
        lblConnectDongle.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.add(lblConnectDongle, BorderLayout.NORTH);

        lblDongleImage.setHorizontalAlignment(SwingConstants.CENTER);
        lblDongleImage.setName("lblDongleImage");

        lblDongleImage.setIcon(new ImageIcon(EBikeDongleDialog.class.getResource("/com/valsato/ebike/gui/resources/usb_dongle.png")));
        contentPanel.add(lblDongleImage);

        buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // Closing does not hide the window. The listener added by addWindowListener() quits the
        // application instead.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setTitle(BUNDLE.getString("EBikeDongleDialog.title"));
        setUndecorated(false);
        setVisible(false);
        pack();
        align();
        addWindowListener();
    }

    /**
     * Shows the dialog.
     */
    public void showDialog() {
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With an argument, this resolves to Window.addWindowListener and not to the private
        // no-argument method. AWT ignores a null listener, so the close listener from the
        // constructor stays the only one.
        addWindowListener(null);
        LOGGER.info("Show Dongle Dialog");
        // The dialog is modal, so this call blocks the caller until the dialog is hidden or
        // disposed.
        setVisible(true);
    }

    /**
     * pack() in the constructor makes the dialog displayable. This therefore returns true from
     * construction until dispose, even while the dialog is hidden.
     */
    public boolean isDialogVisible() {
        return isDisplayable();
    }

    private void align() {
        setLocationRelativeTo(ebikeApplication.getFrame());
    }

    /**
     * Stops the application (exit code 0) if the window is closed.
     */
    private void addWindowListener() {
        final WindowListener dialogListener = new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Exit code 0 and true are passed to the application's quit routine.
                ebikeApplication.quit(0, true);
            }
        };

        addWindowListener(dialogListener);
    }

    /**
     * Re-centers before every visibility change, so the dialog follows the frame even if the frame
     * has moved since construction.
     */
    @Override
    public void setVisible(final boolean visible) {
        align();
        super.setVisible(visible);
    }
}
