/*
 * Lays out the screen shown once a battery discharge has finished. It has a blue title bar, a row
 * with the selection button and the battery line, a bordered box with a success picture and
 * message, and a rounded info box below. Texts come from the default resource bundle, except the
 * battery line, which starts as a placeholder that the controller replaces. The controller reaches
 * the battery line label and the selection button through the two getters and attaches its
 * behaviour to them. This panel holds no logic beyond layout and colours.
 */
package com.valsato.beds.gui.panels.bct.dischargefinished;

import com.valsato.beds.gui.panels.bct.components.BtnBatteryTypeSelectionPanel;
import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class DischargeFinishedPanel extends TestableJPanel {
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private static final long serialVersionUID = -2704062663593470259L;

    private BtnBatteryTypeSelectionPanel btnBatteryTypeSelectionPanel;
    private JLabel lblBatteryLine;
    private JLabel lblFinishedDischarge;
    private JLabel lblPictureDischargeFinished;
    private JLabel lblTabTitle;
    private JPanel pnlDishargeFinishScreen;
    private RoundedInfo pnlInfo;

    /**
     * initLabelColors must run after initComponents, because it recolours labels that
     * initComponents creates; in the other order those fields would still be null.
     */
    public DischargeFinishedPanel() {
        initComponents();
        initLabelColors();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({ "PMD.BeanMembersShouldSerialize", "PMD.AvoidInstantiatingObjectsInLoops", "unchecked", "PMD.SignatureDeclareThrowsException", "PMD.ExcessiveMethodLength", "PMD.MethodArgumentCouldBeFinal", "PMD.LocalVariableCouldBeFinal" })
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblTabTitle = new JLabel();
        pnlDishargeFinishScreen = new JPanel();
        lblPictureDischargeFinished = new JLabel();
        lblFinishedDischarge = new JLabel();
        pnlInfo = new RoundedInfo();
        lblBatteryLine = new JLabel();
        btnBatteryTypeSelectionPanel = new BtnBatteryTypeSelectionPanel();

        // The outer panel and the inner discharge box share this colour, so the box blends into
        // the background apart from its border.
        setBackground(new Color(151, 169, 185));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setName("pnlDischargeFinished");
        setLayout(new GridBagLayout());

        lblTabTitle.setBackground(new Color(55, 113, 167));
        lblTabTitle.setFont(lblTabTitle.getFont().deriveFont(lblTabTitle.getFont().getStyle() | Font.BOLD, 15));
        lblTabTitle.setForeground(new Color(255, 255, 255));
        lblTabTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTabTitle.setText(BUNDLE.getString("DischargeFinishedPanel.lblTabTitle.text"));
        lblTabTitle.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        lblTabTitle.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        lblTabTitle.setName("lblTabTitle");
        // Opaque so the blue background set above is actually painted behind the white title text.
        lblTabTitle.setOpaque(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans two grid columns and, with horizontal fill, stretches across the full panel width
        // as a title bar.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(lblTabTitle, gridBagConstraints);

        pnlDishargeFinishScreen.setBackground(new Color(151, 169, 185));
        // A titled border with an empty title, so only its frame is drawn. It wraps 20 pixels of
        // padding above and below and 10 pixels at each side.
        pnlDishargeFinishScreen.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 13), new Color(255, 255, 255)), BorderFactory.createEmptyBorder(20, 10, 20, 10)));
        pnlDishargeFinishScreen.setAlignmentY(1.0F);
        pnlDishargeFinishScreen.setMinimumSize(new Dimension(400, 200));
        pnlDishargeFinishScreen.setName("pnlDishargeFinishScreen");
        pnlDishargeFinishScreen.setPreferredSize(new Dimension(400, 300));
        pnlDishargeFinishScreen.setLayout(new GridBagLayout());

        lblPictureDischargeFinished.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/panels/bct/dischargefinished/battery_sucessfully_discharge.png"))); // NOI18N
        lblPictureDischargeFinished.setName("lblPictureDischargeFinished");
        // Default constraints put the picture in the first free cell, row 0, so the message added
        // next at row 1 sits under it.
        pnlDishargeFinishScreen.add(lblPictureDischargeFinished, new GridBagConstraints());

        lblFinishedDischarge.setFont(lblFinishedDischarge.getFont().deriveFont(lblFinishedDischarge.getFont().getStyle() | Font.BOLD, 11));
        lblFinishedDischarge.setText(BUNDLE.getString("DischargeFinishedPanel.lblFinishedDischarge.text"));
        lblFinishedDischarge.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        lblFinishedDischarge.setName("lblFinishedDischarge");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        pnlDishargeFinishScreen.add(lblFinishedDischarge, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The only component with horizontal weight, so it takes the extra width, less 20 pixels
        // on each side.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        add(pnlDishargeFinishScreen, gridBagConstraints);

        pnlInfo.setName("pnlInfo");
        pnlInfo.setText(BUNDLE.getString("DischargeFinishedPanel.lblInfo.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // Takes all the extra vertical space. With a NORTH anchor and no vertical fill, the info
        // box keeps its preferred 40-pixel height and sits just below the discharge box.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 20, 20, 20);
        add(pnlInfo, gridBagConstraints);

        lblBatteryLine.setFont(lblBatteryLine.getFont().deriveFont(lblBatteryLine.getFont().getStyle() | Font.BOLD, 13));
        lblBatteryLine.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text. DischargeFinishedPanelController.detectSelectedBatteryType overwrites
        // it for the two battery types it recognises and leaves it unchanged for any other type.
        lblBatteryLine.setText("Not set");
        lblBatteryLine.setName("lblBatteryLine");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Shares row 1 and column 0 with the button added below. The battery line is centred
        // across the row while the button is anchored to the west edge, so the two overlay the
        // same cell, one centred and one at the left.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10, 0, 20, 0);
        add(lblBatteryLine, gridBagConstraints);

        btnBatteryTypeSelectionPanel.setMaximumSize(new Dimension(400, 32));
        btnBatteryTypeSelectionPanel.setName("pnlMeasurementStartButtonBattTypeSelection");
        btnBatteryTypeSelectionPanel.setOpaque(false);
        btnBatteryTypeSelectionPanel.setText(BUNDLE.getString("CapacityTestTab.lblBatteryTypeSelection.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 20, 20, 0);
        add(btnBatteryTypeSelectionPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Exposed so the controller can write the detected battery line into this label.
     */
    public JLabel getLabelBatteryLine() {
        return lblBatteryLine;
    }

    /**
     * Exposed so the controller can register its action listener and switch the button's cursor
     * while a confirmation runs.
     */
    public BtnBatteryTypeSelectionPanel getBatterySelectionButton() {
        return btnBatteryTypeSelectionPanel;
    }

    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    private void initLabelColors() {
        lblBatteryLine.setForeground(Color.BLACK);
        lblFinishedDischarge.setForeground(Color.BLACK);
        pnlInfo.getLabel().setForeground(Color.BLACK);
    }

}
