/*
 * Builds a titled settings box of four checkboxes and a read-only specification table path with a
 * select button, all in one GridBagLayout. The controller drives it from outside: it pushes
 * initial values through the set...Enabled methods, registers click handlers through the
 * set...Action methods and reads the checkbox states back inside those handlers. No component
 * wires its own behaviour. initComponents runs from the constructor and must come first, since
 * every accessor dereferences the fields it creates.
 */
package com.valsato.beds.gui.panels.settingstab;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.utils.functional.action.ActionFunction;
import com.valsato.ebike.utils.functional.action.FunctionalAbstractAction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

class EBikeConfigurationSettingsPanel extends TestableJPanel {

  /**
   * Shared by all instances; every caption and the border title are looked up once by key in
   * initComponents.
   */
  private static final Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

  private JCheckBox chbFlashAssistActive;
  private JCheckBox chbBatteryKeyNecessary;
  private JCheckBox chbFlashAutomatically;
  private JCheckBox chbCommentEnabled;
  private JLabel lblSpecificationtable;
  private JButton btnSpecificationtable;
  private JTextField txtSpecificationtable;

  public EBikeConfigurationSettingsPanel() {
    initComponents();
  }

  /**
   * Each call adds another listener rather than replacing one, so calling it twice makes one click
   * run the action twice.
   */
  void setFlashAssistantEnabledAction(ActionFunction action) {
    chbFlashAssistActive.addActionListener(FunctionalAbstractAction.perform(action));
  }

  /**
   * setSelected changes the box without firing its action listeners, so pushing a loaded value
   * here does not trigger the registered action.
   */
  void setFlashAssistantEnabled(boolean enabled) {
    chbFlashAssistActive.setSelected(enabled);
  }

  boolean isFlashAssistantEnabled() {
    return chbFlashAssistActive.isSelected();
  }

  void setBatteryKeyNecessaryAction(ActionFunction action) {
    chbBatteryKeyNecessary.addActionListener(FunctionalAbstractAction.perform(action));
  }

  void setBatteryKeyNecessaryEnabled(boolean enabled) {
    chbBatteryKeyNecessary.setSelected(enabled);
  }

  boolean isBatteryKeyNecessaryEnabled() {
    return chbBatteryKeyNecessary.isSelected();
  }

  void setFlashAutomaticallyEnabledAction(ActionFunction action) {
    chbFlashAutomatically.addActionListener(FunctionalAbstractAction.perform(action));
  }

  void setFlashAutomaticallyEnabled(boolean necessary)  {
    chbFlashAutomatically.setSelected(necessary);
  }

  boolean isFlashAutomaticallyEnabled() {
    return chbFlashAutomatically.isSelected();
  }

  void setCommentAction(ActionFunction action) {
    chbCommentEnabled.addActionListener(FunctionalAbstractAction.perform(action));
  }

  void setCommentEnabled(boolean necessary)  {
    chbCommentEnabled.setSelected(necessary);
  }

  boolean isCommentEnabled() {
    return chbCommentEnabled.isSelected();
  }

  /**
   * Null or empty text is ignored and the previous path stays shown. For example, an unset
   * location read as "" leaves the field blank at startup, and this method cannot clear a path
   * already shown.
   */
  void setSpecificationtableText(String newText) {
    if (StringUtils.isNotEmpty(newText)) {
      txtSpecificationtable.setText(newText);
    }
  }

  void setSpecificationtableButtonAction(ActionFunction myAction) {
    btnSpecificationtable.addActionListener(FunctionalAbstractAction.perform(myAction));
  }

