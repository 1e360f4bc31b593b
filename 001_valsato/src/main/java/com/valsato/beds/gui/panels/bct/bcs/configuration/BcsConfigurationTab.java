/*
 * Swing tab for the BCS device that holds the controller assigned after construction.
 */
package com.valsato.beds.gui.panels.bct.bcs.configuration;

public class BcsConfigurationTab extends AbstractNonEcuConfigurationTab {

   /** Serial version UID. */
   private static final long serialVersionUID = 1L;

   /**
    * Marked transient, so the controller is left out when the tab is serialized.
    */
   private transient BcsConfigurationTabController controller;

   public BcsConfigurationTab() {
      super();
   }

   public void setController(final BcsConfigurationTabController controller) {
      this.controller = controller;
   }

   @Override
   public BcsConfigurationTabController getController() {
      return controller;
   }
}
