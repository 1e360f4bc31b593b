/*
 * Builds a Swing screen with a title, a battery-type selection button next to a label showing the
 * chosen type, two image buttons that start a measurement or a discharge, three rounded info
 * panels and a filler panel, all on one GridBagLayout. The panel holds no test logic; each click
 * is forwarded to a StartMeasurementPanelController, which must be supplied through setController
 * before any button fires. Subclasses and package code drive the view through the protected
 * methods, which enable the start buttons and show or hide the info panels by their text.
 */
package com.valsato.beds.gui.panels.bct.startmeasure;

import com.valsato.beds.gui.panels.bct.components.BtnBatteryTypeSelectionPanel;
import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.StringUtils;

public class StartMeasurementPanel extends TestableJPanel {

    private static final long serialVersionUID = 4273910245695467642L;

    /**
     * Loaded once when the class is initialised. The two HTML button texts below are built from it
     * at that moment, so they stay fixed for the life of the class, while other texts are read
     * each time a panel is built.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private static final String MEASUREMENT_BTN_TOOLTIP = "StartMeasurementPanel.btnStartMeasurement.tooltip";
    /**
     * Text starting with html is rendered by Swing buttons as HTML, here as a centred paragraph.
     */
    private static final String MEASUREMENT_BTN_TEXT = "<html><p text-align: center;>" + BUNDLE.getString("StartMeasurementPanel.btnStartMeasurement.text") + "</p></html>" ;
    /**
     * Holds the bundle key of the discharge button text, not a separate tooltip key, so button
     * text and tooltip come from the same entry.
     */
    private static final String DISCHARGE_BTN_TOOLTIP = "StartMeasurementPanel.btnStartDischarge.text";
    /**
     * Newlines in the bundle text become br tags, because HTML rendering ignores plain newlines;
     * "Start\ndischarge" therefore shows on two lines.
     */
    private static final String DISCHARGE_BTN_TEXT = "<html><p text-align: center;>" +  BUNDLE.getString(DISCHARGE_BTN_TOOLTIP).replaceAll("\n","<br>") + "</p></html>";


    private BtnBatteryTypeSelectionPanel btnBatteryTypeSelectionPanel;
    private ImageButton btnStartDischargeBattery;
    private ImageButton btnStartMeasurement;
    /**
     * Transient, so it is not serialized with the panel and is null after deserialization until
     * setController is called again.
     */
    private transient StartMeasurementPanelController controller;
    private JLabel lblBatteryType;
    private JLabel lblTabTitle;
    private RoundedInfo pnlInfo;
    private RoundedInfo pnlInfoDischarge;
    private RoundedInfo pnlInfoMeasurement;
    private JPanel pnlPlaceHolder;
    private JPanel pnlWithButton;


    /**
     * No controller is set here, so the field starts null and clicks can only be handled once
     * setController has been called.
     */
    public StartMeasurementPanel() {
        init();
    }

