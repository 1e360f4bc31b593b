/*
 * Shows a form for the purchase date and commercial use, plus two rounded info boxes, and passes
 * user input on to a WarrantyPanelController. The generated layout puts a plain text field in row
 * 0, column 1. initCustomComponents then swaps it for a DatePicker in the same cell and wires date
 * changes, checkbox clicks and clicks on the second info box to the controller. setController must
 * be called before the user can act, since every listener uses the controller field without a
 * check. paintBorder and the two update methods are public, so callers can change the validity
 * marking and the info texts later.
 */
package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.component.datepicker.DatePickerFactory;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * The warranty panel allows the user to input the purchase date and to select
 * whether the Bike is used commercially to enable subsequent warranty claims.
 *
 */
public class WarrantyPanel extends TestableJPanel {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private DatePicker datePicker;
    private GridBagConstraints customGridBagConstraints;
    /**
     * Null until setController is called.
     */
    private transient WarrantyPanelController controller;
    /**
     * Captured from the picker's own text field, so paintBorder(true) restores the field's
     * original look.
     */
    private transient Border validBorder;
    /**
     * Wraps the original border in a 2px FRAME_INVALID line rather than replacing it, so the field
     * keeps its inner spacing when marked invalid.
     */
    private transient Border invalidBorder;
    /**
     * Resource key shared by the picker's tooltip and the generated text field's tooltip.
     */
    private final static String TOOL_TIP_TEXT = "MeasurementFinishedPanel.Warranty.txtPurchaseDate.tooltip";

    /**
     * Creates new form WarrantyPanel
     */
    public WarrantyPanel() {
        // The order matters: initCustomComponents removes txtPurchaseDate and writes to
        // roundedInfo2, both created here, and initLabelColors needs all labels to exist.
        initComponents();
        initCustomComponents();
        initLabelColors();
    }

