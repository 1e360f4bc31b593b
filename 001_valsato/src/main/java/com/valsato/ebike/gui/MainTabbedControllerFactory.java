/*
 * Assembles the main tabbed controller and its collaborators: it creates a new MainTabbedPanel,
 * takes the communication manager, BCT event handler, ECU connection state handler and
 * configuration manager from the given application, gets the GUI manager and application process
 * manager through their static getInstance accessors, and passes everything to the
 * MainTabbedController constructor. The battery-type chooser controller is built from the same
 * communication manager and connection state handler, so both controllers work against the same
 * service objects.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;

public class MainTabbedControllerFactory {

	/**
	 * Each call builds a new panel and a new chooser controller, so separate calls yield
	 * controllers that share no panel.
	 */
	public MainTabbedController create(EBikeApplication eBikeApplication, RightsManager rightsManager) {

		MainTabbedPanel panel = new MainTabbedPanel();
		CommunicationManager communicationManager = eBikeApplication.getCommunicationManager();
		BctEventHandler bctEventHandler = eBikeApplication.getBctEventHandler();
		EcuConnectionStateHandler ecuConnStateHandler = eBikeApplication.getEcuConnectionStateHandler();
		ConfigurationManager configManager = eBikeApplication.getConfigurationManager();

		GuiManager guiManager = GuiManagerImpl.getInstance();

		// choose battery type controller
		ChooseBatteryTypeController chooseBatteryTypeController = new ChooseBatteryTypeController(
				communicationManager, ecuConnStateHandler);
		ApplicationProcessManager applicationProcessManager = ApplicationProcessManager.getInstance();

		// controller
		MainTabbedController controller = new MainTabbedController(eBikeApplication, panel, rightsManager,
				communicationManager, bctEventHandler, ecuConnStateHandler, configManager,
				chooseBatteryTypeController, guiManager, applicationProcessManager);
		return controller;
	}
}