    /**
     * Creates and places every child. It must run before initLabelColors and initVisibilityState,
     * which work on the label and info panels created here.
     */
    private void initComponents() {

        // The field has no value yet during construction, so this reads back null; the real
        // controller arrives later through setController.
        controller = getController();
        lblTabTitle = new JLabel();
        btnBatteryTypeSelectionPanel = new BtnBatteryTypeSelectionPanel();
        pnlWithButton = new JPanel();
        btnStartMeasurement = new ImageButton("com/valsato/ebike/custom/resources/btn-start-measurement.png");
        btnStartDischargeBattery = new ImageButton("com/valsato/ebike/custom/resources/btn-start-discharge-battery.png");
        pnlInfo = new RoundedInfo();
        pnlInfoMeasurement = new RoundedInfo();
        pnlInfoDischarge = new RoundedInfo();
        lblBatteryType = new JLabel();
        pnlPlaceHolder = new JPanel();

        setBackground(new Color(151, 169, 185));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMinimumSize(new Dimension(504, 207));
        setName("pnlMeasurementStart"); // NOI18N
        setPreferredSize(new Dimension(1270, 800));
        setLayout(new GridBagLayout());

        lblTabTitle.setBackground(new Color(55, 113, 167));
        lblTabTitle.setFont(lblTabTitle.getFont().deriveFont(lblTabTitle.getFont().getStyle() | Font.BOLD, 15.0f));
        lblTabTitle.setForeground(new Color(255, 255, 255));
        lblTabTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTabTitle.setText(BUNDLE.getString("CapacityTestTab.lblTabTitle.text")); // NOI18N
        lblTabTitle.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        lblTabTitle.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        lblTabTitle.setMinimumSize(new Dimension(976, 40));
        lblTabTitle.setName("lblMeasurementStartTitle"); // NOI18N
        lblTabTitle.setOpaque(true);
        lblTabTitle.setPreferredSize(new Dimension(976, 40));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // REMAINDER makes the title span every column, and horizontal fill with weightx 1.0
        // stretches it across the full panel width.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(lblTabTitle, gridBagConstraints);

        btnBatteryTypeSelectionPanel.setName("pnlMeasurementStartButtonBattTypeSelection"); // NOI18N
        btnBatteryTypeSelectionPanel.setOpaque(false);
        btnBatteryTypeSelectionPanel.setText(BUNDLE.getString("BatteryCapacityTest.btnBatteryTypeSelection.text")); // NOI18N
        btnBatteryTypeSelectionPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openBatteryTypeSelection(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 20, 28, 0);
        add(btnBatteryTypeSelectionPanel, gridBagConstraints);

        pnlWithButton.setBackground(new Color(151, 169, 185));
        // The untitled titled border draws the frame line, and the inner empty border adds 20 px
        // above and below and 10 px at the sides between that frame and the buttons.
        pnlWithButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(255, 255, 255)), BorderFactory.createEmptyBorder(20, 10, 20, 10)));
        pnlWithButton.setName("pnlMeasurementStartButtonPanel"); // NOI18N
        pnlWithButton.setPreferredSize(new Dimension(966, 250));
        pnlWithButton.setLayout(new GridBagLayout());

        // Starts disabled; enableMeasurementButton is the only method shown that enables it.
        btnStartMeasurement.setEnabled(false);
        // Bold and two points larger than the inherited font, so a 12 pt font becomes 14 pt.
        btnStartMeasurement.setFont(btnStartMeasurement.getFont().deriveFont(btnStartMeasurement.getFont().getStyle() | Font.BOLD, btnStartMeasurement.getFont().getSize() + 2));
        btnStartMeasurement.setHorizontalTextPosition(SwingConstants.CENTER);
        // With the text placed below the icon, a gap of -40 pulls the text 40 px up over the lower
        // part of the image.
        btnStartMeasurement.setIconTextGap(-40);
        btnStartMeasurement.setMaximumSize(new Dimension(300, 200));
        btnStartMeasurement.setMinimumSize(new Dimension(300, 200));
        btnStartMeasurement.setName("btnStartMeasurement");
        btnStartMeasurement.setPreferredSize(new Dimension(320, 200));
        btnStartMeasurement.setText(MEASUREMENT_BTN_TEXT); // NOI18N
        btnStartMeasurement.setToolTipText(BUNDLE.getString(MEASUREMENT_BTN_TOOLTIP)); // NOI18N
        btnStartMeasurement.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnStartMeasurement.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnStartMeasurementActionPerformed(evt);
            }
        });
        // Both buttons get default relative constraints inside pnlWithButton, so they sit side by
        // side in one row, in the order they are added.
        pnlWithButton.add(btnStartMeasurement, new GridBagConstraints());

        btnStartDischargeBattery.setEnabled(false);
        btnStartDischargeBattery.setFont(btnStartDischargeBattery.getFont().deriveFont(btnStartDischargeBattery.getFont().getStyle() | Font.BOLD, btnStartDischargeBattery.getFont().getSize() + 2));
        btnStartDischargeBattery.setHorizontalTextPosition(SwingConstants.CENTER);
        btnStartDischargeBattery.setIconTextGap(-40);
        btnStartDischargeBattery.setMaximumSize(new Dimension(300, 200));
        btnStartDischargeBattery.setMinimumSize(new Dimension(300, 200));
        btnStartDischargeBattery.setName("btnStartDischargeBattery");
        btnStartDischargeBattery.setPreferredSize(new Dimension(320, 200));
        btnStartDischargeBattery.setText(DISCHARGE_BTN_TEXT); // NOI18N
        // Same bundle entry as the button text, with runs of spaces collapsed: "Start   discharge"
        // becomes "Start discharge". Newlines are left as they are.
        String dischargeButtonToolTip = BUNDLE.getString(DISCHARGE_BTN_TOOLTIP).replaceAll(" +", " ");
        btnStartDischargeBattery.setToolTipText(dischargeButtonToolTip); // NOI18N
        btnStartDischargeBattery.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnStartDischargeBattery.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnStartDischargeBatteryActionPerformed(evt);
            }
        });
        pnlWithButton.add(btnStartDischargeBattery, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        add(pnlWithButton, gridBagConstraints);

        pnlInfo.setName("pnlInfo");
        pnlInfo.setText(BUNDLE.getString("StartMeasurementPanel.lbInfo.text")); // NOI18N
        // Default relative constraints: the button panel ended its row with REMAINDER, so this
        // panel goes into the next row, above the panels placed at rows 4 and 5.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(20, 20, 0, 20);
        add(pnlInfo, gridBagConstraints);

       // All three info panels start with the same bundle text; the info-text setters below
       // replace it.
       pnlInfoMeasurement.setName("pnlInfoMeasurement");
       pnlInfoMeasurement.setText(BUNDLE.getString("StartMeasurementPanel.lbInfo.text")); // NOI18N
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 0;
       gridBagConstraints.gridy = 4;
       gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
       gridBagConstraints.anchor = GridBagConstraints.NORTH;
       gridBagConstraints.insets = new Insets(5, 20, 0, 20);
       add(pnlInfoMeasurement, gridBagConstraints);


        pnlInfoDischarge.setName("pnlInfoDischarge");
        pnlInfoDischarge.setText(BUNDLE.getString("StartMeasurementPanel.lbInfo.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 20, 0, 20);
        add(pnlInfoDischarge, gridBagConstraints);


        lblBatteryType.setFont(lblBatteryType.getFont().deriveFont(lblBatteryType.getFont().getStyle() | Font.BOLD, 12.0f));
        lblBatteryType.setHorizontalAlignment(SwingConstants.CENTER);
        lblBatteryType.setName("lblBatteryType");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Shares row 1 with the selection button. That button is anchored west in column 0, while
        // this label spans the remaining columns and is centred.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        add(lblBatteryType, gridBagConstraints);

        pnlPlaceHolder.setBackground(new Color(151, 169, 185));
        pnlPlaceHolder.setName("pnlPlaceHolder"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The only component with a non-zero weighty, so it takes all spare vertical space and
        // keeps the rows above packed at the top.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 20, 0, 20);
        add(pnlPlaceHolder, gridBagConstraints);
    }

    /**
     * All three handlers dereference the controller field on each click, so a click before
     * setController throws a NullPointerException.
     */
    private void btnStartMeasurementActionPerformed(ActionEvent evt) {
        controller.startMeasurmentButtonPressed();
    }

    private void openBatteryTypeSelection(ActionEvent evt) {
        controller.onBatteryTypeSelectionClicked();
    }

    private void btnStartDischargeBatteryActionPerformed(ActionEvent evt) {
        controller.startDischargeButtonPressed();
    }

    /**
     * The handlers read this field on every click, so a replaced controller takes effect from the
     * next click on.
     */
    public void setController(StartMeasurementPanelController controller) {
        this.controller = controller;
    }

    public StartMeasurementPanelController getController() {
        return controller;
    }

    /**
     * The text appears in the centred label in row 1; null or empty text leaves that row blank.
     */
    public void setBatteryType(String text) {
        lblBatteryType.setText(text);
    }

    /**
     * Order matters: colours and visibility are applied to components that initComponents has just
     * created.
     */
    private void init() {
        initComponents();
        initLabelColors();
        initVisibilityState();
    }


    /**
     * Both start buttons are disabled at construction, and these two methods are the only ones
     * shown that change that.
     */
    protected void enableDischargeButton(boolean isEnabled) {
        btnStartDischargeBattery.setEnabled(isEnabled);
    }

    protected void enableMeasurementButton(boolean isEnabled) {
        btnStartMeasurement.setEnabled(isEnabled);
    }

    /**
     * Null or empty text hides the general info panel instead of showing an empty box.
     */
    protected void setInfoText(String text) {
        setRoundedInfoText(pnlInfo, text);
    }
    /**
     * The string is passed to RoundedInfo unchanged; its meaning is decided there.
     */
    public void setInfoIcon(String icon){

        pnlInfo.setIcon(icon);
    }
    public void setMeasurementInfoIcon(String icon){
        pnlInfoMeasurement.setIcon(icon);
    }
    public void setDischargingInfoIcon(String icon){
        pnlInfoDischarge.setIcon(icon);

    }
    protected void setMeasurementInfoText(String text) {
        setRoundedInfoText(pnlInfoMeasurement, text);
    }

    protected void setDischargingInfoText(String text) {
        setRoundedInfoText(pnlInfoDischarge, text);
    }

    /**
     * Hides the panel first, so null or empty input leaves it hidden. The old text is not cleared,
     * only made invisible. With text, the panel is updated and shown again: "" hides it, while
     * "Battery ready" sets that text and shows the panel.
     */
    private void setRoundedInfoText(RoundedInfo infoPanel, String text){
        infoPanel.setVisible(false);
        if(StringUtils.isNotEmpty(text)){
            infoPanel.setText(text);
            infoPanel.setVisible(true);
        }
    }

    /**
     * Needs the battery-type label and each info panel's inner label, which initComponents
     * creates.
     */
    private void initLabelColors() {
        lblBatteryType.setForeground(Color.BLACK);
        pnlInfo.getLabel().setForeground(Color.BLACK);
        pnlInfoMeasurement.getLabel().setForeground(Color.BLACK);
        pnlInfoDischarge.getLabel().setForeground(Color.BLACK);

    }

    /**
     * Only the measurement and discharge panels start hidden; the general info panel stays visible
     * with its initial bundle text.
     */
    private void initVisibilityState() {
        pnlInfoDischarge.setVisible(false);
        pnlInfoMeasurement.setVisible(false);
    }

    /**
     * Package-private accessor that returns the selection button component held in the field.
     */
    BtnBatteryTypeSelectionPanel getBatterySelectionButton() {
        return btnBatteryTypeSelectionPanel;
    }

}
