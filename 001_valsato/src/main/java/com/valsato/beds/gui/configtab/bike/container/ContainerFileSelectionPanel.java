package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.gui.testinterface.TestableJTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Panel to choose the container (cff) file: the update check box, the container file name and the
 * buttons to load a container from a file or from the internet. The
 * {@link ContainerFileSelectionPanelController} handles its events; the file components are shown
 * only while the update check box is selected.
 */
public class ContainerFileSelectionPanel extends TestableJPanel {

    private static final long serialVersionUID = 1L;
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /* Check box update */
    private JCheckBox chbUpdate;

    /* Hint label for IBD users that a software update deletes the error codes */
    private JLabel lblUpdateHintIbd;

    private JLabel lblFile;

    /* Text field showing the selected container file */
    private TestableJTextField txtContainerFile;

    private JButton btnContainerFromFile;

    private JButton btnContainerFromInternet;

    public ContainerFileSelectionPanel() {
        initComponents();
    }

    private void initComponents() {
        btnContainerFromInternet = new JButton(
                BUNDLE.getString("EBikeConfigurationTab.btnContainerFromInternet.text"));
        btnContainerFromInternet.setName("btnUpdateFromInternet");
        // Starts disabled. The controller enables it by user level and connected HMI.
        btnContainerFromInternet.setEnabled(false);

        btnContainerFromFile = new JButton(BUNDLE.getString("EBikeConfigurationTab.btnContainerFromFile.text"));
        btnContainerFromFile.setName("btnUpdateFromFile");
        // Starts disabled. The controller enables it by user level.
        btnContainerFromFile.setEnabled(false);

        lblFile = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblFile.text"));
        lblFile.setName("lblContainerFile");

        txtContainerFile = new TestableJTextField();
        txtContainerFile.setName("txtContainerFile");
        // Pinned to 50x20 by equal preferred, minimum and maximum sizes.
        txtContainerFile.setPreferredSize(new Dimension(50, 20));
        txtContainerFile.setMaximumSize(txtContainerFile.getPreferredSize());
        txtContainerFile.setMinimumSize(txtContainerFile.getPreferredSize());
        // read only, not editable from keyboard input
        txtContainerFile.setEditable(false);

        // Update checkBox initialization
        chbUpdate = new JCheckBox(BUNDLE.getString("EBikeConfigurationTab.checkBox_Update.text"));
        chbUpdate.setName("chbUpdate");
        chbUpdate.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
        chbUpdate.setBackground(EBikeApplicationPanel.BACKGROUND_COLOR);
        chbUpdate.setHorizontalAlignment(SwingConstants.LEFT);

        // Update hint for IBD, initially hidden
        lblUpdateHintIbd = new JLabel(
                BUNDLE.getString("EbikeConfigurationTab.SoftwareUpdate.ibdHintUpdateSwDeletsErrorcodes"));
        lblUpdateHintIbd.setName("lblUpdateHintIbd");
        lblUpdateHintIbd.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
        lblUpdateHintIbd.setBackground(EBikeApplicationPanel.BACKGROUND_COLOR);
        lblUpdateHintIbd.setHorizontalAlignment(SwingConstants.LEFT);
        lblUpdateHintIbd.setOpaque(true);
        lblUpdateHintIbd.setVisible(false);

        setBackground(new Color(151, 169, 185));
        setName("pnlContainerFileSelection");
        // Same columns as the content selection and details panels below it.
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[] { 290, 315 };
        setLayout(layout);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        add(chbUpdate, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 0);
        add(lblUpdateHintIbd, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 5, 0);
        add(lblFile, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 5, 5, 0);
        add(txtContainerFile, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 0);
        add(btnContainerFromFile, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 5, 0);
        add(btnContainerFromInternet, gbc);

        // The file components are shown while the update check box is selected.
        lblFile.setVisible(false);
        txtContainerFile.setVisible(false);
        btnContainerFromFile.setVisible(false);
        btnContainerFromInternet.setVisible(false);
    }

    public JCheckBox getChbUpdate() {
        return chbUpdate;
    }

    public JButton getBtnContainerFromFile() {
        return btnContainerFromFile;
    }

    public JButton getBtnContainerFromInternet() {
        return btnContainerFromInternet;
    }

    public JLabel getLblUpdateHintIbd() {
        return lblUpdateHintIbd;
    }

    public JLabel getLblFile() {
        return lblFile;
    }

    public TestableJTextField getTxtContainerFile() {
        return txtContainerFile;
    }
}
