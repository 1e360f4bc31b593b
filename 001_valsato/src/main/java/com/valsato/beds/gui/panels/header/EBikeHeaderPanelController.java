/*
 * Keeps the header status panel in step with which bike control units are connected and in which
 * mode they run. Updates come from connection-state refreshes, hardware connect/disconnect events,
 * flash progress and GUI mode switches; the first three are queued onto the Swing event thread
 * with EventQueue.invokeLater. Connect and disconnect paths both end in notifyComponent, which
 * picks a per-component handler by ECU type to set that unit's label, visibility and state. Status
 * text and colour follow the EcuMode, and the panel background follows whether the sample
 * validator flags the unit. Battery labels are rebuilt from bikeIdentification, choosing between
 * the PowerTube and PowerPack wording and numbering them when two batteries are present.
 */
package com.valsato.beds.gui.panels.header;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.service.guimanager.api.GuiManager.GuiMode;
import com.valsato.beds.gui.service.guimanager.api.GuiModeChangedListener;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.samplevalidator.api.SampleValidator;
import com.valsato.beds.samplevalidator.impl.SampleValidatorFactory;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateRefreshEvent;
import com.valsato.beds.service.ecuflash.api.FlashProgressEventListener;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure.FlashProgressType;
import com.valsato.beds.service.ecuflash.impl.event.FlashProgressEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.configuration.Constants.EcuType;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.awt.Color;
import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller to update the status panel shown in the header.
 */
