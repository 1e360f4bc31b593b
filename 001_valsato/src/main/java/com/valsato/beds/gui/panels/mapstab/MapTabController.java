/*
 * Keeps the map tab in step with the connected bike display and the local map repository.
 * Connection events from the ConfigurationManager arrive in onHardwareConnectionChanged and are
 * routed by ECU type and mode to connect or disconnect handlers. Those handlers reload the
 * displayed tree, refresh the buttons and recompute the memory bar. Each button refresh passes the
 * shared buttonChangeEvent field through one of its setters (download active, BCS mode, sizes,
 * local maps present) and then hands it to onMapTabButtonChanged, which runs on the Swing event
 * thread. Whether a single checkbox tree or a dual tree table is shown depends on BUI350 support
 * and on whether a Nyon display is connected.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.checkboxtree.CheckTreeSelectionModel;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTable;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableCreator;
import com.valsato.beds.gui.panels.mapstab.exception.XmlFileParsingException;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.beds.gui.panels.mapstab.updatecheck.MapUpdateChecker;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.HmiIdentification;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapTabController implements MapUpdateChecker.MapUptodateListener, HardwareConnectionChangesListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(MapTabController.class);
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	/**
	 * Capacities in MB per display type, read by getNyonMemorySpace as the full scale of the
	 * memory usage bar.
	 */
	private static final double BUI270_MEMORY_SPACE_MB = 500;
	private static final double BUI275_MEMORY_SPACE_MB = 6000;
	private static final double BUI350_MEMORY_SPACE_MB = 1000;

	private final MapTabBtnStateChangeEvent buttonChangeEvent;
	private final EBikeMapTab mapTab;
	private final MapTabBtnState mapTabBtnState;
	private final ConfigurationManager configurationManager;
	private final MapXmlFileParser mapXmlFileParser;
	/**
	 * Supplies the BUI350 support flag that gates most display-specific branches below, and the
	 * local repository path.
	 */
	private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();

	MapTabController(EBikeMapTab mapTab, MapTabBtnStateChangeEvent buttonChangeEvent, ConfigurationManager configurationManager, MapXmlFileParser mapSelectionParser) {
		this.buttonChangeEvent = buttonChangeEvent;
		this.mapTab = mapTab;
		this.configurationManager = configurationManager;
		this.mapXmlFileParser = mapSelectionParser;
		mapTabBtnState = new MapTabBtnState(mapTab, configurationManager);
		// All fields are assigned before the controller registers for connection events.
		configurationManager.addListener(this);
	}

	@Override
	public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
		LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
		// Only connect and disconnect actions are handled; any other action is logged and ignored.
		switch (event.getAction()) {
		case ECU_CONNECTED:
			onEcuConnect(event.getComponent(), event.getMode());
			break;
		case ECU_DISCONNECTED:
			onEcuDisconnect(event.getComponent());
			break;
		default:
			break;
		}
	}

	private void onEcuConnect(Constants.EcuType type, Constants.EcuMode mode) {
		// Display connects count only in APP mode, while a BCS250 connect (checked below) counts
		// in any mode.
		if (mode == Constants.EcuMode.APP) {
			switch (type) {
			case BUI270:
			case BUI275:
				nyonConnectionStateChangeAction();
				// Only the BUI27x displays switch the flash panel elements; a BUI350 connect
				// leaves them as they are.
				mapTab.setAllElementsOnFlashPanelVisible(true);
				break;
			case BUI350:
				if (settingHandler.isBui350Supported()) {
					nyonConnectionStateChangeAction();
				}
				break;
			default:
				break;
			}
		}
		if (type == Constants.EcuType.BCS250) {
			onBcsConnectionStateChanged(true);
		}
	}

	/**
	 * Unlike connect, disconnect does not look at the ECU mode.
	 */
	private void onEcuDisconnect(Constants.EcuType type) {
		switch (type) {
		case BUI270:
		case BUI275:
			// The old selection is cleared and detached first, so the rebuild that follows starts
			// from an empty selection.
			nyonDisconnectionAction();
			nyonConnectionStateChangeAction();
			mapTab.setAllElementsOnFlashPanelVisible(false);
			break;
		case BUI350:
			if (settingHandler.isBui350Supported()) {
				nyonDisconnectionAction();
				nyonConnectionStateChangeAction();
			}
			break;
		case BCS250:
			onBcsConnectionStateChanged(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: the tree is reloaded first, then buttons and editability are updated, and
	 * last the size display is reset to 0 of the current capacity.
	 */
	private void nyonConnectionStateChangeAction() {
		refreshLocalDisplayedMaps();
		refreshButtonStates();
		updateSingleTreeEditableState();
		resetDisplayedSelectedMapSize();
	}

	private void nyonDisconnectionAction() {
		clearMapSelection();
		removeTreeListener();
		resetDisplayedSelectedMapSize();
	}

	/**
	 * The tree is editable only while an HMI is connected and its component type is a Nyon.
	 */
	void updateSingleTreeEditableState() {
		boolean hmiConnected = configurationManager.getBikeIdentification().isHmiConnected();
		boolean isNyon = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType().isNyon();
		mapTab.getSingleTreeManager().setDisplayState(hmiConnected && isNyon);
	}

	private void clearMapSelection() {
		mapTab.getSingleTreeManager().getSelectionModel().clearSelection();
	}

	/**
	 * Only the first listener registered on the tree is removed from the check selection model;
	 * nothing happens if there is none.
	 */
	private void removeTreeListener() {
		TreeSelectionListener[] treeSelectionListeners = mapTab.getMapsTree().getTreeSelectionListeners();
		if (treeSelectionListeners != null && treeSelectionListeners.length > 0) {
			mapTab.getSingleTreeManager().getSelectionModel().removeTreeSelectionListener(treeSelectionListeners[0]);
		}
	}

	/**
	 * An empty list gives a selected size of 0, so the bar shows 0% and the label reads 0 of the
	 * capacity.
	 */
	private void resetDisplayedSelectedMapSize() {
		updateDisplayedSelectedMapSize(new ArrayList<>());
	}

	private void refreshButtonStates() {
		onMapTabButtonChanged(buttonChangeEvent);
	}

	private void onBcsConnectionStateChanged(boolean newState) {
		onMapTabButtonChanged(buttonChangeEvent.setBcsMode(newState));
	}

	/**
	 * Callable from any thread: on the event dispatch thread it runs at once, otherwise it is
	 * queued there.
	 */
	void onMapTabButtonChanged(MapTabBtnStateChangeEvent event) {
		if (SwingUtilities.isEventDispatchThread()) {
			onMapTabButtonChangedAction(event);
		} else {
			EventQueue.invokeLater(() -> onMapTabButtonChangedAction(event));
		}
	}

	private void onMapTabButtonChangedAction(MapTabBtnStateChangeEvent event) {
		LOGGER.debug("Refresh map tab button states: '{}'", event);
		JButton downloadButton = mapTab.getMapDownloadButton();
		// Every existing listener is removed before one is added, so repeated refreshes leave the
		// button with exactly one handler.
		Arrays.asList(downloadButton.getActionListeners()).forEach(downloadButton::removeActionListener);
		if (event.isDownLoadActive()) {
			downloadButton.setText(BUNDLE.getString("EBikeMapTab.btn_Download.abortDownload.text"));
			downloadButton.setToolTipText(null);
			downloadButton.addActionListener(e -> mapTab.getMapDownloadController().onAbordDownloadButtonPressed());
		} else {
			downloadButton.setText(BUNDLE.getString("EBikeMapTab.btn_Download.text"));
			downloadButton.setToolTipText(BUNDLE.getString("EBikeMapTab.btn_Download.tooltip"));
			downloadButton.addActionListener(e -> mapTab.getMapDownloadController().onMapsDownloadButtonPressed());
		}
		// Enabling and disabling the tab's buttons is left to MapTabBtnState.
		mapTabBtnState.onMapTabButtonChanged(event);
	}

	/**
	 * Triggered by the tree's selection listener; the checked paths are turned into MapData by the
	 * parser, and their sizes are summed.
	 */
	void onTreeSelectionChange() {
		LOGGER.debug("Refresh displayed computed maps size");
		TreePath[] checkingPaths = mapTab.getSingleTreeManager().getSelectionModel().getSelectionPaths();
		List<MapData> listOfSelectedMaps = mapXmlFileParser.getMapSelection(checkingPaths);
		updateDisplayedSelectedMapSize(listOfSelectedMaps);
	}

	/**
	 * Example with a BUI270 (capacity 500): a selection of 250 MB sets the bar to 50% in the
	 * normal colour; a selection of 600 MB sets it to 100% in red with a 2px red border. With
	 * capacity 0 the bar is left as it is, but the label and the button event are still updated.
	 */
	private void updateDisplayedSelectedMapSize(List<MapData> mapSelection) {
		double selectedMapSize = computeSizeSum(mapSelection);
		double maxMapSize = getNyonMemorySpace();
		JProgressBar progressBarMemory = mapTab.getMapsMemoryUsageProgressBar();
		if (maxMapSize > 0) {
			if (mapSelection.isEmpty() || (selectedMapSize >= 0 && selectedMapSize <= maxMapSize)) {
				// The int cast truncates, e.g. 333 of 1000 gives 33%.
				final int memoryFilled = (int) (100 * selectedMapSize / maxMapSize);
				progressBarMemory.setValue(memoryFilled);
				progressBarMemory.setForeground(SystemColor.textHighlight);
				mapTab.setDefaultBorder4MapsMemoryUsageProgressBar();
			} else {
				progressBarMemory.setValue(100);
				progressBarMemory.setForeground(Color.red);
				progressBarMemory.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
			}
			SwingUtilities.updateComponentTreeUI(progressBarMemory);
			progressBarMemory.validate();
		}
		// Both sizes are truncated to whole MB for the label, e.g. 249.7 shows as 249.
		mapTab.setMapsMemoryUsageLabelText(String.format(BUNDLE.getString("EBikeMapTab.lbl_MemoryText.text"), (int) selectedMapSize, (int) maxMapSize));
		onMapTabButtonChanged(buttonChangeEvent.setSelectedMapSize(selectedMapSize).setMaxMapSize(maxMapSize));
	}

	private double computeSizeSum(List<MapData> mapSelection) {
		double result = 0.0;
		for (MapData map : mapSelection) {
			result += map.getMapSize();
		}
		return result;
	}

	/**
	 * Returns 0 for any display other than BUI270, BUI275 or BUI350, and also for a BUI350 when
	 * BUI350 is not supported.
	 */
	private double getNyonMemorySpace() {
		double size = 0;
		ComponentType hmiType = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType();
		switch (hmiType) {
		case COMP_BUI270:
			size = BUI270_MEMORY_SPACE_MB;
			break;
		case COMP_BUI275:
			size = BUI275_MEMORY_SPACE_MB;
			break;
		case COMP_BUI350:
			if (settingHandler.isBui350Supported()) {
				size = BUI350_MEMORY_SPACE_MB;
			}
			break;
		default:
			break;
		}
		return size;
	}

	void updateDeleteButtonState() {
		// Starts as true, so when the repository configuration cannot be read the local maps count
		// as absent.
		boolean emtpyState = true;
		try {
			emtpyState = mapXmlFileParser.isRepositoryEmpty();
		} catch (ConfigurationNotFoundException ex) {
			LOGGER.warn("Disable map delete button, 'cause of map repository inconsistency", ex);
		}
		onMapTabButtonChanged(buttonChangeEvent.setLocalMapsExist(!emtpyState));
	}

	/**
	 * Reloads the tree first, then shows the new path, then rechecks whether any local maps exist.
	 */
	public void onLocalMapDirectoryConfigurationChanged() {
		LOGGER.info("Local map directory path (re)configured");
		refreshLocalDisplayedMaps();
		updateMapSourceTextField();
		updateDeleteButtonState();
	}

	private void updateMapSourceTextField() {
		try {
			String path = settingHandler.getLocalMapsRepositoryPath();
			JTextField textField = mapTab.getMapSourceFieldText();
			// The path is read on the calling thread and written to the field on the event thread.
			EventQueue.invokeLater(() -> {
				textField.setText(path);
				textField.setToolTipText(path);
			});
		} catch (ConfigurationNotFoundException ex) {
			LOGGER.warn("Updating map source text field failed!", ex);
		}
	}

	void onMapDownloadStart() {
		LOGGER.debug("Change GUI to maps download state");
		onMapTabButtonChanged(buttonChangeEvent.setDownLoadActive(true));
	}

	void onMapDownloadFinished() {
		LOGGER.debug("Change GUI back to normal operating state after map download");
		// The cancel flag is cleared together with the download flag; after that the delete button
		// state and the tree are recomputed from the repository as it now stands.
		onMapTabButtonChanged(buttonChangeEvent.setDownLoadActive(false).setCancelInProgress(false));
		updateDeleteButtonState();
		refreshLocalDisplayedMaps();
	}

	void refreshLocalDisplayedMaps() {
		LOGGER.debug("Refresh displayed maps.");
		try {
			refreshLocalDisplayedMapsTry();
		} catch (ConfigurationNotFoundException | XmlFileParsingException ex) {
			LOGGER.error("Refreshing local displayed maps failed!", ex);
			setEmtpyModelTreeView();
		}
	}

	private void refreshLocalDisplayedMapsTry() throws ConfigurationNotFoundException, XmlFileParsingException {
		HmiIdentification hmi = configurationManager.getBikeIdentification().getHmiIdentification();
		// Example: with BUI350 supported, no display connected, or a non-Nyon display, gives the
		// dual tree table; a connected Nyon gives the single tree. Without BUI350 support the
		// single tree is always used.
		if (settingHandler.isBui350Supported() && (!hmi.isConnected() || !hmi.getComponentType().isNyon())) {
			loadMapsFromRepositoryDualTree();
		} else {
			loadMapsFromRepositorySingleTree();
		}
	}

	private void loadMapsFromRepositorySingleTree() throws ConfigurationNotFoundException, XmlFileParsingException {
		JTree treeMaps = mapTab.getMapsTree();
		CheckTreeSelectionModel treeModel = mapTab.getSingleTreeManager().getSelectionModel();
		// The listeners are captured before the selection is cleared, so the same first listener
		// can be added back to the model after the swap.
		TreeSelectionListener[] treeSelectionListeners = treeMaps.getTreeSelectionListeners();
		treeModel.clearSelection();
		if (treeSelectionListeners != null && treeSelectionListeners.length > 0) {
			treeModel.removeTreeSelectionListener(treeSelectionListeners[0]);
		}
		treeMaps.setModel(new DefaultTreeModel(createSingleTreeFromRepository()));
		treeMaps.setRootVisible(true);
		if (treeSelectionListeners != null && treeSelectionListeners.length > 0) {
			treeModel.addTreeSelectionListener(treeSelectionListeners[0]);
		}
		// Puts the tree back if a message label from writeTextToDisplayedMapsTextArea occupies the
		// view.
		replaceLabelWithTreeIfNecessary(treeMaps);
	}

	private TreeNode createSingleTreeFromRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
		// The BUI350 tree is built only when BUI350 is supported and the identified display is a
		// BUI350; every other case gets the BUI27x tree.
		if (settingHandler.isBui350Supported() && configurationManager.getBikeIdentification().getHmiIdentification().getComponentType() == ComponentType.COMP_BUI350) {
			return mapXmlFileParser.createBui350TreeFromRepository();
		}
		return mapXmlFileParser.createBui27xTreeFromRepository();
	}

	private void loadMapsFromRepositoryDualTree() throws ConfigurationNotFoundException, XmlFileParsingException {
		TreeTable treeMaps = mapTab.getMapsTreeTable();
		// A new creator is made for each load, and the edit state is set before the nodes are
		// filled in.
		TreeTableCreator treeTableCreator = new TreeTableCreator(treeMaps);
		treeTableCreator.setDisplayEditState();
		treeTableCreator.setNodesToTreeTable(mapXmlFileParser.createDualTreeFromRepository());
	}

	private void replaceLabelWithTreeIfNecessary(JTree treeMaps) {
		JViewport viewport = mapTab.getDisplayedMapsScrollPane().getViewport();
		// Only the viewport's first child is checked; if it is a label, it is replaced by the
		// tree.
		if (viewport.getComponent(0) instanceof JLabel) {
			LOGGER.debug("Remove label from textarea");
			viewport.remove(0);
			viewport.add(treeMaps);
		}
	}

	private void setEmtpyModelTreeView() {
		// A model with a null root leaves the tree empty.
		mapTab.getMapsTree().setModel(new DefaultTreeModel(null));
	}

	@Override
	public void onMapsUptodateStateChange(boolean newMapsOnServer) {
		// An empty string blanks the label when the server has no newer maps.
		String text = newMapsOnServer ? BUNDLE.getString("EBikeMapTab.lblNewMapsAvailable.text.newMapsAvailableOnServer") : "";
		LOGGER.debug("Update NewMapsAvailableLabelText='{}'", text);
		mapTab.setNewMapsAvailableLabelText(text);
	}

	void writeTextToDisplayedMapsTextArea(String text) {
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setVerticalAlignment(SwingConstants.TOP);
		JScrollPane scrollPane = mapTab.getDisplayedMapsScrollPane();
		// Replaces whatever view the scroll pane holds with a top-left aligned message; a later
		// single-tree load swaps the tree back in.
		EventQueue.invokeLater(() -> scrollPane.setViewportView(label));
	}

}
