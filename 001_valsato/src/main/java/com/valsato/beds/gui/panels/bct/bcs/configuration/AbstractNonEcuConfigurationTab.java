package com.valsato.beds.gui.panels.bct.bcs.configuration;

import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.gui.testinterface.TestableJTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Configuration tab of a device that is no bike ECU (BCT, BCS). Grid layout: row 0 is the title,
 * row 1 the info box (hidden while it has no text), row 2 the identification table and row 3 the
 * flash button. The controller fills all of them.
 */
public abstract class AbstractNonEcuConfigurationTab extends TestableJPanel {

    private static final long serialVersionUID = 1L;

    private JLabel lblTabTitle;
    private RoundedInfo pnlInfo;
    private JTable tblIdentification;
    private ImageButton imgbtnFlash;

    protected AbstractNonEcuConfigurationTab() {
        initComponents();
    }

    public abstract AbstractNonEcuConfigurationTabController getController();

    private void initComponents() {
        lblTabTitle = new JLabel();
        pnlInfo = new RoundedInfo();
        tblIdentification = new TestableJTable();
        imgbtnFlash = new ImageButton("download-bike-config.png");

        setBackground(new Color(151, 169, 185));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setName("pnlNonEcuConfigurationTab");
        setLayout(new GridBagLayout());

        lblTabTitle.setBackground(new Color(55, 113, 167));
        lblTabTitle.setFont(lblTabTitle.getFont().deriveFont(lblTabTitle.getFont().getStyle() | Font.BOLD, 15));
        lblTabTitle.setForeground(Color.WHITE);
        lblTabTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTabTitle.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        lblTabTitle.setName("lblTabTitle");
        lblTabTitle.setOpaque(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(lblTabTitle, gridBagConstraints);

        pnlInfo.setName("pnlInfo");
        pnlInfo.getLabel().setForeground(Color.BLACK);
        pnlInfo.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 20, 0, 20);
        add(pnlInfo, gridBagConstraints);

        tblIdentification.setName("tblIdentification");
        tblIdentification.setFillsViewportHeight(true);
        JScrollPane scrollPane = new JScrollPane(tblIdentification);
        scrollPane.setName("scpIdentification");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 20, 0, 20);
        add(scrollPane, gridBagConstraints);

        imgbtnFlash.setName("imgbtnFlash");
        // Disabled until the controller sees a device that may be flashed.
        imgbtnFlash.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(20, 20, 20, 20);
        add(imgbtnFlash, gridBagConstraints);
    }

    public void setTitle(final String title) {
        lblTabTitle.setText(title);
    }

    /**
     * @param text info text; null hides the info box
     */
    public void setInfoText(final String text) {
        pnlInfo.setText(text);
        pnlInfo.setVisible(text != null);
    }

    public JTable getTable() {
        return tblIdentification;
    }

    public ImageButton getFlashButton() {
        return imgbtnFlash;
    }
}
