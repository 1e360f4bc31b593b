/*
 * Drives the details panel of a loaded CFF2 container by listening for container configuration and
 * hardware connection events and handling each one later on the Swing event thread. A successful
 * load fills the text fields and the version table. An unload puts "-" placeholders back. A
 * BUI_RESET change syncs the reset checkbox with the container configuration. The BUI reset
 * checkbox is shown only to IBD-level users when the container holds a qualifying BUI version, and
 * it is enabled only when the connected HMI type matches and neither BMS1 nor BMS2 is connected.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.BoschConstants;
import com.valsato.ebike.common.util.BoschHelper;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cff2DetailsPanelController extends AbstractDetailsPanelController implements HardwareConnectionChangesListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(Cff2DetailsPanelController.class);

	private static final Version MIN_VERSION_BUI270_RESET = new Version(new Integer[] { 1, 5, 0, 0 });
	private static final Version MIN_VERSION_BUI275_RESET = new Version(new Integer[] { 2, 5, 0, 0 });

	private final Cff2DetailsPanel pnlCff2Details;
	private final RightsManager rightsManager;
	/**
	 * Read once in the constructor; validateEnabledStateBuiReset queries its HMI and BMS
	 * identifications each time it runs.
	 */
	private final BikeIdentification bikeIdentification;

	public Cff2DetailsPanelController(
			Cff2DetailsPanel detailsPanel,
			ConfigurationManager configManager,
			RightsManager rightManager) {
		super(detailsPanel, configManager);
		this.pnlCff2Details = detailsPanel;

		// The checkbox listener only touches containerConfig, so wiring it before
		// bikeIdentification and rightsManager are assigned never reaches an unset field.
		addListenersToPanel();

		this.bikeIdentification = configurationManager.getBikeIdentification();
		this.rightsManager = rightManager;
	}

	void setPnlVisible(boolean visible) {
		this.pnlCff2Details.setVisible(visible);
	}

	/**
	 * Shows or hides the ABS version label together with its text field.
	 */
	void setAbsTextFieldVisible(boolean visible) {
		this.pnlCff2Details.getLblAbsSwVersion().setVisible(visible);
		this.pnlCff2Details.getTxtAbsSwVersion().setVisible(visible);
	}

	private void addListenersToPanel() {
		pnlCff2Details.getChbBuiReset().addActionListener(evt -> chbBuiResetActionPerformed());
	}

	/**
	 * Copies the checkbox state into the container configuration whenever the box fires an action,
	 * such as a click. Swing's setSelected calls elsewhere in this class do not fire action
	 * events, so they do not reach this handler.
	 */
	private void chbBuiResetActionPerformed() {
		if (pnlCff2Details.getChbBuiReset().isSelected()) {
			containerConfig.setBuiResetEnabled(true);
		} else {
			containerConfig.setBuiResetEnabled(false);
		}
	}

	/**
	 * Handles an unload. Each detail field goes back to "-", the HMI table is reset, and the BAS
	 * variant info held by the BAS100 interface is cleared, so no value from the previous
	 * container remains.
	 */
	private void updateDetails() {
		pnlCff2Details.getTxtManufacturer().setText("-");
		pnlCff2Details.getTxtYear().setText("-");
		pnlCff2Details.getTxtBikeType().setText("-");
		pnlCff2Details.getTxtProductLine().setText("-");
		pnlCff2Details.getTxtBatterySwVersion().setText("-");
		pnlCff2Details.getTxtDuSwVersion().setText("-");
		pnlCff2Details.getTxtAbsSwVersion().setText("-");
		pnlCff2Details.getTxtApplParaVersion().setText("-");
		pnlCff2Details.getTxtToolVersion().setText("-");
		resetHmiTable();

		cffController.getBas100Interface().clearPreviousBasVariantInfo();
	}

	private void onContainerLoaded(ContainerConfigurationChangedEvent event) {
		// Only a load whose OPERATION_RESULT is OK fills the panel; a failed load leaves the
		// fields unchanged.
		if (event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK) {
			showContainerInfo();
		}
	}

	/**
	 * Does nothing unless a CFF2 container is loaded. The table and details are filled first, then
	 * the BUI reset check runs against the container versions, and the ABS field is updated last.
	 */
	private synchronized void showContainerInfo() {
		if (cffController.isCff2Loaded()) {
			fillBuiVersionTable();
			fillContainerDetails();

			validateBuiReset();
			updateTxtAbsSwVersion();
		}
	}

	@Override
	protected void fillContainerDetails() {
		pnlCff2Details.getTxtManufacturer().setText(containerConfig.getConfiguredParameterSet().getManufacturer());
		pnlCff2Details.getTxtYear()
				.setText(configurationManager.getContainerConfiguration().getConfiguredParameterSet().getModelYear());
		pnlCff2Details.getTxtBikeType().setText(
				BoschHelper.customizeBikeType(containerConfig.getConfiguredParameterSet().getBikeType().getXmlAttribute()));
		pnlCff2Details.getTxtProductLine()
				.setText(containerConfig.getConfiguredParameterSet().getProductLine().getDisplayNameWithGenCompType());
		pnlCff2Details.getTxtBatterySwVersion().setText(cffInterface.getBatSwVersionNotConnected());
		pnlCff2Details.getTxtDuSwVersion()
				.setText(cffController.getBoschContainerCommonInterface().getSwVersionConnectedDu(ComponentType.NONE, Constants.SystemType.NONE,
						configurationManager.getContainerConfiguration().getConfiguredParId()));
		pnlCff2Details.getTxtApplParaVersion().setText(
				cffInterface.getParameterVersion(configurationManager.getContainerConfiguration().getConfiguredParId()));
		pnlCff2Details.getTxtToolVersion().setText(cffInterface.getRequiredVciVersion());
	}

	/**
	 * Recomputes visibility, enabled state and selection of the BUI reset checkbox. Users below
	 * IBD level get it hidden and disabled.
	 */
	private void validateBuiReset() {
		if (pnlCff2Details.getChbBuiReset() != null) {
			boolean enabled = false;
			boolean visible = false;

			if (rightsManager.isUserInLevel(UserLevel.IBD)) {
				boolean bui270CffSupport = false;
				boolean bui275CffSupport = false;
				boolean bui330CffSupport = false;

				try {
					final String bui270CffVersion = cffInterface.getSwVersion(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, ComponentType.COMP_BUI270);
					final String bui275CffVersion = cffInterface.getSwVersion(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, ComponentType.COMP_BUI275);
					final String bui330CffVersion = cffInterface.getSwVersion(ComponentType.COMP_BUI330);

					bui270CffSupport = StringUtils.isNotBlank(bui270CffVersion)
							&& Version.parse(bui270CffVersion).compareTo(MIN_VERSION_BUI270_RESET) > 0;
					bui275CffSupport = StringUtils.isNotBlank(bui275CffVersion)
							&& Version.parse(bui275CffVersion).compareTo(MIN_VERSION_BUI275_RESET) > 0;
					bui330CffSupport = StringUtils.isNotBlank(bui330CffVersion);
					visible = bui270CffSupport || bui275CffSupport || bui330CffSupport;
				} catch (IOException | NumberFormatException ex) {
					LOGGER.error("Error parsing BUI software version from container", ex);
				}
				enabled = validateEnabledStateBuiReset(bui270CffSupport, bui275CffSupport, bui330CffSupport);
			}

			pnlCff2Details.getChbBuiReset().setVisible(visible);
			pnlCff2Details.getLblBuiReset().setVisible(visible);
			pnlCff2Details.getChbBuiReset().setEnabled(enabled);
			// A tick survives only while the box stays enabled; losing enablement unticks it.
			pnlCff2Details.getChbBuiReset().setSelected(pnlCff2Details.getChbBuiReset().isSelected() && enabled);
		}
	}

	/**
	 * Enablement follows the connected HMI type. Each of the three BUI types needs its own support
	 * flag and both BMS1 and BMS2 disconnected; any other HMI type yields false.
	 */
	private boolean validateEnabledStateBuiReset(boolean bui270CffSupport, boolean bui275CffSupport,
			boolean bui330CffSupport) {
		boolean enabled = false;
		switch (bikeIdentification.getHmiIdentification().getComponentType()) {
		case COMP_BUI270:
			enabled = bui270CffSupport && !bikeIdentification.getBms1Identification().isConnected()
					&& !bikeIdentification.getBms2Identification().isConnected();
			break;
		case COMP_BUI275:
			enabled = bui275CffSupport && !bikeIdentification.getBms1Identification().isConnected()
					&& !bikeIdentification.getBms2Identification().isConnected();
			break;
		case COMP_BUI330:
			enabled = bui330CffSupport && !bikeIdentification.getBms1Identification().isConnected()
					&& !bikeIdentification.getBms2Identification().isConnected();
			break;
		default:
			break;
		}
		return enabled;
	}

	/**
	 * Picks the dialog texts by whether the HMI is a BUI33x type. Cancel unticks the checkbox, and
	 * the result is true only for OK.
	 */
	public boolean confirmBuiReset() {
		final String title;
		final String message;

		if (bikeIdentification.getHmiIdentification().getComponentType().isBUI33x()) {
			title = BUNDLE.getString("EBikeConfigurationTab.KioxReset.title");
			message = BUNDLE.getString("EBikeConfigurationTab.KioxReset.message");
		} else {
			title = BUNDLE.getString("EBikeConfigurationTab.BuiReset.text");
			message = BUNDLE.getString("EBikeConfigurationTab.NyonReset.message");
		}
		final int response = TestableJOptionPane.showConfirmDialog(message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.CANCEL_OPTION) {
			pnlCff2Details.getChbBuiReset().setSelected(false);
		}
		return response == JOptionPane.OK_OPTION;
	}

	public Cff2VariantsPanel getVariantsPanel() {
		return pnlCff2Details.getVariantsPanel();
	}

	/**
	 * Only changes triggered by BUI_RESET reach the checkbox; other CHANGED events leave it as is.
	 */
	private void updateBuiReset(ContainerConfigurationChangedEvent event) {
		if (event.getTrigger() == ContainerConfigurationChangedEvent.Trigger.BUI_RESET) {
			pnlCff2Details.getChbBuiReset().setSelected(containerConfig.isBuiResetEnabled());
		}
	}

	@Override
	public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
		LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
		EventQueue.invokeLater(() -> {
			LOGGER.debug("Process HardwareConnectionChangedEvent: '{}'", event);
			switch (event.getAction()) {
			case ECU_CONNECTED:
			case ECU_DISCONNECTED:
				validateBuiReset();
				break;
			default:
				break;
			}
		});
	}

	/**
	 * Also deferred to the event dispatch thread. CHANGED, LOADED and UNLOADED go to their
	 * handlers, and any other action is ignored.
	 */
	public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
		LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
		EventQueue.invokeLater(() -> {
			LOGGER.debug("Process ContainerConfigurationChangedEvent: '{}'", event);
			switch (event.getAction()) {
			case CHANGED:
				updateBuiReset(event);
				break;
			case LOADED:
				onContainerLoaded(event);
				break;
			case UNLOADED:
				updateDetails();
				break;
			default:
				break;
			}
		});
	}
}
