/*
 * Builds the panel where the user picks one of two battery types, CLASSIC or VICTOR, and passes
 * the choice to a ChooseBatteryTypeController. Clicking either button disables both, shows a wait
 * cursor on the parent container and runs the controller call on a SwingWorker background thread.
 * When the worker finishes, done restores the default cursor. The buttons are re-enabled only from
 * outside the panel: through onBctOperationStateChanged when the BCT reports IDLE, or through
 * onBctError. The controller is supplied with setController after construction.
 */
package com.valsato.beds.gui.panels.bct.choosebatterytype;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class ChooseBatteryTypePanel extends TestableJPanel {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private ImageButton btnChooseBatteryActive;
    private ImageButton btnChooseBatteryClassic;
    /**
     * transient keeps the controller out of the panel's Java serialization. It must be set through
     * setController before a button is clicked, because selectBattery calls it directly.
     */
    private transient ChooseBatteryTypeController chooseBatteryTypeController;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JLabel lblTabTitle;
    private RoundedInfo pnlInfo1;
    private RoundedInfo pnlInfo2;

    public ChooseBatteryTypePanel() {
        init();
    }

    private void initComponents() {
        chooseBatteryTypeController = getController();
        lblTabTitle = new JLabel();
        jPanel1 = new JPanel();
        btnChooseBatteryClassic = new ImageButton("com/valsato/ebike/custom/resources/btn-battery-type-classic.png");
        btnChooseBatteryActive = new ImageButton("com/valsato/ebike/custom/resources/btn-battery-type-victor.png");
        jLabel1 = new JLabel();
        pnlInfo1 = new RoundedInfo();
        pnlInfo2 = new RoundedInfo();

        setBackground(new Color(151, 169, 185));
        setMinimumSize(new Dimension(600, 400));
        setName("pnlChooseBatteryTypePanel");
        setLayout(new GridBagLayout());

        lblTabTitle.setBackground(new Color(55, 113, 167));
        lblTabTitle.setFont(lblTabTitle.getFont().deriveFont(lblTabTitle.getFont().getStyle() | Font.BOLD, 15));
        lblTabTitle.setForeground(new Color(255, 255, 255));
        lblTabTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTabTitle.setText(BUNDLE.getString("CapacityTestTab.lblTabTitle.text"));
        lblTabTitle.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        lblTabTitle.setName("lblMeasurementInProgressTitle");
        lblTabTitle.setOpaque(true);
        // Row 0 of the outer grid: the title spans every column, stretches horizontally and takes
        // all spare width (weightx 1.0).
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        add(lblTabTitle, gridBagConstraints);

        jPanel1.setBackground(new Color(151, 169, 185));
        jPanel1.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.brdHead.text"))); // NOI18N
        jPanel1.setMinimumSize(new Dimension(500, 330));
        jPanel1.setName("pnlChooseBatteryTypes");
        jPanel1.setLayout(new GridBagLayout());

        // The classic button sits in cell (0,0) of the inner panel. Its action command is the
        // btnBaPa1 text, as is the other button's, but the listeners below ignore the command and
        // each passes its own battery type.
        btnChooseBatteryClassic.setActionCommand(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaPa1.text"));
        btnChooseBatteryClassic.setAlignmentX(0.5F);
        btnChooseBatteryClassic.setFont(btnChooseBatteryClassic.getFont().deriveFont(btnChooseBatteryClassic.getFont().getStyle() | Font.BOLD, btnChooseBatteryClassic.getFont().getSize() + 2));
        btnChooseBatteryClassic.setHorizontalTextPosition(SwingConstants.CENTER);
        // A gap of -40 pulls the label, which is placed below the icon, 40 pixels up into the
        // image area.
        btnChooseBatteryClassic.setIconTextGap(-40);
        // Setting equal minimum, maximum and preferred sizes fixes the button at 300 by 240 under
        // GridBagLayout.
        btnChooseBatteryClassic.setMaximumSize(new Dimension(300, 240));
        btnChooseBatteryClassic.setMinimumSize(new Dimension(300, 240));
        btnChooseBatteryClassic.setName("btnChooseBatteryClassic");
        btnChooseBatteryClassic.setPreferredSize(new Dimension(300, 240));
        btnChooseBatteryClassic.setText(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaPa1.text"));
        btnChooseBatteryClassic.setToolTipText(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaPa1.tooltip"));
        btnChooseBatteryClassic.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Runs on the Swing event thread; selectBattery moves the slow controller call off that
        // thread.
        btnChooseBatteryClassic.addActionListener(evt -> selectBattery(BctBatteryType.CLASSIC));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(20, 40, 20, 20);
        jPanel1.add(btnChooseBatteryClassic, gridBagConstraints);


        btnChooseBatteryActive.setActionCommand(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaPa1.text"));
        btnChooseBatteryActive.setFont(btnChooseBatteryActive.getFont().deriveFont(btnChooseBatteryActive.getFont().getStyle() | Font.BOLD, btnChooseBatteryActive.getFont().getSize() + 2));
        btnChooseBatteryActive.setHorizontalTextPosition(SwingConstants.CENTER);
        btnChooseBatteryActive.setIconTextGap(-40);
        btnChooseBatteryActive.setMaximumSize(new Dimension(300, 240));
        btnChooseBatteryActive.setMinimumSize(new Dimension(300, 240));
        btnChooseBatteryActive.setName("btnChooseBatteryActive");
        btnChooseBatteryActive.setPreferredSize(new Dimension(300, 240));
        btnChooseBatteryActive.setText(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaba2.text"));
        btnChooseBatteryActive.setToolTipText(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaba2.tooltip"));
        btnChooseBatteryActive.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The second button, in cell (1,0), selects BctBatteryType.VICTOR.
        btnChooseBatteryActive.addActionListener(evt -> selectBattery(BctBatteryType.VICTOR));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(20, 40, 20, 20);
        jPanel1.add(btnChooseBatteryActive, gridBagConstraints);


        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.lblOrderInfo.text"));
        jLabel1.setName("lblChooseBatteryOrderInfo");
        // Row 1 of the inner panel: the order-info label spans both button columns beneath the
        // buttons.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(12, 20, 12, 20);
        jPanel1.add(jLabel1, gridBagConstraints);

        // Row 1 of the outer grid, below the title; the inner panel fills the full width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(20, 20, 0, 20);
        add(jPanel1, gridBagConstraints);

        pnlInfo1.setFont(pnlInfo1.getFont().deriveFont(pnlInfo1.getFont().getStyle() | Font.BOLD));
        pnlInfo1.setName("pnlInfo1");
        pnlInfo1.setText(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.lblInfo1.text"));
        // Keeps gridx and gridy at their RELATIVE defaults, unlike pnlInfo2, which is pinned to
        // row 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(20, 20, 4, 20);
        add(pnlInfo1, gridBagConstraints);

        pnlInfo2.setFont(pnlInfo2.getFont().deriveFont(pnlInfo2.getFont().getStyle() | Font.BOLD, 12));
        pnlInfo2.setName("pnlInfo2");
        pnlInfo2.setText(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.lblInfo2.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // weighty 0.1 is the only vertical weight in the outer grid, so all spare height goes to
        // this last row and the rows above stay packed at the top.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 20, 20, 20);
        add(pnlInfo2, gridBagConstraints);
    }

    /**
     * Switches both selection buttons together. It is called on a click, on a BCT state change and
     * on a BCT error.
     */
    private void setButtonsEnabled(final boolean enabled) {
        btnChooseBatteryActive.setEnabled(enabled);
        btnChooseBatteryClassic.setEnabled(enabled);
    }

    private void selectBattery(final BctBatteryType batteryType) {
        // The parent is captured on the event thread before the worker starts, so done resets the
        // cursor on the same container. The panel must already be inside a container, or the
        // parent is null.
        final Container parent = getParent();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                chooseBatteryTypeController.selectBattery(batteryType);
                return null;
            }

            @Override
            protected void done() {
                parent.setCursor(Cursor.getDefaultCursor());
            }
        };
        // The buttons are disabled and the wait cursor is set before execute, so a second click
        // cannot start another selection while this one runs.
        setButtonsEnabled(false);
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        worker.execute();
    }

    public void setController(final ChooseBatteryTypeController chooseBatteryTypeController) {
        this.chooseBatteryTypeController = chooseBatteryTypeController;
    }

    public ChooseBatteryTypeController getController() {
        return chooseBatteryTypeController;
    }

    /**
     * Initialize panel.
     */
    private void init() {
        // initLabelColors uses the RoundedInfo panels that initComponents creates, so it must run
        // second.
        initComponents();
        initLabelColors();
    }

    private void initLabelColors() {
        pnlInfo1.getLabel().setForeground(Color.BLACK);
        pnlInfo2.getLabel().setForeground(Color.BLACK);
    }

    public void onBctOperationStateChanged(final BctOperationStateChangeEvent event) {
        // Any state other than BctState.IDLE disables both buttons, so a type can be chosen only
        // while the BCT is idle.
        setButtonsEnabled(event.getOperatingState() == BctState.IDLE );
    }

    public void onBctError(final BctErrorEvent event) {
        // Re-enables both buttons after a rejected selection so the user can choose again. The
        // event's text and title keys are not used here.
        setButtonsEnabled(true);
    }
}
