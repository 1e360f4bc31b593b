/*
 * Keeps five global settings values in step with the configuration settings panel. On construction
 * it builds the panel, loads each stored value into it (false or an empty path when the
 * configuration is missing) and registers one handler per control. Each checkbox handler writes
 * the new state back as "true" or "false". The battery-key and comment handlers then ask the bike
 * configuration controller to re-check its settings. The select button opens a CSV file chooser,
 * stores a changed path, shows it and reloads the specification table.
 */
package com.valsato.beds.gui.panels.settingstab;

import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanelController;
import com.valsato.beds.gui.flashassistant.specificationtable.SpecificationTable;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBikeConfigurationSettingsPanelController {

  private static final Logger LOGGER = LoggerFactory.getLogger(EBikeConfigurationSettingsPanelController.class);

  /**
   * Property keys in the global settings store; the two public ones can also be read outside this
   * class. Booleans are written as strings via String.valueOf.
   */
  private static final String FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED = "flashassistant_button_enabled";
  public static final String FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE = "flashassistant_battery_key_visible";
  private static final String FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY = "flashassistant_flash_automatically_activated";
  private static final String FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION = "flashassistant_specificationtable_location";
  public static final String CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE = "configurationtab_configuration_comment_visible";

  private EBikeConfigurationSettingsPanel flashAssistantSettingsPanel = null;
  private BikeConfigurationPanelController bikeConfigurationPanelController;

  /**
   * The panel is built before the controller reference is stored. That order works because the
   * handlers only reach bikeConfigurationPanelController when a control is clicked, after
   * construction has finished.
   */
  public EBikeConfigurationSettingsPanelController(BikeConfigurationPanelController bikeConfigurationPanelController) {
    createAndInitPanel();

    this.bikeConfigurationPanelController = bikeConfigurationPanelController;
  }

  /**
   * The constructor already builds the panel, so the null branch is only a fallback and callers
   * normally get the same instance each time.
   */
  public JPanel getFlashAssistantSettingsPanel() {
    if (flashAssistantSettingsPanel == null) {
      createAndInitPanel();
    }
    return flashAssistantSettingsPanel;
  }

  private void createAndInitPanel() {
    flashAssistantSettingsPanel = new EBikeConfigurationSettingsPanel();
    // Loading a value with setSelected fires no action event. So it does not matter whether a
    // handler is registered before or after the initial state is set, and the load never writes
    // back to the settings.
    flashAssistantSettingsPanel.setFlashAssistantEnabledAction(this::onFlashAssistantEnabled);
    flashAssistantSettingsPanel.setFlashAssistantEnabled(isFlashAssistantEnabled());
    flashAssistantSettingsPanel.setBatteryKeyNecessaryAction(this::onShowBatteryLock);
    flashAssistantSettingsPanel.setBatteryKeyNecessaryEnabled(isShowBatteryLockEnabled());
    flashAssistantSettingsPanel.setFlashAutomaticallyEnabled(isFlashAutomaticallyActivated());
    flashAssistantSettingsPanel.setFlashAutomaticallyEnabledAction(this::onFlashAutomatically);
    flashAssistantSettingsPanel.setCommentEnabled(isCommentEnabled());
    flashAssistantSettingsPanel.setCommentAction(this::onCommentVisible);
    flashAssistantSettingsPanel.setSpecificationtableText(getSpecificationtableLocation());
    flashAssistantSettingsPanel.setSpecificationtableButtonAction(this::onSaveSpecificationtableLocation);
  }

  private String getSpecificationtableLocation() {
    // Starts as "" so a missing configuration yields an empty path, which the panel ignores,
    // leaving its field blank. The same "" is also the default passed for an unset key.
    String result = "";
    try {
      result = SettingsProxy.getInstance().getGlobalSettings().getProperty(FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION, result);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.debug("Failed to read flash assistant setting {} from global settings configuration. Default settings used.",
        FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION, ex.getMessage());
    }
    return result;
  }

  private boolean isFlashAssistantEnabled() {
    // Defaults to false, so a missing global configuration shows the flash assistant as off. The
    // other three boolean readers below follow the same pattern.
    boolean result = false;
    try {
      result = SettingsProxy.getInstance().getGlobalSettings().getBoolean(FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.debug("Failed to read flash assistant setting {} from global settings configuration. Default settings used.",
        FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED, ex.getMessage());
    }
    return result;
  }

  private boolean isShowBatteryLockEnabled() {
    boolean result = false;
    try {
      result = SettingsProxy.getInstance().getGlobalSettings().getBoolean(FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.debug("Failed to read flash assistant setting from global setting {} configuration. Default setting used.",
        FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE, ex.getMessage());
    }
    return result;
  }

  private boolean isFlashAutomaticallyActivated() {
    boolean result = false;
    try {
      result = SettingsProxy.getInstance().getGlobalSettings().getBoolean(FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.debug("Failed to read flash assistant setting from global setting {} configuration. Default setting used.",
        FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY, ex.getMessage());
    }
    return result;
  }

  private boolean isCommentEnabled() {
    boolean result = false;
    try {
      result = SettingsProxy.getInstance().getGlobalSettings().getBoolean(CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.debug("Failed to read configuration comment setting from global setting {} configuration. Default setting used.",
        CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE, ex.getMessage());
    }
    return result;
  }

  private void onSaveSpecificationtableLocation(ActionEvent e) {
    try {
      final GlobalSettingsProxy globalSettings = SettingsProxy.getInstance().getGlobalSettings();
      // A null settings object skips the whole action and shows no dialog.
      if (globalSettings != null) {
        final String orgPath = globalSettings.getProperty(FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION);
        LOGGER.info("Open filechooser for specificationtable file location at current path {}", orgPath);
        // The chooser opens at the stored path and allows one file at a time, files only, filtered
        // to .csv or .CSV names.
        JFileChooser fc = new JFileChooser(orgPath);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new FileNameExtensionFilter("*.csv", "csv", "CSV"));
        // The panel's root window is used as the parent, so the open dialog is shown over the
        // application frame.
        final int returnValue = fc.showOpenDialog((JFrame) SwingUtilities.getRoot(flashAssistantSettingsPanel));
        if (returnValue == JFileChooser.APPROVE_OPTION) {
          String newPath = fc.getSelectedFile().getAbsolutePath();
          // Paths are compared without regard to case. Choosing the same file again with different
          // letter case, e.g. "C:\Specs\a.csv" versus "c:\specs\A.CSV", saves nothing and does not
          // reload.
          if (!StringUtils.equalsIgnoreCase(orgPath, newPath)) {
            // create new path
            new File(newPath).mkdirs();
            // save path
            globalSettings.setProperty(FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION, newPath);
            // Reached only after setProperty succeeds. If it throws, the field and the loaded
            // table keep their old state. The table reload comes last.
            flashAssistantSettingsPanel.setSpecificationtableText(newPath);
            // load new specificaiton table
            SpecificationTable.readSpecificationTable();
          }
        }
      }
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.error("Failed to change {}. Configuration file is missing", 
              FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION, ex);
    }
  }

  private void onFlashAssistantEnabled(ActionEvent e) {
    // Reads the checkbox after the click has toggled it, logs that state and saves it as "true" or
    // "false". If the configuration is missing, the box stays toggled while the stored value is
    // unchanged.
    LOGGER.info("settings action: {} status changed to: {}", FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED,
      flashAssistantSettingsPanel.isFlashAssistantEnabled());
    try {
      SettingsProxy.getInstance().getGlobalSettings().setProperty(FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED,
        String.valueOf(flashAssistantSettingsPanel.isFlashAssistantEnabled()));
    } catch (ConfigurationNotFoundException e1) {
      LOGGER.error("Cannot set {} property: Error -> {}", FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED, e1.getMessage(), e1);
    }
  }

  private void onShowBatteryLock(ActionEvent e) {
    LOGGER.info("settings action: {} status changed to: {}", FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE,
      flashAssistantSettingsPanel.isBatteryKeyNecessaryEnabled());
    try {
      SettingsProxy.getInstance().getGlobalSettings().setProperty(
        FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE,
        String.valueOf(flashAssistantSettingsPanel.isBatteryKeyNecessaryEnabled()));
      // Runs only once the save has succeeded, telling the battery lock key controller to re-check
      // its settings. A missing configuration skips this call.
      bikeConfigurationPanelController.getBatteryLockKeyController().validateSettings();
    } catch (ConfigurationNotFoundException e1) {
      LOGGER.error("Cannot set {} property: Error -> {}", FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE, e1.getMessage(), e1);
    }
  }

  private void onFlashAutomatically(ActionEvent e) {
    // Same write-back as the flash assistant handler, with no dependent controller to notify.
    LOGGER.info("settings action: {} status changed to: {}", FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY,
      flashAssistantSettingsPanel.isFlashAutomaticallyEnabled());
    try {
      SettingsProxy.getInstance().getGlobalSettings().setProperty(FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY,
        String.valueOf(flashAssistantSettingsPanel.isFlashAutomaticallyEnabled()));
    } catch (ConfigurationNotFoundException e1) {
      LOGGER.error("Cannot set {} property: Error -> {}", FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY, e1.getMessage(), e1);
    }
  }

  private void onCommentVisible(ActionEvent e) {
    LOGGER.info("settings action: {} status changed to: {}", CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE,
      flashAssistantSettingsPanel.isCommentEnabled());
    try {
      SettingsProxy.getInstance().getGlobalSettings().setProperty(CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE,
        String.valueOf(flashAssistantSettingsPanel.isCommentEnabled()));
      // As with the battery key, the info text controller is asked to re-check only after the
      // comment visibility has been saved.
      bikeConfigurationPanelController.getInfoTextController().validateSettings();
    } catch (ConfigurationNotFoundException e1) {
      LOGGER.error("Cannot set {} property: Error -> {}", CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE, e1.getMessage(), e1);
    }
  }
}
