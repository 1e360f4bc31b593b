package com.valsato.beds.gui.panels.bct.bcs.configuration;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.EBikeApplication;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class provides the BCS specific management.
 *
 *
 */
public class BcsConfigurationTabController extends AbstractNonEcuConfigurationTabController {

   /** Class wide logger. */
   protected static final Logger LOGGER = LoggerFactory.getLogger(BcsConfigurationTabController.class);

   private final BcsConfigurationTab bcsConfigurationTab;

   public BcsConfigurationTabController(final BcsConfigurationTab configTab, final EBikeApplication eBikeApplication,
         final ConfigurationManager configurationManager, final RightsManager rightsManager) {

      // BSC makes the base class use BcsServiceTable.xml and the "bcsFlashFile" setting.
      super(AbstractNonEcuConfigurationTabController.BCT_BCS_CONFIGURATION.BSC, configTab, configurationManager, eBikeApplication, rightsManager);
      bcsConfigurationTab = configTab;
      // Registered only after bcsConfigurationTab is assigned, so connection events never see it
      // as null.
      configurationManager.addListener(this);
   }

   @Override
   public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
      LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

      // Reacts only to single-ECU connect and disconnect actions. Other actions are ignored.
      switch (event.getAction()) {
      case ECU_CONNECTED:
         onEcuConnect(event.getComponent());
         break;
      case ECU_DISCONNECTED:
         onEcuDisconnect(event.getComponent());
         break;
      default:
         // no need to react on other actions
         break;
      }
   }

   private void onEcuConnect(final Constants.EcuType type) {
      // Only BCS250 events matter. The button is enabled before the table is filled, and there is
      // no further condition on flashing. Posted like onDisconnect's reset, so that reset cannot undo it.
      if (type == Constants.EcuType.BCS250) {
         EventQueue.invokeLater(() -> setImgBtnFlashEnabled(true));
         onConnect();
      }
   }

   private void onEcuDisconnect(final Constants.EcuType type) {
      if (type == Constants.EcuType.BCS250) {
         onDisconnect();
      }
   }

   @Override
   void setImgBtnFlashEnabled(boolean enabled) {
      LOGGER.debug("Set BCS flash button to {}", enabled);
      bcsConfigurationTab.getFlashButton().setEnabled(enabled);
   }
}
