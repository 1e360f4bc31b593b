/*
 * Builds a fixed-size 200×32 clickable panel whose whole face is a single label with an arrow
 * icon, a localized tooltip and text supplied by the caller. The constructor lays out the label. A
 * PropagatingMouseAdapter on the label re-sends each click on the label to this panel, in the
 * panel's coordinates, so the panel's own mouse handling also sees clicks that land on the label.
 */
package com.valsato.beds.gui.panels.bct.components;

import com.valsato.beds.gui.customcomponents.ButtonPanel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class BtnBatteryTypeSelectionPanel extends ButtonPanel {
    private static final long serialVersionUID = 6949842941000060829L;
    /**
     * Marked transient so it is left out of serialization; it is only read while the constructor
     * builds the label.
     */
    private final transient Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

    private JLabel batteryTypeSelectionLabel;

    public BtnBatteryTypeSelectionPanel() {
        initComponents();
    }

    @SuppressWarnings({ "PMD.MethodArgumentCouldBeFinal", "PMD.LocalVariableCouldBeFinal", "PMD.AvoidInstantiatingObjectsInLoops" })
    private void initComponents() {

        batteryTypeSelectionLabel = new JLabel();

        // Must come after the label is created on the line above, because addMouseListener
        // registers the adapter on that label.
        addMouseListener();

        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setMaximumSize(new Dimension(200, 32));
        setMinimumSize(new Dimension(200, 32));
        setName("pnlButtonBatteryTypeSelection");
        setPreferredSize(new Dimension(200, 32));

        batteryTypeSelectionLabel.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
        batteryTypeSelectionLabel.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/panels/bct/ic_02_arrow_33.png"))); // NOI18N
        batteryTypeSelectionLabel.setToolTipText(bundle.getString("BatteryCapacityTest.btnBatteryTypeSelection.tooltip"));
        batteryTypeSelectionLabel.setAutoscrolls(true);
        batteryTypeSelectionLabel.setMaximumSize(new Dimension(200, 32));
        batteryTypeSelectionLabel.setMinimumSize(new Dimension(200, 32));
        batteryTypeSelectionLabel.setName("lblButtonBatteryTypeSelection"); // NOI18N
        batteryTypeSelectionLabel.setPreferredSize(new Dimension(200, 32));

        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally the label may grow to Short.MAX_VALUE, so it fills the panel's width.
        // Vertically its minimum and maximum are pinned to its preferred size, which keeps it 32
        // pixels high.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(batteryTypeSelectionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(batteryTypeSelectionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
    }

    public void addMouseListener() {
        batteryTypeSelectionLabel.addMouseListener(new PropagatingMouseAdapter());
    }

    public void setText(final String text) {
        batteryTypeSelectionLabel.setText(text);
    }

}