    private void initCustomComponents() {
        // Frees the cell at gridx 1, gridy 0 so the date picker below can take the text field's
        // place.
        remove(txtPurchaseDate);
        datePicker = DatePickerFactory.createDatePicker("Kaufdatum", BUNDLE.getString(TOOL_TIP_TEXT), true);
        customGridBagConstraints = new GridBagConstraints();
        customGridBagConstraints.gridx = 1;
        customGridBagConstraints.gridy = 0;
        customGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        customGridBagConstraints.insets = new Insets(5, 5, 5, 0);
        add(datePicker, customGridBagConstraints);

        // Must be read before the first paintBorder call; read later, it would capture the invalid
        // border instead.
        validBorder = datePicker.getComponentDateTextField().getBorder();
        datePicker.getComponentDateTextField().setToolTipText(BUNDLE.getString(TOOL_TIP_TEXT));
        invalidBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2),
                validBorder);

        // Starting state: no date is chosen, so the box shows the missing-date message and the
        // empty field is marked invalid.
        updateWarrantyInfoPanelContent(
                "/com/valsato/beds/gui/panels/bct/measurefinished/warranty/infoBlueIcon_transparent.png",
                BUNDLE.getString("MeasurementFinishedPanel.Warranty.Info.PurchaseDateMissing"));
        paintBorder(false);

        // The second box shows "n/a" until updateVolunteerWarrantyPanelContent is called again.
        updateVolunteerWarrantyPanelContent(
                "/com/valsato/beds/gui/panels/bct/measurefinished/warranty/infoBlueIcon_transparent.png",
                "n/a");
        roundedInfo2.getFont().deriveFont(Font.PLAIN);

        // The listener sits on the inner label, so only clicks and hovers over the label text or
        // icon react.
        roundedInfo2.getLabel().addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
                controller.displayVolunteerWarrantyWindow();
                // Revalidates the clicked label so any size change after the window action is laid
                // out again.
                e.getComponent().revalidate();
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // The cursor is set on the whole box while the pointer is over its label, and
                // reset on exit.
                roundedInfo2.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                roundedInfo2.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // Each date change is passed on to the controller, which can then call paintBorder and the
        // update methods.
        datePicker.addDateChangeListener(event -> {
            controller.onDateChanged(datePicker.getDate());
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    lblManufacturerDate = new JLabel();
    lblCommercialUse = new JLabel();
    cbCommercialUse = new JCheckBox();
    roundedInfo1 = new RoundedInfo();
    roundedInfo2 = new RoundedInfo();
    txtPurchaseDate = new JTextField();

    // The checkbox below uses the same background colour, so it blends into the panel.
    setBackground(new Color(151, 169, 185));
    setAlignmentX(0.0F);
    setAlignmentY(0.0F);
    // Minimum, preferred and maximum height are all 180, so the panel can only grow sideways.
    setMaximumSize(new Dimension(2147483647, 180));
    setMinimumSize(new Dimension(300, 180));
    setPreferredSize(new Dimension(500, 180));
    setLayout(new GridBagLayout());

    lblManufacturerDate.setBackground(new Color(187, 187, 187));
    /* Fill in strings for internationalization. */
    lblManufacturerDate.setText(BUNDLE.getString("PurchaseDate.Colon"));
    lblManufacturerDate.setAutoscrolls(true);
    lblManufacturerDate.setName("lblPurchaseDate"); // NOI18N
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 0);
    add(lblManufacturerDate, gridBagConstraints);
    lblManufacturerDate.getAccessibleContext().setAccessibleName("");

    lblCommercialUse.setBackground(new Color(187, 187, 187));
    lblCommercialUse.setText(BUNDLE.getString("MeasurementFinishedPanel.Warranty.CommercialUse"));
    lblCommercialUse.setName("lblCommercialUse"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 0);
    add(lblCommercialUse, gridBagConstraints);

    cbCommercialUse.setBackground(new Color(151, 169, 185));
    cbCommercialUse.setForeground(new Color(255, 255, 255));
    cbCommercialUse.setName("chbCommercialUse"); // NOI18N
    cbCommercialUse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cbCommercialUseActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 0);
    add(cbCommercialUse, gridBagConstraints);

    roundedInfo1.setMinimumSize(new Dimension(300, 40));
    roundedInfo1.setName("roundedInfo1"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(roundedInfo1, gridBagConstraints);

    roundedInfo2.setMinimumSize(new Dimension(300, 40));
    roundedInfo2.setName("roundedInfo2"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    // Only this box has a vertical weight, so it takes any extra height; with the north anchor,
    // the rows above stay at the top.
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(roundedInfo2, gridBagConstraints);

    // Placeholder only; the field is removed again in initCustomComponents.
    txtPurchaseDate.setText("jTextField1");
    txtPurchaseDate.setToolTipText(BUNDLE.getString("MeasurementFinishedPanel.Warranty.txtPurchaseDate.tooltip"));
    txtPurchaseDate.setName("txtPurchaseDate"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 0);
    add(txtPurchaseDate, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

    private void cbCommercialUseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbCommercialUseActionPerformed
        // Reads the checkbox after the click, so the controller gets the new state.
        controller.onCommercialUsageChanged(cbCommercialUse.isSelected());
    }//GEN-LAST:event_cbCommercialUseActionPerformed

    public void setController(WarrantyPanelController controller) {
        this.controller = controller;
    }

    /**
     * icon is a classpath resource path, in the form used in initCustomComponents.
     */
    public void updateWarrantyInfoPanelContent(String icon, String text) {
        roundedInfo1.setIcon(icon);
        roundedInfo1.setText(text);
    }

    public void updateVolunteerWarrantyPanelContent(String icon, String text) {
        roundedInfo2.setIcon(icon);
        roundedInfo2.setText(text);
    }

    /**
     * Border and text colour switch together, so a field is never half marked.
     */
    public void paintBorder(boolean valid) {
        datePicker.getComponentDateTextField().setBorder(valid ? validBorder : invalidBorder);
        datePicker.getComponentDateTextField().setForeground(valid ? GuiColors.TEXT_VALID : GuiColors.TEXT_INVALID);
    }

    /**
     * Exposes the picker that replaced txtPurchaseDate, for callers that need to read or set the
     * date directly.
     */
    public DatePicker getDatePicker() {
        return this.datePicker;
    }

    public JCheckBox getCheckBoxCommercialUse() {
        return this.cbCommercialUse;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox cbCommercialUse;
    /**
     * Still created and configured by initComponents, but no longer on the panel after
     * initCustomComponents.
     */
    private JTextField txtPurchaseDate;
    private JLabel lblCommercialUse;
    private JLabel lblManufacturerDate;
    private RoundedInfo roundedInfo1;
    private RoundedInfo roundedInfo2;
    // End of variables declaration//GEN-END:variables

    private void initLabelColors() {
        // Runs after initComponents and initCustomComponents, so the black text is set once every
        // label exists.
        lblManufacturerDate.setForeground(Color.BLACK);
        lblCommercialUse.setForeground(Color.BLACK);
        roundedInfo1.getLabel().setForeground(Color.BLACK);
        roundedInfo1.getLabel().setFont(Font.getFont("Dialog"));
        roundedInfo2.getLabel().setForeground(Color.BLACK);
        roundedInfo2.getLabel().setFont(Font.getFont("Dialog"));
    }
}
