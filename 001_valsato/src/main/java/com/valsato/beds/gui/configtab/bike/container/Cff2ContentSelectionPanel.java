/*
 * Swing panel laid out by hand in a two-column GridBagLayout. The first row holds a label and a
 * combo box of BAS variant items, and the second row holds a toggle button under the combo box.
 * The panel has no behaviour of its own; its getters let a controller attach listeners, fill the
 * combo box and switch visibility.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.configtab.bike.abs.BasVariantItem;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJComboBox;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * Panel showing Bas variant details of the selected parameter id of cff2 or not
 * loaded cff3.
 */
public class Cff2ContentSelectionPanel extends TestableJPanel implements ContentSelectionPanel {

    private static final long serialVersionUID = -6333512642247216184L;
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private JToggleButton btnShowDetails;
    private TestableJComboBox<BasVariantItem> cmbAbs;
    private JLabel lblAbs;

    /**
     * Creates new form
     */
    public Cff2ContentSelectionPanel() {
        // All child components are created and placed during construction.
        initComponents();
  }

    private void initComponents() {

        lblAbs = new JLabel();
        cmbAbs = new TestableJComboBox<>();
        btnShowDetails = new JToggleButton();

        setBackground(new Color(151, 169, 185));
        setName("pnlCff2Selection"); // NOI18N

        GridBagLayout layout = new GridBagLayout();
        // GridBagLayout treats these values as minimum widths for the label column and the control
        // column.
        layout.columnWidths = new int[] {290, 315}; 
        setLayout(layout);

        lblAbs.setText(BUNDLE.getString("EBikeConfigurationTab.lblBasVariant.text")); // NOI18N
        lblAbs.setName("lblAbs"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Right-aligned so the label sits against the combo box; the bottom inset leaves 5 px
        // above the button row.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(lblAbs, gridBagConstraints);

        cmbAbs.setName("cmbAbs"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo box stretches across any extra width, with a 5 px gap after the label.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        add(cmbAbs, gridBagConstraints);

        btnShowDetails.setText(BUNDLE.getString("EBikeConfigurationTab.tglbtnShowDetails.text")); // NOI18N
        // Starts disabled; the controller enables it once a matching container is loaded. Opaque
        // so its background is painted.
        btnShowDetails.setEnabled(false);
        btnShowDetails.setName("btnShowDetails"); // NOI18N
        btnShowDetails.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Sits under the combo box in column 1, leaving column 0 of this row empty.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(btnShowDetails, gridBagConstraints);
    }

    @Override
    public JToggleButton getBtnShowDetails() {
        return btnShowDetails;
    }

    @Override
    public TestableJComboBox<BasVariantItem> getCmbAbs() {
        return cmbAbs;
    }

    /**
     * Package-private; the controller in this package uses it to show or hide the label.
     */
    JLabel getLblAbs() {
        return lblAbs;
    }

}
