/*
 * Keeps a combo box of cycle computer display languages in step with the CYCLE_COMPUTER_LANGUAGE
 * configuration value. A user selection flows through the item listener, which validates it and
 * stores the language as an ISO name. setValue goes the other way: it turns an ISO name into a
 * display name and selects that index. validateSettings rebuilds the entry list for the connected
 * or containerised display type, then sets visibility and enabled state. Combo box indices and the
 * supportedlanguages list must line up, so entries are only ever suffixed with a hint or cut from
 * the end, never reordered.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.DisabledComboBoxModel;
import com.valsato.beds.gui.customcomponents.DisabledItemsComboBox;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuiLanguageElementController extends AbstractConfigurationElementController {
	private static final Logger LOGGER = LoggerFactory.getLogger(BuiLanguageElementController.class);

	private static final Version INTUVIA_MIN_SW_DANISH_LANGUAGE = new Version(5, 3, 0, 0);
	private static final Version INTUVIA_MIN_SW_SWEDISH_LANGUAGE = new Version(5, 4, 0, 0);
	private static final Version INTUVIA_MIN_SW_JAPANESE_LANGUAGE = new Version(5, 6, 0, 0);
	private static final Version KIOX_SUPPORT_MIN_VERSION = new Version(1, 2, 0, 1);

	/**
	 * This is the reference list of display names. A combo box index is always resolved here
	 * rather than through the box's own entries, because those entries may carry the update hint
	 * suffix.
	 */
	private final List<String> supportedlanguages = I18NUtil.getBuiLanguages();
	private final DisabledItemsComboBox comboBox;
	private ItemListener itemListener;

	public BuiLanguageElementController(BuiLanguageElement buiLanguageElement,
			ConfigurationManager configurationManager, RightsManager rightsManager) {
		super(buiLanguageElement, configurationManager, rightsManager);

		this.comboBox = (DisabledItemsComboBox) buiLanguageElement.getControlledComponent();
		init();
	}

	private void init() {
		// Model rebuilds detach this listener, so it reacts only to user selections and setValue
		// selections. Deselection events are ignored, which is why clearValue writes null itself.
		itemListener = event -> {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				LOGGER.debug("Bui language changed to '{}'", event.getItem());

				validateValue();
				configurationManager.setConfigurationValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE, getValue());
			}
		};
		comboBox.addItemListener(itemListener);
	}

	@Override
	public void validateValue() {
		// An index of -1, meaning nothing is selected, makes the element invalid.
		setValid(comboBox.getSelectedIndex() >= 0);
	}

	@Override
	public void validateSettings() {
		// Content is rebuilt first. Visibility and enabled state are then derived from the same
		// HMI and container data.
		validateContent();
		validateVisibility();
		validateState();
	}

	public void setValue(String value) {
		if (value != null) {
			String selectedLanguage = I18NUtil.convIso2DisplayName(value);

			if (StringUtils.isNotBlank(selectedLanguage)) {
				int index = supportedlanguages.indexOf(selectedLanguage);
				// A language is selected only when the name is known, the box currently holds that
				// many entries and the entry is enabled. For example, a BUI 3xx list drops the
				// last language, so that language falls through to clearValue.
				if (index >= 0 && comboBox.getItemCount() > index && !comboBox.isItemDisabled(index)) {
					comboBox.setSelectedIndex(index);
					validateValue();
					return;
				}
			}
		}
		// Any blank, unknown, unavailable or disabled value ends here, and the configuration then
		// also receives null.
		clearValue();
	}

	public String getValue() {
		int selectedIndex = comboBox.getSelectedIndex();
		if (selectedIndex >= 0 && selectedIndex < supportedlanguages.size()) {
			// The value is converted back through the reference list, so an entry shown with the
			// update hint still yields its plain ISO name.
			return I18NUtil.convDisplay2IsoName(supportedlanguages.get(selectedIndex));
		}
		return null;
	}

	@Override
	public void clearValue() {
		// This deselects without touching the model. The listener sees no SELECTED event, hence
		// the explicit null write below.
		comboBox.setSelectedItem(null);
		validateValue();
		configurationManager.setConfigurationValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE, null);
	}

	private void validateContent() {
		// IBD users branch on whether the connected HMI reports an application. Other users branch
		// on whether a container is loaded.
		if (rightsManager.isUserInLevel(UserLevel.IBD)) {
			validateContentForIbd();
		} else {
			validateContentForOem();
		}
	}

	private void validateContentForIbd() {
		if (configurationManager.getBikeIdentification().getHmiIdentification().isApplication()) {
			validateBikeContent();
		} else {
			validateContainerContent();
		}
	}

	private void validateContentForOem() {
		if (configurationManager.isContainerLoaded()) {
			validateContainerContent();
		} else {
			validateBikeContent();
		}
	}

	private void validateBikeContent() {
		ComponentType hmiType = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType();
		// HMI types other than BUI 33x, 35x and 25x leave the current list as it is.
		if (hmiType.isBUI33x() || hmiType.isBUI35x()) {
			validateBui3xxContent();
		} else if (hmiType.isBUI25x()) {
			Version hmiVersion = getVersionForConnectedHmi(hmiType);
			validateBui25xContent(hmiVersion);
		}
	}

	private void validateContainerContent() {
		if (containerHasFirmwareForComponent(ComponentType.COMP_BUI250)) {
			Version hmiVersion = getContainerVersionForComponent(ComponentType.COMP_BUI250);
			validateBui25xContent(hmiVersion);
		} else if (containerHasFirmwareForComponent(ComponentType.COMP_BUI350)) {
			validateBui3xxContent();
		} else {
			Version hmiVersion = getContainerVersionForComponent(ComponentType.COMP_BUI330);
			if (hmiVersion.compareTo(KIOX_SUPPORT_MIN_VERSION) >= 0) {
				validateBui3xxContent();
			} else {
				comboBox.removeAllItems();
				clearValue();
			}
		}
	}

	private void validateBui25xContent(Version hmiVersion) {
		// The listener is detached so the model swap and reselection below do not write
		// CYCLE_COMPUTER_LANGUAGE. It is reattached at the end.
		comboBox.removeItemListener(itemListener);

		String[] entries = supportedlanguages.toArray(new String[0]);
		boolean[] states = new boolean[entries.length];
		Arrays.fill(states, true);

		// Languages not supported by older firmware are disabled and marked with an update hint
		String updateMessage = BUNDLE.getString("EBikeConfigurationTab.displayLanguage.updateMessage");
		if (hmiVersion.compareTo(INTUVIA_MIN_SW_DANISH_LANGUAGE) > 0) {
			if (hmiVersion.compareTo(INTUVIA_MIN_SW_SWEDISH_LANGUAGE) <= 0) {
				entries[7] = entries[7] + updateMessage;
				states[7] = false;
				entries[8] = entries[8] + updateMessage;
				states[8] = false;
			}
		} else {
			entries[6] = entries[6] + updateMessage;
			states[6] = false;
			entries[7] = entries[7] + updateMessage;
			states[7] = false;
			entries[8] = entries[8] + updateMessage;
			states[8] = false;
		}
		if (hmiVersion.compareTo(INTUVIA_MIN_SW_JAPANESE_LANGUAGE) <= 0) {
			entries[9] = entries[9] + updateMessage;
			states[9] = false;
		}

		setDisplayLanguageEntries(entries, states);
		comboBox.addItemListener(itemListener);
	}

	private void validateBui3xxContent() {
		comboBox.removeItemListener(itemListener);

		// Takes every language except the last, in order. With ten languages, the box shows
		// indices 0 to 8.
		String[] entries = new String[supportedlanguages.size() - 1];
		boolean[] states = new boolean[entries.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = supportedlanguages.get(i);
			states[i] = true;
		}

		setDisplayLanguageEntries(entries, states);
		comboBox.addItemListener(itemListener);
	}

	private void setDisplayLanguageEntries(String[] entries, boolean[] states) {
		// The old index is kept so the selection survives the model swap. If that entry now
		// carries the update hint or no longer exists, the selection falls back to index 0.
		int selectedIndex = comboBox.getSelectedIndex();

		comboBox.setModel(new DisabledComboBoxModel(entries, states));
		if (selectedIndex >= entries.length || selectedIndex >= 0 && entries[selectedIndex]
				.contains(BUNDLE.getString("EBikeConfigurationTab.displayLanguage.updateMessage"))) {
			selectedIndex = 0;
		}
		// An old index of -1 stays -1 and leaves the box without a selection.
		comboBox.setSelectedIndex(selectedIndex);
	}

	private void validateState() {
		setEnabled(isIbdWithBuiConnected() || isAdminWithContainerOrBuiConnected());
	}

	private void validateVisibility() {
		boolean visible = false;
		ComponentType hmiType = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType();

		if (hmiType == ComponentType.NONE) {
			// With no HMI connected, the element shows when no container is loaded or when the
			// container holds supported display firmware.
			visible = !configurationManager.isContainerLoaded() || isBuiLanguageSettingSupportedByContainer();
		} else if (hmiType.isBUI25x() || hmiType.isBUI35x()) {
			visible = true;
		} else if (hmiType.isBUI33x()) {
			visible = validateVisibilityForBui33x();
		}
		// Any other HMI type keeps the element hidden.
		setVisible(visible);
		LOGGER.debug("Set visibility of the Language Element in the Configuration Tab to '{}'", visible);
	}

	private boolean validateVisibilityForBui33x() {
		Version swVersion;
		if (rightsManager.isUserInLevel(UserLevel.OEM)) {
			swVersion = hmiUpdateVersion(ComponentType.COMP_BUI330);
		} else {
			swVersion = versionFromStringOrZeroVersion(configurationManager.getBikeIdentification()
					.getHmiIdentification().getSwVersion());
		}
		return swVersion.compareTo(KIOX_SUPPORT_MIN_VERSION) >= 0;
	}

	private boolean isBuiLanguageSettingSupportedByContainer() {
		return containerHasFirmwareForComponent(ComponentType.COMP_BUI250)
				|| containerHasFirmwareForComponent(ComponentType.COMP_BUI350)
				|| getFirmwareVersionFromContainer(ComponentType.COMP_BUI330).compareTo(KIOX_SUPPORT_MIN_VERSION) >= 0;
	}

	@Override
	public String getDisplayTextForValue(String value) {
		return value;
	}

	@Override
	public boolean isValid() {
		ComponentType hmiType = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType();
		if (hmiType == ComponentType.NONE) {
			// Where the element is hidden or unsupported, true is returned, so an empty selection
			// there does not count as invalid. For example, a container without supported display
			// firmware passes with nothing selected.
			return valid || !isBuiLanguageSettingSupportedByContainer();
		} else if (hmiType.isBUI25x() || hmiType.isBUI35x()) {
			return valid;
		} else if (hmiType.isBUI33x() && validateVisibilityForBui33x()) {
			return valid;
		}
		return true;
	}
}
