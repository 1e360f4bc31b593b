package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuflash.api.SystemFlashProcedure;
import com.valsato.beds.service.ecuflash.impl.FlashResult;
import com.valsato.beds.service.ecuflash.impl.SystemFlashProcedureImpl;
import com.valsato.beds.service.flashcontainer.impl.BoschContainerControllerImpl;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.flash.FlashProgressDialog;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.NyonFlashValidationUtil;

import java.awt.EventQueue;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map flash controller for {@link EBikeMapTab}.
 */
class MapFlashController {
	private static final Logger LOGGER = LoggerFactory.getLogger(MapFlashController.class);
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	/**
	 * A single worker thread runs each flash job. A job submitted while another is running waits
	 * in its queue instead of running in parallel.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
			new BasicThreadFactory.Builder().namingPattern("MapsFlashExecutor-%d").build());

	private final CommunicationManager communicationManager;
	private final ConfigurationManager configurationManager;
	private final EcuConnectionStateHandler ecuConnectionStateHandler;
	private final EBikeApplication eBikeApplication;
	private final ApplicationProcessManager applicationProcessManager;
	private final MapXmlFileParser mapSelectionParser;
	private final NyonFlashValidationUtil nyonFlashValidationUtil;

	private final EBikeMapTab mapTab;
	private final MapTabBtnStateChangeEvent buttonChangeEvent;
	private final MapTabController mapTabController;

	/**
	 * These three fields are replaced together on every flash start and are not cleared when
	 * flashing ends.
	 */
	private SystemFlashProcedure flashPlugin;
	private FlashProgressDialog flashProgressDialog;
	private MapFlashProgressEventListener mapFlashProgressEventListener;

	/**
	 * Constructor of this map flash controller.
	 *
	 * @param eBikeMapTab Instance of the {@link EBikeMapTab} this controller belongs to. It is used to receive only the latest
	 *                    selection of map IDs and URLs. For all further needs {@code mapTabController} shall be used.
	 * @param mapTabController The {@link MapTabController} used to control the {@code eBikeMapTab}.
	 * @param communicationManager Instance to be used to communicate with Bosch and Nyon e-bike system.
	 * @param configurationManager Instance to be used to get and apply configuration.
	 * @param ecuConnectionStateHandler Client to know about the current state of Bosch ECU connectivity.
	 * @param eBikeApplication Instance used to inform GUI about inactivity state of application.
	 * @param applicationProcessManager Instance to be used for informing application about flash/diagnostic process in progress.
	 * @param mapSelectionParser Instance used to parse map selections.
	 * @param buttonChangeEvent {@link MapTabBtnStateChangeEvent} container class to request enable / disable states of any
	 *                          visible buttons.
	 */
	MapFlashController(EBikeMapTab eBikeMapTab,
					   MapTabController mapTabController,
					   CommunicationManager communicationManager,
					   ConfigurationManager configurationManager,
					   EcuConnectionStateHandler ecuConnectionStateHandler,
					   EBikeApplication eBikeApplication,
					   ApplicationProcessManager applicationProcessManager,
					   MapXmlFileParser mapSelectionParser,
					   MapTabBtnStateChangeEvent buttonChangeEvent) {
		this.communicationManager = communicationManager;
		this.configurationManager = configurationManager;
		this.ecuConnectionStateHandler = ecuConnectionStateHandler;
		this.eBikeApplication = eBikeApplication;
		this.applicationProcessManager = applicationProcessManager;
		this.mapSelectionParser = mapSelectionParser;
		this.buttonChangeEvent = buttonChangeEvent;

		this.mapTab = eBikeMapTab;
		this.mapTabController = mapTabController;
		// Built here rather than passed in, from the same configuration and communication managers
		// this controller uses.
		nyonFlashValidationUtil = new NyonFlashValidationUtil(configurationManager, communicationManager);
	}

	/**
	 * Reacts on the map tab's 'flash' button. Starts the map flash procedure.
	 */
	void onFlashButtonPressed() {
		LOGGER.info("Maps flash button pressed");
		// The precondition checks and their error dialogs run on the calling thread. Only the
		// flash itself moves to the executor.
		if (areMapsFlashPreconditionsFulfilled()) {
			createInstancesAndRegisterListeners();
			triggerFlashProcedureInBackgroundThread();
		}
	}