  /**
   * All components are created before any is configured, because the focus chain set below points
   * forward to checkboxes and to the button, which must already exist.
   */
  private void initComponents() {
    chbFlashAssistActive = new JCheckBox();
    chbBatteryKeyNecessary = new JCheckBox();
    chbFlashAutomatically = new JCheckBox();
    chbCommentEnabled = new JCheckBox();

    lblSpecificationtable = new JLabel();
    txtSpecificationtable = new JTextField();
    btnSpecificationtable = new JButton();

    //======== this ========
    setBorder(BorderFactory.createTitledBorder(bundle.getString("EBikeSettingsTab.EBikeConfiguration.Panel.title")));
    setName("Form");
    // Three preset columns hold the label, a stretching middle column (weight 1.0) for the path
    // field, and a fixed one, and rows 0 to 3 hold the checkboxes. Row 4 and column 3, used below,
    // lie past these arrays, and GridBagLayout adds them with no preset minimum.
    GridBagLayout layout = new GridBagLayout();
    layout.columnWidths = new int[]{0, 1, 0};
    layout.rowHeights = new int[]{0, 0, 0, 0};
    layout.columnWeights = new double[]{0.0, 1.0, 0.0};
    layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0};
    setLayout(layout);
    // chbFlashAssistActive
    chbFlashAssistActive.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
    chbFlashAssistActive.setText(bundle.getString("EBikeSettingsTab.EBikeConfiguration.flashAssistActive"));
    // Keyboard focus is set explicitly: assist, battery key, flash automatically, then the select
    // button. The comment box also passes focus to that button.
    chbFlashAssistActive.setFocusCycleRoot(true);
    chbFlashAssistActive.setName("chbFlashAssistActive");
    chbFlashAssistActive.setNextFocusableComponent(chbBatteryKeyNecessary);
    chbFlashAssistActive.setOpaque(false);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // Each checkbox spans three columns so its caption is not squeezed into the label column. The
    // 10-pixel left inset aligns them, and the label row below is indented further with 30.
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 10, 5, 0);
    add(chbFlashAssistActive, gridBagConstraints);
    // chbBatteryKeyNecessary
    chbBatteryKeyNecessary.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
    chbBatteryKeyNecessary.setText(bundle.getString("EBikeSettingsTab.EBikeConfiguration.batteryLockEntryNecessary"));
    // Component names give each widget a fixed identifier that does not depend on its localized
    // caption.
    chbBatteryKeyNecessary.setName("chbBatteryKeyNecessary");
    chbBatteryKeyNecessary.setNextFocusableComponent(chbFlashAutomatically);
    chbBatteryKeyNecessary.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 10, 5, 0);
    add(chbBatteryKeyNecessary, gridBagConstraints);
    // chbFlashAutomatically
    chbFlashAutomatically.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
    chbFlashAutomatically.setText(bundle.getString("EBikeSettingsTab.EBikeConfiguration.startFlashAutomatically"));
    chbFlashAutomatically.setName("chbFlashAutomatically");
    chbFlashAutomatically.setNextFocusableComponent(btnSpecificationtable);
    chbFlashAutomatically.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 10, 5, 0);
    add(chbFlashAutomatically, gridBagConstraints);
    // chbCommentEnabled
    chbCommentEnabled.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
    chbCommentEnabled.setText(bundle.getString("EBikeSettingsTab.EBikeConfiguration.comment"));
    chbCommentEnabled.setName("chbCommentEnabled");
    chbCommentEnabled.setNextFocusableComponent(btnSpecificationtable);
    chbCommentEnabled.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 10, 5, 0);
    add(chbCommentEnabled, gridBagConstraints);
    // lblSpecificationtable
    lblSpecificationtable.setText(bundle.getString("EBikeSettingsTab.EBikeConfiguration.specificationTable"));
    lblSpecificationtable.setFocusable(false);
    lblSpecificationtable.setName("lblSpecificationtable");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 30, 5, 5);
    add(lblSpecificationtable, gridBagConstraints);
    // txtSpecificationtable
    txtSpecificationtable.setEditable(false);
    txtSpecificationtable.setFocusable(false);
    txtSpecificationtable.setName("txtSpecificationtable");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    // Fills the stretching middle column. ipadx 53 adds 53 pixels to its minimum width, so an
    // empty path still shows a usable box.
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 53;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 0, 5, 5);
    add(txtSpecificationtable, gridBagConstraints);
    // btnSpecificationtable
    btnSpecificationtable.setText(bundle.getString("EBikeSettingsTab.btnSelectRepository.text"));
    btnSpecificationtable.setName("btnSpecificationtable");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 4;
    // Anchored right with a 30-pixel right inset, mirroring the label's 30-pixel left indent.
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 0, 5, 30);
    add(btnSpecificationtable, gridBagConstraints);
  }
}