public class EBikeHeaderPanelController implements EcuConnectionStateHandler.EcuConnectionStateRefreshListener,
		FlashProgressEventListener, GuiModeChangedListener, HardwareConnectionChangesListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(EBikeHeaderPanelController.class);
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	private static final Color RED = GuiColors.RED;
	private static final Color ORANGE = Color.ORANGE;
	private static final Color GREEN = GuiColors.GREEN;
	/**
	 * Panel background used instead of PANEL_BLUE when the sample validator reports the unit as a
	 * sample.
	 */
	private static final Color SAMPLE_ECU = new Color(153, 0, 61);
	private static final Color PANEL_BLUE = GuiColors.LIGHT_BLUISH;

	/**
	 * Numbers appended to the battery labels in the two-battery layout, giving "<label> 1:" and
	 * "<label> 2:".
	 */
	private static final int BBP1 = 1;
	private static final int BBP2 = 2;

	/**
	 * Battery counts passed to setBatteryDisplayNames; any other count makes it do nothing.
	 */
	private static final int ONE_BATTERY = 1;
	private static final int TWO_BATTERIES = 2;

	private static final String BCT_CON_LBL_TEXT = ComponentType.COMP_BCT100.getDisplayName() + ":";
	/**
	 * Unlike BCT and BCS, the ABS caption comes from the resource bundle, keyed by
	 * "ComponentType." followed by the component constant.
	 */
	private static final String ABS_CON_LBL_TEXT = BUNDLE.getString("ComponentType." + ComponentType.COMP_BBA100) + ":";
	private static final String BCS_CON_LBL_TEXT = ComponentType.COMP_BCS250.getDisplayName() + ":";

	/**
	 * Format pattern that receives the battery label as its single argument in every tooltip built
	 * below.
	 */
	private static final String BBP_TOOLTIP_TEXT_GENERIC = BUNDLE.getString("EBikeHeader.panel_BaPa.toolTipText");

	private static final String NOT_CONNECTED = BUNDLE.getString("EBikeHeader.NOT_CONNECTED");
	private static final String CONNECTED_APP = BUNDLE.getString("EBikeHeader.CONNECTED");
	private static final String CONNECTED_FBL = BUNDLE.getString("EBikeHeader.CONNECTED_BOOTLOADER");
	private static final String CONNECTED_PROGRAMMING = BUNDLE.getString("EBikeHeader.CONNECTED_PROGRAMMING");

	private static final String LABEL_POWERPACK = BUNDLE.getString("EBikeServiceTab.TAB_BAPA");
	private static final String LABEL_POWERTUBE = BUNDLE.getString("ProductName.powerTube");

	/**
	 * Appended only to the APP and PROGRAMMING texts when the unit is a sample.
	 */
	private static final String SAMPLE_APPENDIX = " | " + BUNDLE.getString("EBikeHeader.Sample");

	/**
	 * Read once in the constructor and queried again on each event, so its connection flags at
	 * event time decide the layout.
	 */
	private final transient BikeIdentification bikeIdentification;
	private final transient ConfigurationManager configurationManager;
	private final transient EcuConnectionStateHandler ecuConnectionStateHandler;

	private final transient EBikeHeaderPanel pnlHeader;

	private final transient SampleValidator sampleValidator;

	/**
	 * Listeners are registered inside the constructor through init, so callbacks can arrive before
	 * the constructor returns.
	 */
	public EBikeHeaderPanelController(EBikeHeaderPanel panel, ConfigurationManager configurationManager,
			EcuConnectionStateHandler ecuConnectionStateHandler) {
		this.pnlHeader = panel;
		this.configurationManager = configurationManager;
		this.bikeIdentification = configurationManager.getBikeIdentification();
		this.ecuConnectionStateHandler = ecuConnectionStateHandler;
		this.sampleValidator = SampleValidatorFactory.getSampleValidator();
		init();
	}

	private void init() {
		GuiManagerImpl.getInstance().addGuiModeChangedListener(this);
		configurationManager.addListener(this);
		ecuConnectionStateHandler.subscribeEcuConnectionStateRefreshEvents(this);
		// Needs a BMS1 identification with a component type, since mapBatteryLabel dereferences
		// both.
		pnlHeader.setPowerPack1Label(mapBatteryLabel(bikeIdentification.getBms1Identification()) + ":");
		pnlHeader.setPowerPack1Tooltip(String.format(BBP_TOOLTIP_TEXT_GENERIC,  //
				mapBatteryLabel(bikeIdentification.getBms1Identification())));
	}
	
	/**
	 * Hides the optional units and marks the first row as not connected; it leaves the first row's
	 * visibility as it is.
	 */
	public void setBikeNotConnected() {
		pnlHeader.setBctVisible(false);
		pnlHeader.setBcsVisible(false);
		pnlHeader.setAbsVisible(false);
		pnlHeader.setPowerPack2Visible(false);
		pnlHeader.setHmiState(NOT_CONNECTED, RED, PANEL_BLUE);
		pnlHeader.setDuState(NOT_CONNECTED, RED, PANEL_BLUE);
		pnlHeader.setPowerPack1State(NOT_CONNECTED, RED, PANEL_BLUE);
	}

	/**
	 * Ignores any connected flag: a BCT disconnect also lands here, so the BCT stays the only
	 * visible unit and just shows the not-connected state.
	 */
	private void onBctConnected(Color color, String text, Color panelBackground) {
		// set the label on top of the BCT
		pnlHeader.setBctLabel(BCT_CON_LBL_TEXT);
		// set everything except BCT invisible
		this.setFirstRowVisible(false);
		pnlHeader.setPowerPack2Visible(false);
		pnlHeader.setAbsVisible(false);
		// set only the BCT visible
		pnlHeader.setBctVisible(true);
		pnlHeader.setBctState(text, color, panelBackground);
	}

	/**
	 * ABS visibility follows the connected flag, and the BCT is hidden because it is only shown on
	 * its own.
	 */
	private void onAbsConnected(boolean connected, Color color, String text, Color panelBackground) {
		// set the label on top of the ABS
		pnlHeader.setAbsLabel(ABS_CON_LBL_TEXT);
		pnlHeader.setAbsVisible(connected);
		pnlHeader.setBctVisible(false);
		pnlHeader.setAbsState(text, color, panelBackground);
	}

	private void onBcsConnected(boolean connected, Color color, String text, Color panelBackground) {
		// set the label on top of the BCS
		pnlHeader.setBcsLabel(BCS_CON_LBL_TEXT);
		pnlHeader.setBcsVisible(connected);
		pnlHeader.setBctVisible(false);
		pnlHeader.setBcsState(text, color, panelBackground);
	}

	/**
	 * Any HMI event, connect or disconnect, shows the first row; only a disconnect also hides the
	 * second battery and ABS, while BCS is left unchanged.
	 */
	private void onHmiConnected(boolean connected, Color color, String text, Color panelBackground) {
		// set the state of all components visible in the bike header
		this.setFirstRowVisible(true);
		if (!connected) {
			pnlHeader.setPowerPack2Visible(false);
			pnlHeader.setAbsVisible(false);
		}
		pnlHeader.setBctVisible(false);
		pnlHeader.setHmiState(text, color, panelBackground);
	}

	private void onDuConnected(Color color, String text, Color panelBackground) {
		pnlHeader.setDuState(text, color, panelBackground);
	}

	private void onFirstPpConnected(boolean connected, Color color, String text, Color panelBackground) {
		// The layout is chosen from the bike's BMS2 flag rather than from this event, so with a
		// second battery present both labels are renumbered.
		boolean dualBatteryBike = bikeIdentification.isBms2Connected();
		setBatteryDisplayNames(connected, dualBatteryBike ? TWO_BATTERIES : ONE_BATTERY);
		pnlHeader.setPowerPack1State(text, color, panelBackground);
	}

	/**
	 * The second battery slot is shown only while connected, and always uses the numbered
	 * two-battery labels.
	 */
	private void onSecondPpConnected(boolean connected, Color color, String text, Color panelBackground) {
		pnlHeader.setPowerPack2Visible(connected);
		setBatteryDisplayNames(connected, TWO_BATTERIES);
		pnlHeader.setPowerPack2State(text, color, panelBackground);
	}

	@Override
	public void onEcuConnectionStateRefresh(EcuConnectionStateRefreshEvent event) {
		LOGGER.debug("EcuConnectionStateRefreshEvent received: '{}'", event);
		// The event is received off the Swing thread, so the panel update is queued to the event
		// dispatch thread.
		EventQueue.invokeLater(() -> onEcuConnect(event.getEcuType(), event.getEcuMode()));
	}

	/**
	 * Always reports connected=true; for example mode FBL on a sample unit gives the bootloader
	 * text without the sample suffix, orange, and the sample background.
	 */
	private void onEcuConnect(EcuType type, EcuMode mode) {
		boolean sampleEcu = sampleValidator.checkEcuForSample(type, bikeIdentification);

		notifyComponent(true, type, getStatusColor(mode), //
				getStatusText(mode, sampleEcu), //
				getPanelBackgroundColor(sampleEcu));

	}

	/**
	 * Synchronized so concurrent calls cannot interleave their panel updates; ECU types not listed
	 * in the switch are ignored.
	 */
	private synchronized void notifyComponent(boolean connected, EcuType type, Color color, String text,
			Color panelBackground) {
		switch (type) {
		case BCS250:
			onBcsConnected(connected, color, text, panelBackground);
			break;
		case BCT:
			onBctConnected(color, text, panelBackground);
			break;
		case BAS100:
			onAbsConnected(connected, color, text, panelBackground);
			break;
		case BUI21X:
		case BUI25X:
		case BUI270:
		case BUI275:
		case BUI330:
		case BUI350:
		case COBI:
			onHmiConnected(connected, color, text, panelBackground);
			break;
		case CLASSIC_DU:
		case VICTOR_DU:
			onDuConnected(color, text, panelBackground);
			break;
		case CLASSIC_PP:
		case VICTOR_PP1:
			onFirstPpConnected(connected, color, text, panelBackground);
			break;
		case VICTOR_PP2:
			onSecondPpConnected(connected, color, text, panelBackground);
			break;
		default:
			break;
		}

	}

	/**
	 * A disconnect always shows red, the not-connected text and the normal background, and never
	 * the sample colour.
	 */
	private void onEcuDisconnect(EcuType type) {
		final String text = NOT_CONNECTED;
		final Color color = RED;
		final Color pnlBackground = getPanelBackgroundColor(false);
		notifyComponent(false, type, color, text, pnlBackground);
	}

	private void setBatteryDisplayNames(boolean connected, int numberOfBatteries) {
		if (numberOfBatteries == ONE_BATTERY) {
			adjustPp1DisplayName(connected);
		} else if (numberOfBatteries == TWO_BATTERIES) {
			adjustPp2DisplayName(connected);
		}
	}

	/**
	 * When disconnected the generic PowerPack wording replaces the PowerTube/PowerPack choice
	 * taken from the BMS1 identification.
	 */
	private void adjustPp1DisplayName(boolean connected) {
		if (connected) {
			pnlHeader.setPowerPack1Label(mapBatteryLabel(bikeIdentification.getBms1Identification()) + ":");
			pnlHeader.setPowerPack1Tooltip(String.format(BBP_TOOLTIP_TEXT_GENERIC,  //
					mapBatteryLabel(bikeIdentification.getBms1Identification())));
		} else {
			pnlHeader.setPowerPack1Label(LABEL_POWERPACK + ":");
			pnlHeader.setPowerPack1Tooltip(String.format(BBP_TOOLTIP_TEXT_GENERIC, LABEL_POWERPACK));
		}
	}

	/**
	 * Connected: both labels are numbered, e.g. a PowerTube first and PowerPack second give
	 * "<PowerTube> 1:" and "<PowerPack> 2:". Disconnected: only the first label is rewritten, and
	 * it keeps the "1" only if BMS2 is still present while BMS1 is gone; the second label is left
	 * unchanged.
	 */
	private void adjustPp2DisplayName(boolean connected) {
		if (connected) {
			pnlHeader.setPowerPack1Label(mapBatteryLabel(bikeIdentification.getBms1Identification()) + " " + BBP1 + ":");
			pnlHeader.setPowerPack1Tooltip(String.format(BBP_TOOLTIP_TEXT_GENERIC,  //
					mapBatteryLabel(bikeIdentification.getBms1Identification())));
			pnlHeader.setPowerPack2Label(mapBatteryLabel(bikeIdentification.getBms2Identification()) + " " + BBP2 + ":");
			pnlHeader.setPowerPack2Tooltip(String.format(BBP_TOOLTIP_TEXT_GENERIC,  //
					mapBatteryLabel(bikeIdentification.getBms2Identification())));
		} else {
			if (bikeIdentification.isBms2Connected() && !bikeIdentification.isBms1Connected()) {
				pnlHeader.setPowerPack1Label(LABEL_POWERPACK + " " + BBP1 + ":");
			} else {
				pnlHeader.setPowerPack1Label(LABEL_POWERPACK + ":");
			}
			pnlHeader.setPowerPack1Tooltip(String.format(BBP_TOOLTIP_TEXT_GENERIC, LABEL_POWERPACK));
		}
	}

	/**
	 * The first row is the HMI, drive unit and first battery.
	 */
	public void setFirstRowVisible(boolean visible) {
		pnlHeader.setHmiVisible(visible);
		pnlHeader.setDuVisible(visible);
		pnlHeader.setPowerPack1Visible(visible);
	}

	/**
	 * The sample check uses BUI21X as the HMI type regardless of which HMI is fitted; the other
	 * setters below likewise each pass a single fixed type.
	 */
	public void setHmiState(EcuMode mode) {
		boolean isSample = sampleValidator.checkEcuForSample(EcuType.BUI21X, bikeIdentification);
		pnlHeader.setHmiState(getStatusText(mode, isSample), getStatusColor(mode), getPanelBackgroundColor(isSample));
	}

	public void setDuState(EcuMode mode) {
		boolean isSample = sampleValidator.checkEcuForSample(EcuType.VICTOR_DU, bikeIdentification);
		pnlHeader.setDuState(getStatusText(mode, isSample), getStatusColor(mode), getPanelBackgroundColor(isSample));
	}

	public void setPp1State(EcuMode mode) {
		boolean isSample = sampleValidator.checkEcuForSample(EcuType.VICTOR_PP1, bikeIdentification);
		pnlHeader.setPowerPack1State(getStatusText(mode, isSample), getStatusColor(mode), getPanelBackgroundColor(isSample));
	}

	public void setPp2State(EcuMode mode) {
		boolean isSample = sampleValidator.checkEcuForSample(EcuType.VICTOR_PP2, bikeIdentification);
		pnlHeader.setPowerPack2State(getStatusText(mode, isSample), getStatusColor(mode), getPanelBackgroundColor(isSample));
	}

	public void setAbsState(EcuMode mode) {
		boolean isSample = sampleValidator.checkEcuForSample(EcuType.BAS100, bikeIdentification);
		pnlHeader.setAbsState(getStatusText(mode, isSample), getStatusColor(mode), getPanelBackgroundColor(isSample));
	}

	public void setBcsState(EcuMode mode) {
		boolean isSample = sampleValidator.checkEcuForSample(EcuType.BCS250, bikeIdentification);
		pnlHeader.setBcsState(getStatusText(mode, isSample), getStatusColor(mode), getPanelBackgroundColor(isSample));
	}

	public void setBctState(EcuMode mode) {
		boolean isSample = sampleValidator.checkEcuForSample(EcuType.BCT, bikeIdentification);
		pnlHeader.setBctState(getStatusText(mode, isSample), getStatusColor(mode), getPanelBackgroundColor(isSample));
	}

	/**
	 * Only APP and PROGRAMMING carry the sample suffix, e.g. APP on a sample gives CONNECTED_APP +
	 * " | " + the sample text; FBL and MASS_STORAGE share the bootloader text, and NONE or any
	 * unlisted mode reads as not connected.
	 */
	private String getStatusText(EcuMode mode, boolean isSample) {
		String text;

		switch (mode) {
		case APP:
			text = CONNECTED_APP + (isSample ? SAMPLE_APPENDIX : "");
			break;
		case FBL:
		case MASS_STORAGE:
			text = CONNECTED_FBL;
			break;
		case PROGRAMMING:
			text = CONNECTED_PROGRAMMING + (isSample ? SAMPLE_APPENDIX : "");
			break;
		case NONE:
		default:
			text = NOT_CONNECTED;
			break;
		}

		return text;
	}

	/**
	 * Green for application mode, orange for bootloader, mass-storage and programming, red
	 * otherwise, matching the texts from getStatusText.
	 */
	private Color getStatusColor(EcuMode mode) {
		Color color;

		switch (mode) {
		case APP:
			color = GREEN;
			break;
		case FBL:
		case MASS_STORAGE:
		case PROGRAMMING:
			color = ORANGE;
			break;
		case NONE:
		default:
			color = RED;
			break;
		}

		return color;
	}

	/**
	 * The PowerTube label wins whenever the identification's component type reports itself as a
	 * PowerTube.
	 */
	private String mapBatteryLabel(EcuIdentification config) {
		if (config.getComponentType().isPowerTube()) {
			return LABEL_POWERTUBE;
		}
		return LABEL_POWERPACK;
	}

	@Override
	public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
		LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

		// Component and mode are read from the event inside the queued lambda on the event thread;
		// any other action is ignored.
		switch (event.getAction()) {
		case ECU_CONNECTED:
			EventQueue.invokeLater(() -> onEcuConnect(event.getComponent(), event.getMode()));
			break;
		case ECU_DISCONNECTED:
			EventQueue.invokeLater(() -> onEcuDisconnect(event.getComponent()));
			break;
		default:
			break;
		}
	}

	@Override
	public String getOrderingName() {
		return "HeaderPanel";
	}

	@Override
	public void onFlashProgress(FlashProgressEvent event) {
		// Each progress type is mapped to its own update method, which runs on the event dispatch
		// thread; unknown types are only traced.
		LOGGER.debug("Received FlashProgressEvent {} {}", event.getComponentType(), event.getProgress());
		FlashProgressType type = event.getProgressType();
		switch (type) {
		case HMI:
			EventQueue.invokeLater(() -> updateHmiState(event.getProgress()));
			break;
		case BCT:
			EventQueue.invokeLater(() -> updateBctState(event.getProgress()));
			break;
		case BCS:
			EventQueue.invokeLater(() -> updateBcsState(event.getProgress()));
			break;
		case DU:
			EventQueue.invokeLater(() -> updateDuState(event.getProgress()));
			break;
		case ABS:
			EventQueue.invokeLater(() -> updateAbsState(event.getProgress()));
			break;
		case BMS1:
			EventQueue.invokeLater(() -> updatePp1State(event.getProgress()));
			break;
		case BMS2:
			EventQueue.invokeLater(() -> updatePp2State(event.getProgress()));
			break;
		default:
			LOGGER.trace("Received unhandled flash progress type: {}", type);
		}
	}

	/**
	 * Progress strictly between 0 and 100 shows the HMI as programming and the drive unit, both
	 * batteries and ABS as not connected; exactly 100 restores only the HMI to application mode.
	 * Zero, negative or above-100 values change nothing.
	 */
	private void updateHmiState(int progress) {
		if (progress > 0 && progress < 100) {
			// Everything is resetting
			setHmiState(EcuMode.PROGRAMMING);
			setDuState(EcuMode.NONE);
			setPp1State(EcuMode.NONE);
			setPp2State(EcuMode.NONE);
			setAbsState(EcuMode.NONE);
		} else if (progress == 100) {
			setHmiState(EcuMode.APP);
		}
	}

	/**
	 * Same thresholds as the HMI: 1 to 99 shows programming, 100 shows application mode, any other
	 * value is ignored.
	 */
	private void updateBctState(int progress) {
		if (progress > 0 && progress < 100) {
			setBctState(EcuMode.PROGRAMMING);
		} else if (progress == 100) {
			setBctState(EcuMode.APP);
		}
	}

	private void updateBcsState(int progress) {
		if (progress > 0 && progress < 100) {
			setBcsState(EcuMode.PROGRAMMING);
		} else if (progress == 100) {
			setBcsState(EcuMode.APP);
		}
	}

	private void updateAbsState(int progress) {
		if (progress > 0 && progress < 100) {
			setAbsState(EcuMode.PROGRAMMING);
		} else if (progress == 100) {
			setAbsState(EcuMode.APP);
		}
	}

	private void updateDuState(int progress) {
		if (progress > 0 && progress < 100) {
			setDuState(EcuMode.PROGRAMMING);
		} else if (progress == 100) {
			setDuState(EcuMode.APP);
		}
	}

	/**
	 * At 100 the drive unit state is restored from its identification's current mode, but only on
	 * a single-battery bike.
	 */
	private void updatePp1State(int progress) {
		if (progress > 0 && progress < 100) {
			setPp1State(EcuMode.PROGRAMMING);
		} else if (progress == 100) {
			setPp1State(EcuMode.APP);
			if (!bikeIdentification.isBms2Connected()) {
				// with a single battery the DU state is refreshed here, otherwise after PP2
				setDuState(bikeIdentification.getDuIdentification().getMode());
			}
		}
	}

	/**
	 * On completion the second battery is marked as running and the drive unit state is restored
	 * from its identification.
	 */
	private void updatePp2State(int progress) {
		if (progress > 0 && progress < 100) {
			setPp2State(EcuMode.PROGRAMMING);
		} else if (progress == 100) {
			setPp2State(EcuMode.APP);
			setDuState(bikeIdentification.getDuIdentification().getMode());
		}
	}

	/**
	 * Chooses between the two backgrounds shared by every state setter and the disconnect path.
	 */
	private Color getPanelBackgroundColor(boolean isSample) {

		if (isSample) {
			return SAMPLE_ECU;
		}
		return PANEL_BLUE;

	}

	@Override
	public void onGuiModeChanged(GuiMode newMode, GuiMode oldMode) {
		switch (newMode) {
		case EBIKE:
			if (!bikeIdentification.isHmiConnected()) {
				setBikeNotConnected();
				setFirstRowVisible(true);
			}
			break;
		case BCT:
			if (!bikeIdentification.isBctConnected()) {
				onEcuDisconnect(EcuType.BCT);
			}
			break;
		case BCS:
			if (!bikeIdentification.isBcsConnected()) {
				onEcuDisconnect(EcuType.BCS250);
			}
			break;
		default:
			break;
		}
	}
}
