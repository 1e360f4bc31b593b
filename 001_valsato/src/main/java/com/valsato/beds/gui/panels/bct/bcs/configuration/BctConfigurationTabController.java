/*
 * Drives the BCT configuration tab from two kinds of events. Hardware connection events for the
 * BCT system fill the table on connect or reconnect and reset it on disconnect, through the base
 * class. Operation-state events record in firmwareUpdateAllowed whether the BCT may be flashed,
 * set the info text, and set the flash button directly. setImgBtnFlashEnabled combines each enable
 * request with that flag, so base-class requests cannot enable flashing while a test or discharge
 * runs or after one has ended.
 */
package com.valsato.beds.gui.panels.bct.bcs.configuration;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class taking care of the everything in the BCT panel.
 *
 *
 */
public class BctConfigurationTabController extends AbstractNonEcuConfigurationTabController implements BctEventHandler.BctOperationStateListener {

   /** Class wide logger. */
   private static final Logger LOGGER = LoggerFactory.getLogger(BctConfigurationTabController.class);

   /**
    * Separate bundle instance for the info texts, since the base class's bundle is private.
    */
   private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

   private final BctConfigurationTab pnlBctConfigurationTab;
   /**
    * Starts true, so enable requests go through before any operation-state event has arrived.
    */
   private boolean firmwareUpdateAllowed = true;

   public BctConfigurationTabController(final BctConfigurationTab bctConfigurationTab, final EBikeApplication eBikeApplication,
         final ConfigurationManager configurationManager, final RightsManager rightsManager) {

      super(AbstractNonEcuConfigurationTabController.BCT_BCS_CONFIGURATION.BCT, bctConfigurationTab, configurationManager, eBikeApplication, rightsManager);
      this.pnlBctConfigurationTab = bctConfigurationTab;
      // Registers this controller for hardware connection events.
      configurationManager.addListener(this);
   }

   @Override
   public void onBctOperationStateChanged(final BctOperationStateChangeEvent event) {
      LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);

      switch (event.getOperatingState()) {
      // Disconnected, finished or failed states block flashing and clear the info text.
      case NOT_CONNECTED:
      case TEST_FINISHED:
      case TEST_ERROR:
      case DISCHARGE_ERROR:
      case DISCHARGE_FINISHED:
         firmwareUpdateAllowed = false;
         pnlBctConfigurationTab.setInfoText(null);
         pnlBctConfigurationTab.getFlashButton().setEnabled(false);
         break;
      // A running test or discharge also blocks flashing, but shows an explanatory info text.
      case TEST_RUNNING:
         firmwareUpdateAllowed = false;
         pnlBctConfigurationTab.setInfoText(BUNDLE.getString("BctConfigurationTab.lbInfo.text"));
         pnlBctConfigurationTab.getFlashButton().setEnabled(false);
         break;
      case DISCHARGE_RUNNING:
         firmwareUpdateAllowed = false;
         pnlBctConfigurationTab.setInfoText(BUNDLE.getString("BctConfigurationTab.dischargeInfo.text"));
         pnlBctConfigurationTab.getFlashButton().setEnabled(false);
         break;
      // Only these states allow flashing, and they enable the button directly.
      case CONNECTED_FBL:
      case IDLE:
      case IDLE_BATTERY_SET:
         firmwareUpdateAllowed = true;
         pnlBctConfigurationTab.setInfoText(null);
         pnlBctConfigurationTab.getFlashButton().setEnabled(true);
         break;
      // Other states keep the current flag, info text and button.
      default:
         // no need to react on other states
         break;
      }
   }

   @Override
   public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
      LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

      // Events for other hardware systems are ignored.
      if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM) {
         switch (event.getAction()) {
         case SYSTEM_CONNECTED:
         case SYSTEM_RECONNECTED:
            onConnect();
            break;
         case SYSTEM_DISCONNECTED:
            onDisconnect();
            break;
         default:
            // no need to react on other actions
            break;
         }
      }
   }

   @Override
   void setImgBtnFlashEnabled(boolean enabled) {
      LOGGER.debug("Set BCT flash button to {}", enabled);
      // Only logs the refused request; the rule itself is applied below.
      if (enabled && !firmwareUpdateAllowed) {
         LOGGER.debug("Activation of BCT flash button prevented, because the BCT is not in the correct operation mode for firmware update");
      }
      // Example: a request of true while the flag is false disables the button; a request of false
      // disables it whatever the flag holds.
      pnlBctConfigurationTab.getFlashButton().setEnabled(enabled && firmwareUpdateAllowed);
   }
}
