/*
 * Builds one row of the map tab: a label, a read-only text field for the map source and a button
 * that deletes local maps. GridBagLayout places them in columns 1, 3 and 5, with 10-pixel spacer
 * columns and rows around them. A button press is handed straight to MapDeleteController, and the
 * package-private getters let other classes in this package fill the field and enable or disable
 * the button. The button only reaches a controller when the panel is built with the constructor
 * that takes one, since the no-argument constructor leaves it null.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MapSourcePanel extends JPanel {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Transient, so it is not serialized with the panel and is null after deserialization.
     */
    private transient MapDeleteController mapDeleteController;
    
    private JButton btnDeleteLocalMaps;
    private JLabel lblMapSource;
    private JTextField txtMapSource;

    public MapSourcePanel() {
        initComponents();
    }

    public MapSourcePanel(MapDeleteController mapDeleteController) {
        this.mapDeleteController = mapDeleteController;
        initComponents();
    }

    private void initComponents() {

        lblMapSource = new JLabel();
        txtMapSource = new JTextField();
        btnDeleteLocalMaps = new JButton();

        // Minimum and preferred size match, so the layout keeps this panel at 600 by 45 pixels
        // unless the container stretches it.
        this.setMinimumSize(new Dimension(600, 45));
        this.setName("pnlMapSource");
        this.setPreferredSize(new Dimension(600, 45));
        GridBagLayout layout = new GridBagLayout();
        // Columns 0, 2, 4 and 6 are fixed 10-pixel gaps, and columns 1, 3 and 5 are sized by their
        // component; weight 1.0 on column 3 hands all extra width to the text field's column.
        layout.columnWidths = new int[]{10, 0, 10, 0, 10, 0, 10};
        // Rows 0 and 2 are 10-pixel margins above and below the single content row.
        layout.rowHeights = new int[]{10, 0, 10};
        layout.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
        this.setLayout(layout);

        lblMapSource.setHorizontalAlignment(SwingConstants.LEFT);
        lblMapSource.setText(BUNDLE.getString("EBikeMapTab.lbl_MapSource.text")); // NOI18N
        lblMapSource.setMaximumSize(new Dimension(100, 14));
        lblMapSource.setMinimumSize(new Dimension(30, 14));
        lblMapSource.setName("lblMapSource"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.add(lblMapSource, gridBagConstraints);

        txtMapSource.setEditable(false);
        txtMapSource.setMaximumSize(new Dimension(300, 20));
        txtMapSource.setMinimumSize(new Dimension(300, 20));
        txtMapSource.setName("txtMapSource");
        txtMapSource.setPreferredSize(new Dimension(300, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        // The field has no fill, so it stays 300 pixels wide and sits at the left of its widened
        // column.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.add(txtMapSource, gridBagConstraints);

        btnDeleteLocalMaps.setText(BUNDLE.getString("EBikeMapTab.btnDeleteLocalMaps.text")); // NOI18N
        btnDeleteLocalMaps.setMaximumSize(new Dimension(250, 23));
        btnDeleteLocalMaps.setMinimumSize(new Dimension(100, 23));
        btnDeleteLocalMaps.setName("btnDeleteLocalMaps");
        btnDeleteLocalMaps.setPreferredSize(new Dimension(180, 23));
        btnDeleteLocalMaps.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDeleteLocalMapsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        // No anchor is set, so the button is centred in column 5.
        this.add(btnDeleteLocalMaps, gridBagConstraints);
    }

    /**
     * Only forwards the press; deleting and any confirmation happen in the controller.
     */
    private void btnDeleteLocalMapsActionPerformed(ActionEvent evt) {
        mapDeleteController.onDeleteLocalMapsButtonPressed();
    }

    JTextField getMapSourceTextField() {
        return txtMapSource;
    }

    JButton getDeleteLocalMapsButton() {
        return btnDeleteLocalMaps;
    }
}
