/*
 * Keeps the data source panel's configuration name and source field in step with the configuration
 * manager. The constructor registers this controller with the manager, which then calls the three
 * listener methods on bike, hardware-connection and container events. Each handler queues its
 * panel work on the AWT event thread with EventQueue.invokeLater, so the Swing panel is only
 * touched on that thread whichever thread delivers the event. Every event ends in
 * updateConfigurationName, which reads the file name and the changed flag when the queued task
 * runs, not when the event arrived.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("squid:S1192")
public class DataSourcePanelController
    implements BikeConfigurationChangesListener, ContainerConfigurationChangesListener,
        HardwareConnectionChangesListener {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(DataSourcePanelController.class);

  private static final Utf8ResourceBundleFormatted BUNDLE =
      ResourceBundleFactory.newDefaultResourceBundle();

  private final ConfigurationManager configurationManager;
  private final DataSourcePanel panel;


  public DataSourcePanelController(DataSourcePanel pnl, ConfigurationManager configurationManager) {

    this.panel = pnl;
    this.configurationManager = configurationManager;

    // Both fields are assigned before this call because events delivered after registration call
    // back into them.
    configurationManager.addListener(this);
  }

  /**
   * There are three cases. A file name whose contents differ from the GUI shows in dark red with
   * the localized "changed" suffix appended. A matching file shows plain in dark blue. A null name
   * clears the text and resets the color to dark blue, so an earlier red does not remain.
   */
  private void updateConfigurationName() {
    String configFileName = configurationManager.getConfigurationFileName();
    if (configFileName != null) {
      if (configurationManager.isConfigurationFileChanged()) {
        LOGGER.info("Configuration in file mismatches current GUI settings!");
        panel.setConfigurationNameColor(GuiColors.DARK_RED);
        panel.setConfigurationName(configFileName + BUNDLE.getString("EBikeConfigurationTab.configuration.changed"));
      } else {
        LOGGER.debug("Configuration in file matches current GUI settings");
        panel.setConfigurationNameColor(GuiColors.DARK_BLUISH);
        panel.setConfigurationName(configFileName);
      }
    } else {
      panel.setConfigurationNameColor(GuiColors.DARK_BLUISH);
      panel.setConfigurationName("");
    }
  }


  @Override
  public void onBikeConfigurationChanged(final BikeConfigurationChangedEvent event) {
    LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
    EventQueue.invokeLater(this::updateConfigurationName);
  }

  @Override
  public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
    LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
    EventQueue.invokeLater(this::updateConfigurationName);
  }

  @Override
  public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event) {
    LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);

    // LOADED shows the container configuration's name as the source and UNLOADED clears it; any
    // other action leaves the source untouched.
    switch (event.getAction()) {
      case LOADED:
        EventQueue.invokeLater(() -> panel.setConfigurationSource(
            configurationManager.getContainerConfiguration().getName()));
        break;

      case UNLOADED:
        EventQueue.invokeLater(() -> panel.setConfigurationSource(""));
        break;

      default:
        break;
    }

    // This runs for every action, including those the switch ignores. It is queued after the
    // source update, so the event thread applies the two in that order.
    EventQueue.invokeLater(this::updateConfigurationName);
  }

}
