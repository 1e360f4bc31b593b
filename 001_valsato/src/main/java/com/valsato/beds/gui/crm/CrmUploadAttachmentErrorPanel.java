package com.valsato.beds.gui.crm;

import java.awt.GridBagConstraints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * {@link JPanel} to show the error dialog.
 */
public class CrmUploadAttachmentErrorPanel extends javax.swing.JPanel {

  private static final long serialVersionUID = 736248782718541131L;
  private int fileLabelCounter = 0;
  /**
   * Loaded from the classpath when the panel is created; both images must be present next to this
   * class's package path.
   */
  private final ImageIcon iconSuccess
      = new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_cloud_ok.png"));
  private final ImageIcon iconFailed
      = new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/crm_cloud_nok.png"));
  /**
   * creates new form CrmUploadAttachmentErrorPanel.
   */
  public CrmUploadAttachmentErrorPanel() {
    initComponents();
  }

  /**
   * add new label to upload file failed or success.
   *
   * @param text to add in label
   * @param uploadSuccess whether the upload of the file succeeded
   */
  void addFileLabel(final String text, final boolean uploadSuccess) {
    fileLabelCounter++;
    final JLabel label = new JLabel(text, uploadSuccess ? iconSuccess : iconFailed, SwingConstants.LEFT);
    // Names follow the row, e.g. the first file is lblFileName1.
    label.setName(String.format("lblFileName%d", fileLabelCounter));
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    // Incremented before use, so file labels fill rows 1, 2, 3 and so on, below lblErrorText in
    // row 0.
    gridBagConstraints.gridy = fileLabelCounter;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    this.add(label, gridBagConstraints);
  }

  /**
   * Set error text panel.
   *
   * @param errorMessage to show in error panel
   */
  void setErrorText(final String errorMessage) {
    lblErrorText.setText(errorMessage);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    lblErrorText = new javax.swing.JLabel();

    setName("pnlUploadError"); // NOI18N

    java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
    // A single 300-pixel column that takes all extra width, so every label stretches horizontally.
    layout.columnWidths = new int[] {300};
    layout.columnWeights = new double[] {1.0};
    setLayout(layout);

    lblErrorText.setText("ErrorCode - ErrorMessage");
    lblErrorText.setName("lblErrorText"); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
    add(lblErrorText, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel lblErrorText;
  // End of variables declaration//GEN-END:variables
}
