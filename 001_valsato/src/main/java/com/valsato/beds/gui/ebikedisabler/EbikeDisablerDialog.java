package com.valsato.beds.gui.ebikedisabler;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Dialog to enter the eight-digit recovery pin that resets the eBike Disabler. It shows the
 * disabler ident number of the drive unit; the {@link EbikeDisablerDialogController} fills it and
 * handles the buttons.
 */
public class EbikeDisablerDialog extends TestableJDialog {

    private static final long serialVersionUID = 1L;
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private JTextArea pnlInfo;
    private JLabel txtDisablerIdentNr;
    private JTextField txtDisablerRecoveryPin;
    private JButton btnEnterResetCode;
    private JButton btnResetLater;

    public EbikeDisablerDialog() {
        // Owned by the default parent frame, so it stays in front of it.
        super(TestableJOptionPane.getDefaultParentFrame());
        initComponents();
    }

    public JTextArea getPnlInfo() {
        return pnlInfo;
    }

    public JLabel getTxtDisablerIdentNr() {
        return txtDisablerIdentNr;
    }

    public JTextField getTxtDisablerRecoveryPin() {
        return txtDisablerRecoveryPin;
    }

    public JButton getBtnEnterResetCode() {
        return btnEnterResetCode;
    }

    public JButton getBtnResetLater() {
        return btnResetLater;
    }

    private void initComponents() {
        setName("dialogEbikeDisabler");
        setTitle(BUNDLE.getString("Bosch.diagnostic.tool"));
        // The controller hides the dialog on closing; hidden, setVisible(true) returns.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);

        JPanel pnlMain = new JPanel(new GridBagLayout());
        pnlMain.setName("pnlEbikeDisabler");
        pnlMain.setBackground(new Color(151, 169, 185));
        pnlMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Default text; the controller replaces it for IBD and OEM users.
        pnlInfo = new JTextArea(BUNDLE.getString("EbikeDisabler.ImageButton.Tooltip"), 3, 40);
        pnlInfo.setName("pnlEbikeDisablerInfo");
        pnlInfo.setEditable(false);
        pnlInfo.setLineWrap(true);
        pnlInfo.setWrapStyleWord(true);
        pnlInfo.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 10, 0);
        pnlMain.add(pnlInfo, gbc);

        txtDisablerIdentNr = new JLabel();
        txtDisablerIdentNr.setName("txtDisablerIdentNr");
        addRow(pnlMain, 1, BUNDLE.getString("EbikeDisabler.Dialog.lblDisablerIdentNr"), txtDisablerIdentNr);

        txtDisablerRecoveryPin = new JTextField(10);
        txtDisablerRecoveryPin.setName("txtDisablerRecoveryPin");
        addRow(pnlMain, 2, BUNDLE.getString("EbikeDisabler.Dialog.lblRecoveryPin"), txtDisablerRecoveryPin);

        btnEnterResetCode = new JButton(BUNDLE.getString("EbikeDisabler.Dialog.btnEnterResetCode"));
        btnEnterResetCode.setName("btnEnterResetCode");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(10, 0, 0, 10);
        pnlMain.add(btnEnterResetCode, gbc);

        btnResetLater = new JButton(BUNDLE.getString("EbikeDisabler.Dialog.btnResetLater"));
        btnResetLater.setName("btnResetLater");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 0, 0, 0);
        pnlMain.add(btnResetLater, gbc);

        getContentPane().add(pnlMain);
    }

    private static void addRow(final JPanel panel, final int row, final String caption,
            final java.awt.Component value) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 5, 10);
        panel.add(new JLabel(caption), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        panel.add(value, gbc);
    }
}
