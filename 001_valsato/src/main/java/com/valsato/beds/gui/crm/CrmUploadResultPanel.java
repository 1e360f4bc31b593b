/*
 * Shows an upload result message with one row per file beneath it, each marked with a success or
 * failure cloud icon. The panel uses a single-column GridBagLayout in which the result text sits
 * in row 0. Each added file label takes the next row down. Adding the first file label also widens
 * the gap under the result text.
 */
package com.valsato.beds.gui.crm;

import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class CrmUploadResultPanel extends TestableJPanel {

    private static final long serialVersionUID = 736248782718541131L;

    /**
     * Counts the added file labels and serves as both the grid row and the number in each label's
     * name. It is never reset, so later labels keep stacking below earlier ones.
     */
    private int fileLabelCounter = 0;
    private final ImageIcon iconSuccess = new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_cloud_ok.png"));
    private final ImageIcon iconFailed = new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_cloud_nok.png"));

    private JLabel lblResultText;

    public CrmUploadResultPanel() {
        initComponents();
    }

    void addFileLabel(String text, boolean uploadSuccess) {
        // Only the first file label adds the 10 pixel gap under the result text; each file label
        // has its own 5 pixel bottom inset.
        if (fileLabelCounter == 0) {
            addSpaceAfterLabel();
        }
        fileLabelCounter++;
        JLabel label = new JLabel(text, uploadSuccess ? iconSuccess : iconFailed, SwingConstants.LEFT);
        // Names run lblFileName1, lblFileName2 and so on in the order the labels are added,
        // matching their grid rows.
        label.setName(String.format("lblFileName%d", fileLabelCounter));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = fileLabelCounter;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(label, gridBagConstraints);
    }

    void setResultText(String resultMessage) {
        lblResultText.setText(resultMessage);
    }

    private void addSpaceAfterLabel() {
        // GridBagLayout.getConstraints returns a copy, so the changed insets only take effect once
        // they are set back on the layout.
        GridBagLayout layout = (GridBagLayout) getLayout();
        GridBagConstraints constraints = layout.getConstraints(lblResultText);
        constraints.insets = new Insets(0, 0, 10, 0);
        layout.setConstraints(lblResultText, constraints);
    }

    private void initComponents() {
        lblResultText = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setName("pnlUploadError");
        GridBagLayout layout = new GridBagLayout();
        // One column with a preferred width of 300 and weight 1.0 takes all extra horizontal
        // space, so the HORIZONTAL-filled labels stretch across the panel.
        layout.columnWidths = new int[]{300};
        layout.columnWeights = new double[]{1.0};
        setLayout(layout);

        // This placeholder is shown until setResultText replaces it.
        lblResultText.setText("Upload Result");
        lblResultText.setName("lblResultText");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(lblResultText, gridBagConstraints);
    }
}
