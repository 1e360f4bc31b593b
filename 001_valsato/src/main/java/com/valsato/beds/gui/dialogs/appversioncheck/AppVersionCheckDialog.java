package com.valsato.beds.gui.dialogs.appversioncheck;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Dialog telling the user that the running tool is older than the version the loaded container
 * requires, showing both versions. The {@link AppVersionCheckDialogController} fills the versions and
 * closes it.
 */
public class AppVersionCheckDialog extends TestableJDialog {

    private static final long serialVersionUID = 1L;
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private transient AppVersionCheckDialogController controller;

    private JLabel lblCurrentVersion;
    private JLabel lblRequiredVersion;
    private JButton btnOk;

    public AppVersionCheckDialog(final JFrame owner) {
        super(owner);
        initComponents();
    }

    public void setController(final AppVersionCheckDialogController controller) {
        this.controller = controller;
    }

    public AppVersionCheckDialogController getController() {
        return controller;
    }

    JLabel getLblCurrentVersion() {
        return lblCurrentVersion;
    }

    JLabel getLblRequiredVersion() {
        return lblRequiredVersion;
    }

    JButton getBtnOk() {
        return btnOk;
    }

    private void initComponents() {
        setName("dialogAppVersionCheck");
        setTitle(BUNDLE.getString("Bosch.diagnostic.tool"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        JPanel pnlMain = new JPanel(new GridBagLayout());
        pnlMain.setName("pnlAppVersionCheck");
        pnlMain.setBackground(new Color(151, 169, 185));
        pnlMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel lblMessage = new JLabel(BUNDLE.getString("AppVersionCheckDialog.message"));
        lblMessage.setName("lblAppVersionCheckMessage");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 10, 0);
        pnlMain.add(lblMessage, gbc);

        lblCurrentVersion = new JLabel();
        lblCurrentVersion.setName("lblAppVersionCurrent");
        addRow(pnlMain, 1, BUNDLE.getString("EBikeSupportTab.lblSoftwareVersion.text"), lblCurrentVersion);

        lblRequiredVersion = new JLabel();
        lblRequiredVersion.setName("lblAppVersionRequired");
        addRow(pnlMain, 2, BUNDLE.getString("EBikeConfigurationTab.lblRequiredVciSoftware.text"), lblRequiredVersion);

        btnOk = new JButton(BUNDLE.getString("JOptionPane.Ok"));
        btnOk.setName("btnAppVersionCheckOk");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(10, 0, 0, 0);
        pnlMain.add(btnOk, gbc);

        getContentPane().add(pnlMain);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private static void addRow(final JPanel panel, final int row, final String caption, final JLabel value) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 5, 10);
        panel.add(new JLabel(caption + ":"), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        panel.add(value, gbc);
    }
}
