/*
 * Swing tab for the BCT device that stores the BctConfigurationTabController handed to it after
 * construction, so getController can return it.
 */
package com.valsato.beds.gui.panels.bct.bcs.configuration;

public class BctConfigurationTab extends AbstractNonEcuConfigurationTab {

   private transient BctConfigurationTabController controller;

   public BctConfigurationTab() {
      super();
   }

   public void setController(final BctConfigurationTabController controller) {
      this.controller = controller;
   }

   @Override
   public BctConfigurationTabController getController() {
      return controller;
   }

}
