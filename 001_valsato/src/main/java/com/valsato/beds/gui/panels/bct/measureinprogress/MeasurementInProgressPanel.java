/*
 * Builds the screen shown while a battery measurement runs. From top to bottom it holds a bold
 * title bar, a battery-type line, a framed area with the stop-measurement button centred in it,
 * and two rounded info boxes. The constructor lays out the components first and then sets their
 * text colours. Public setters pass text to the labels, the info boxes or the embedded
 * StopMeasurementButtonPanel. The controller is only stored here and handed back to callers.
 */
package com.valsato.beds.gui.panels.bct.measureinprogress;

import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.beds.gui.panels.bct.measureinprogress.controller.MeasurementInProgressController;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Panel containing data about the battery status in real time.
 * 
 */
public class MeasurementInProgressPanel extends TestableJPanel {
    private static final long serialVersionUID = 6682243931654238944L;

    /**
     * Marked transient so the bundle stays out of the panel's serialized form; each instance gets
     * its own default bundle.
     */
    private final transient Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

    private MeasurementInProgressController controller;

    private JLabel lblBatteryType;
    private JLabel lblTabTitle;
    private RoundedInfo pnlInfo;
    private RoundedInfo pnlInfo2;

    private JPanel pnlWithButton;

    /**
     * Created by the field initializer, which runs before the constructor body, so the button
     * panel already exists when initComponents configures and adds it.
     */
    private StopMeasurementButtonPanel stopMeasurementButtonPanel = new StopMeasurementButtonPanel();

    /**
     * Creates new form MeasurementInProgressPanel
     */
    public MeasurementInProgressPanel() {
        initComponents();
        // Must run after initComponents, because it dereferences the labels and info boxes created
        // there and overrides their foreground colour.
        initLabelColors();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        lblTabTitle = new JLabel();
        lblBatteryType = new JLabel();
        pnlWithButton = new JPanel();
        stopMeasurementButtonPanel = stopMeasurementButtonPanel;
        pnlInfo = new RoundedInfo();
        pnlInfo2 = new RoundedInfo();

        setBackground(new Color(151, 169, 185));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setName("pnlMeasurementInProgress"); // NOI18N
        setLayout(new GridBagLayout());

        lblTabTitle.setBackground(new Color(55, 113, 167));
        // Keeps the label's current style, adds bold, and sets the size to 15 points (the int is
        // widened to the float size argument).
        lblTabTitle.setFont(lblTabTitle.getFont().deriveFont(lblTabTitle.getFont().getStyle() | Font.BOLD, 15));
        lblTabTitle.setForeground(new Color(255, 255, 255));
        lblTabTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTabTitle.setText(bundle.getString("CapacityTestTab.lblTabTitle.text")); // NOI18N
        lblTabTitle.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        lblTabTitle.setName("lblTabTitle"); // NOI18N
        // JLabel is not opaque by default, so without this the blue background set above would not
        // be painted.
        lblTabTitle.setOpaque(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // This is the only horizontal weight, so extra width goes to the grid's column. Components
        // with HORIZONTAL fill, such as this title, then stretch across the full panel.
        gridBagConstraints.weightx = 1.0;
        add(lblTabTitle, gridBagConstraints);

        lblBatteryType.setFont(lblBatteryType.getFont().deriveFont(lblBatteryType.getFont().getStyle() | Font.BOLD, 12));
        lblBatteryType.setHorizontalAlignment(SwingConstants.CENTER);
        lblBatteryType.setName("lblBatteryType"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(20, 0, 20, 0);
        add(lblBatteryType, gridBagConstraints);

        pnlWithButton.setBackground(new Color(151, 169, 185));
        // The titled border has an empty title, so it draws only its frame. The inner empty border
        // pads the content by 20 px at the top and bottom and 10 px at the sides.
        pnlWithButton.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(255, 255, 255)),
                BorderFactory.createEmptyBorder(20, 10, 20, 10)));
        pnlWithButton.setName("pnlMeasurementInProgressButtonPanel"); // NOI18N
        // The 250 px height leaves room for the fixed 200 px button plus the 20 px top and bottom
        // padding from the border above.
        pnlWithButton.setPreferredSize(new Dimension(966, 250));