	/**
	 * Checks if all maps flash preconditions (mainly battery level an maps versions) are fulfilled. Gives the user feedback if
	 * not.
	 *
	 * @return {@code true} if maps flash can be started, {@code false} else.
	 */
	private boolean areMapsFlashPreconditionsFulfilled() {
		// The version comparison runs only when the charge level check passes, so a low battery
		// shows just the battery dialog.
		if (nyonFlashValidationUtil.checkNyonChargeLevel()) {
			NyonFlashValidationUtil.MapVersionCompare result = nyonFlashValidationUtil.checkNyonMapVersionToLocal();
			return processMapVersionCompareResult(result);
		} else {
			TestableJOptionPane.showMessageDialog(
					BUNDLE.getString("EbikeMapTab.map.flash.nyon.battery.too.low.message"),
					BUNDLE.getString("EbikeMapTab.map.flash.nyon.battery.too.low.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Evaluates the {@code mapVersionCompare} enum supplied. Evaluates to {@code true} if Nyon maps version and local maps
	 * version are equal, so maps flashing can start. Otherwise evaluates to {@code false} and, if one of the versions is
	 * outdated, posts an error message dialog.
	 *
	 * @param mapVersionCompare The {@link NyonFlashValidationUtil.MapVersionCompare} enum to be evaluated.
	 * @return {@code true} if maps flashing can be started, {@code false} else.
	 */
	private boolean processMapVersionCompareResult(NyonFlashValidationUtil.MapVersionCompare mapVersionCompare) {
		switch (mapVersionCompare) {
			case EQUAL:
				return true;
			case NYON_MAPS_OUTDATED:
				TestableJOptionPane.showMessageDialog(
						BUNDLE.getString("EbikeMapTab.map.flash.nyon.sw.too.old.message"),
						BUNDLE.getString("EbikeMapTab.map.flash.nyon.sw.too.old.title"), JOptionPane.ERROR_MESSAGE);
				return false;
			case LOCAL_MAPS_OUTDATED:
				TestableJOptionPane.showMessageDialog(
						BUNDLE.getString("EbikeMapTab.map.flash.nyon.local.maps.too.old.message"),
						BUNDLE.getString("EbikeMapTab.map.flash.nyon.local.maps.too.old.title"), JOptionPane.ERROR_MESSAGE);
				return false;
			// Any other comparison result blocks flashing without showing a dialog.
			default:
				return false;
		}
	}

	/**
	 * Creates instances needed to do maps flashing and registers listeners, if necessary.
	 */
	private void createInstancesAndRegisterListeners() {
		// A new plugin is created for each flash, so the listener below is registered on this
		// instance only and listeners from earlier runs are not carried over.
		flashPlugin = new SystemFlashProcedureImpl(
				communicationManager,
				configurationManager.getBikeIdentification(),
				new BoschContainerControllerImpl(),
				UserLevel.IBD,
				false, configurationManager.getContainerConfiguration());
		flashProgressDialog = new FlashProgressDialog(TestableJOptionPane.getDefaultParentFrame());

		// The listener holds its own reference to this dialog, so progress from this run always
		// goes to the dialog created in the same call.
		mapFlashProgressEventListener = new MapFlashProgressEventListener(flashProgressDialog);
		flashPlugin.addFlashProgressEventListener(mapFlashProgressEventListener);
	}

	/**
	 * Starts flashing of maps. Flashing is executed in a background thread, as to not block the calling thread.
	 */
	private void triggerFlashProcedureInBackgroundThread() {
		// Runs flash procedure in executor thread
		executor.execute(() -> {
			// Flashing and its completion handling run in sequence on the same worker thread, so
			// the done handling never starts before the flash result is known.
			FlashResult flashResult = null;
			try {
				flashResult = startMapsFlashing();
			} catch (RuntimeException e) {
				LOGGER.error("Maps flashing aborted", e);
			}
			onMapsFlashingDone(flashResult);
		});
	}

	/**
	 * Starts flashing of maps. Changes GUI state. Prompts {@code flashPlugin} to do maps flashing.
	 *
	 * @return Result of the map flash procedure.
	 */
	private FlashResult startMapsFlashing() {
		LOGGER.debug("Start maps flashing");
		// The reset is posted to the event dispatch thread, while the dialog below is shown
		// directly from the worker thread.
		initializeDialog();
		showDialog();
		// Application state is switched before the flash starts, so connection state detection and
		// inactivity detection are off for the whole flash.
		changeApplicationToMapsFlashingState(true);
		return flashMaps();
	}

	/**
	 * Initializes the progress bar dialog for maps flashing.
	 */
	private void initializeDialog() {
		EventQueue.invokeLater(() -> {
			flashProgressDialog.setProgressBarHMIValue(0);
			flashProgressDialog.setProgressBarHMI270Value(0);
			flashProgressDialog.setName("dlgFlashMapsProgressBar");
		});
	}

	/**
	 * Shows the progress bar dialog for maps flashing.
	 */
	private void showDialog() {
		flashProgressDialog.showProgressBar(
				FlashProgressDialog.FlashProgressbarMode.MAP_FLASH,
				configurationManager.getBikeIdentification());
	}

	/**
	 * Changes application state to maps flashing in progress (if {@code active} is true) or to finished.
	 *
	 * @param active {@code true} if flashing in progress, {@code false} if flashing is done.
	 */
	private void changeApplicationToMapsFlashingState(boolean active) {
		if (active) {
			// ECU connection should be disabled
			ecuConnectionStateHandler.suspendConnectionStateDetection(true);
			eBikeApplication.stopDetectingInactivity();
			applicationProcessManager.setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_MAPS, true);
		} else {
			// ECU connection should be reenabled (application came back to normal / active operation)
			ecuConnectionStateHandler.resumeConnectionStateDetection(true, false);
			eBikeApplication.startDetectingInactivity();
			applicationProcessManager.setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_MAPS, false);
		}
		updateGuiToMapsFlashingState(active);
	}

	/**
	 * Updates the map tab buttons to reflect whether maps flashing is in progress or finished.
	 *
	 * @param mapsFlashingInProgress {@code true} if flashing has started, {@code false} if flashing is finished.
	 */
	private void updateGuiToMapsFlashingState(boolean mapsFlashingInProgress) {
		// Only the flash-in-progress flag of the button event is set here before the event is
		// passed on.
		mapTabController.onMapTabButtonChanged(buttonChangeEvent.setFlashUpdateInProgress(mapsFlashingInProgress));
	}

	/**
	 * Prompts the flash plugin to flash selected maps.
	 *
	 * @return the flash result
	 */
	private FlashResult flashMaps() {
		Map<String, String> mapsToBeFlashed = getSelectedMaps();
		return flashPlugin.flashMapsToNyon(mapsToBeFlashed);
	}

	private Map<String, String> getSelectedMaps() {
		// The map ID is the key, so a selection holding the same ID twice flashes only the last
		// URL read for it. An empty selection yields an empty map.
		Map<String, String> maps = new HashMap<>();
		TreePath[] checkingPaths = mapTab.getSingleTreeManager().getSelectionModel().getSelectionPaths();
		List<MapData> mapSelection = mapSelectionParser.getMapSelection(checkingPaths);
		mapSelection.stream().forEach(map -> maps.put(map.getMapId(), map.getMapUrl()));
		return maps;
	}

	/**
	 * Called by a background thread when maps flashing finished.
	 * @param flashResult Result of the map flash procedure.
	 */
	private void onMapsFlashingDone(FlashResult flashResult) {
		LOGGER.debug("Maps flashing done");
		// The failure popup comes before the done button. Application state is restored only after
		// the done-button call returns, so ECU connection detection stays suspended until then.
		if (flashResult == null || !flashResult.isSuccessful()) {
			openPopupUponFlashFailure();
		}
		displayDoneButtonOnDialog();
		changeApplicationToMapsFlashingState(false);
	}

	/**
	 * Shows error popup if maps flashing failed.
	 */
	private void openPopupUponFlashFailure() {
		LOGGER.error("Map flashing failed");
		TestableJOptionPane.showMessageDialog(
				flashProgressDialog,
				BUNDLE.getString("EBikeStatus.FLASHING_FAILED"),
				BUNDLE.getString("EBikeFlashProgressBar.flashError.optionPane.title"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Displays the "Done" button on the progress bar dialog.
	 */
	private void displayDoneButtonOnDialog() {
		flashProgressDialog.setDoneButtonVisibleAndWait();
	}

}