        GridBagLayout pnlWithButtonLayout = new GridBagLayout();
        // Zero minimum sizes for the single column and row, so the layout does not force any extra
        // size on the cell.
        pnlWithButtonLayout.columnWidths = new int[] { 0 };
        pnlWithButtonLayout.rowHeights = new int[] { 0 };
        pnlWithButton.setLayout(pnlWithButtonLayout);

        stopMeasurementButtonPanel.setName("pnlMeasurementInProgressMeasurementStopButton");
        stopMeasurementButtonPanel.setOpaque(false);
        // Default constraints use anchor CENTER and fill NONE, so the button keeps its own size
        // and sits in the middle of the framed area.
        pnlWithButton.add(stopMeasurementButtonPanel, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        add(pnlWithButton, gridBagConstraints);

        pnlInfo.setName("pnlInfo"); // NOI18N
        // No gridx or gridy is set, so the position is relative. Because the previous component
        // used gridwidth REMAINDER and ended its row, this box starts row 3 and pnlInfo2 then
        // lands on row 4.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(20, 20, 0, 20);
        add(pnlInfo, gridBagConstraints);

        pnlInfo2.setName("pnlInfo2"); // NOI18N
        pnlInfo2.setText(bundle.getString("BCT.doNotDisconnectDuringMeassurement")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // This is the only vertical weight in the panel, so all extra height goes to this last
        // row, whatever the 0.1 value is. With anchor NORTH, the rows above stay packed at the
        // top.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 20, 0, 20);
        add(pnlInfo2, gridBagConstraints);
    }

    /**
     * Sets a new controller for this panel
     * 
     * @param controller
     *            new
     */
    public void setController(MeasurementInProgressController controller) {
        // Only stored; nothing in this panel calls the controller.
        this.controller = controller;
    }

    /**
     * Returns the current controller for this Panel
     * 
     * @return The current controller
     */
    public MeasurementInProgressController getController() {
        return controller;
    }

    /**
     * Sets the main title for the panel
     * 
     * @param string
     *            Watermark title
     */
    public void setMainTitle(String string) {
        lblTabTitle.setText(string);
    }

    /**
     * sets battery type in the watermark
     * 
     * @param string
     *            Battery type
     */
    public void setBatteryType(String string) {
        lblBatteryType.setText(string);
    }

    /**
     * Sets text of the info panel
     * 
     * @param infoText
     *            info panel text
     */
    public void setInfoText(String infoText) {
        pnlInfo.setText(infoText);

    }

    /**
     * Sets text of the second info panel
     * 
     * @param infoText
     *            info panel text
     */
    public void setInfoText2(String infoText) {
        pnlInfo2.setText(infoText);

    }

    /**
     * Sets icon of the info panel
     * 
     * @param icon
     *            properties
     */
    public void setInfoIcon(final String icon) {
        pnlInfo.setIcon(icon);
    }

    /**
     * Sets the label text of the stop measurement button
     * 
     * @param string
     *            Stop measurement label text
     */
    public void setLabel(String string) {
        stopMeasurementButtonPanel.setLabel(string);
    }

    /**
     * Sets the remaining time label
     * 
     * @param string
     *            Remaining time label text
     */
    public void setRemainingTime(String string) {
        stopMeasurementButtonPanel.setRemainingTime(string);
    }

    /**
     * Gives callers direct access to the button panel for calls this class does not forward, such
     * as setPercentage.
     */
    public StopMeasurementButtonPanel getStopMeasurementButtonPanel() {
        return stopMeasurementButtonPanel;
    }
    
    /**
     * set label text colors to black.
     */
    private void initLabelColors() {
        lblBatteryType.setForeground(Color.BLACK);
        // Colours the label that each RoundedInfo returns from getLabel, not the box itself.
        pnlInfo.getLabel().setForeground(Color.BLACK);
        pnlInfo2.getLabel().setForeground(Color.BLACK);
    }

}
