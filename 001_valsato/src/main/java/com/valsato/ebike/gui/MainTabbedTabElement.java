/*
 * Pairs a tab's GUI component with the fixed presentation data for that kind of tab: the label and
 * tooltip resource keys, the component names given to the tab header and its parent, and the
 * normal and alternative icon paths. The data is chosen once, in the constructor, by the
 * component's exact runtime class, and the public getters just forward to the chosen enum
 * constant. The only mutable state is the alternative-icon flag, which callers set to choose which
 * icon path is used.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanel;
import com.valsato.beds.gui.crm.CrmMainTabPanel;
import com.valsato.beds.gui.panels.bct.bcs.configuration.BcsConfigurationTab;
import com.valsato.beds.gui.panels.bct.bcs.configuration.BctConfigurationTab;
import com.valsato.beds.gui.panels.bct.tab.BctMeasurementTabPanel;
import com.valsato.beds.gui.panels.mapstab.EBikeMapTab;
import com.valsato.ebike.gui.tabSettings.EBikeSettingsTab;

import java.awt.Component;

public class MainTabbedTabElement {

	private Component guiComponent;
	/**
	 * Stays null when the component's class matches none of the known tab classes; every getter
	 * that reads it then throws a NullPointerException.
	 */
	private COMPONENT_ATTRIBUTES attributes;
	/**
	 * False until setAlternativeIcon is called, so a new element uses the normal icon.
	 */
	private boolean isAlternativeIcon = false;

	public MainTabbedTabElement(Component comp) {
		this.guiComponent = comp;
		setAttributes();
	}

	/**
	 * Compares classes with ==, so a subclass of a listed tab class gets no attributes; for
	 * example a component whose class extends EBikeMapTab leaves attributes null.
	 */
	private void setAttributes() {
		if (guiComponent.getClass() == BikeConfigurationPanel.class) {
			this.attributes = COMPONENT_ATTRIBUTES.CONFIGURATION;
		} else if (guiComponent.getClass() == BcsConfigurationTab.class) {
			this.attributes = COMPONENT_ATTRIBUTES.CONFIGURATION_BSC;
		} else if (guiComponent.getClass() == BctConfigurationTab.class) {
			this.attributes = COMPONENT_ATTRIBUTES.CONFIGURATION_BCT;
		} else if (guiComponent.getClass() == DiagnosticTab.class) {
			this.attributes = COMPONENT_ATTRIBUTES.DIAGNOSTIC;
		} else if (guiComponent.getClass() == CrmMainTabPanel.class) {
			this.attributes = COMPONENT_ATTRIBUTES.CRM_SERVICE;
		} else if (guiComponent.getClass() == EBikeSupportTab.class) {
			this.attributes = COMPONENT_ATTRIBUTES.SUPPORT;
		} else if (guiComponent.getClass() == EBikeSettingsTab.class) {
			this.attributes = COMPONENT_ATTRIBUTES.SETTINGS;
		} else if (guiComponent.getClass() == EBikeMapTab.class) {
			this.attributes = COMPONENT_ATTRIBUTES.MAP;
		} else if (guiComponent.getClass() == BctMeasurementTabPanel.class) {
			this.attributes = COMPONENT_ATTRIBUTES.MEASUREMENT;
		}
	}

	public Component getGuiComponent() {
		return guiComponent;
	}

	public String getLanguageFileNameKey() {
		return attributes.getLanguageFileNameKey();
	}

	public String getTabName() {
		return attributes.getTabName();
	}

	public String getParentTabName() {
		return attributes.getParentTabName();
	}

	public String getIconPath() {
		return attributes.getIconPath();
	}

	public String getAlternativeIconPath() {
		return attributes.getAlternativeIconPath();
	}

	/**
	 * Returns the tooltip key used when the tab is first set up; getAlternativeToolTipKey holds
	 * the replacement, which is null for every entry except DIAGNOSTIC.
	 */
	public String getDefaultToolTipKey() {
		return attributes.getLanguageFileToolTipKey();
	}

	public String getAlternativeToolTipKey() {
		return attributes.getAlternativeFileToolTipKey();
	}

	public boolean isAlternativeIcon() {
		return isAlternativeIcon;
	}

	public void setAlternativeIcon(boolean isAlternativeIcon) {
		this.isAlternativeIcon = isAlternativeIcon;
	}

	/**
	 * Constructor arguments are, in order: label key, tab header name, parent container name, icon
	 * path, alternative icon path, default tooltip key and alternative tooltip key; null means the
	 * entry has none of that item.
	 */
	private enum COMPONENT_ATTRIBUTES {
		/**
		 * Only this entry names the header's parent container; the three configuration entries
		 * share the same label key and icon and differ in header name and, for BCT, tooltip key.
		 */
		CONFIGURATION("EBikeMainTabbed.configurationTab.text", "pnlTabConfigBike", "pnlTabbedMainSubComponent",
				"resources/config.png", null, "EBikeMainTabbed.configurationTab.toolTipText", null),
		CONFIGURATION_BSC("EBikeMainTabbed.configurationTab.text", "pnlTabConfigBcs", null, "resources/config.png",
				null, "EBikeMainTabbed.configurationTab.toolTipText", null),
		CONFIGURATION_BCT("EBikeMainTabbed.configurationTab.text", "pnlTabConfigBct", null, "resources/config.png",
				null, "EBikeMainTabbed.configurationTab.bct.toolTipText", null),
		/**
		 * The only entry with an alternative tooltip key.
		 */
		DIAGNOSTIC("EBikeMainTabbed.serviceTab.text", "pnlTabDiagnostic", null, "resources/diagnostic.png", null,
				"EBikeMainTabbed.serviceTab.toolTipText", "EBikeMainTabbed.serviceTab.bct.toolTipText"),
		SETTINGS("EBikeMainTabbed.settingsTab.text", "pnlTabSetting", null, "resources/settings.png", null,
				"EBikeMainTabbed.settingsTab.toolTipText", null),
		SUPPORT("EBikeMainTabbed.supportTab.text", "pnlTabSupport", null, "resources/support.png", null,
				"EBikeMainTabbed.supportTab.toolTipText", null),
		/**
		 * The only entry with an alternative icon path; the other entries have null there.
		 */
		MAP("EBikeMainTabbed.mapTab.text", "pnlTabMap", null, "resources/map.png",
				"resources/map_exclamation Mark.png",
				"EBikeMainTabbed.mapTab.toolTipText", null),
		MEASUREMENT("EBikeMainTabbed.bctCapacityMeasurementTab.text", "pnlTabBctTest", null, "resources/bct.png", null,
				"EBikeMainTabbed.bctCapacityMeasurementTab.toolTipText", null),
		CRM_SERVICE("EBikeMainTabbed.crmservice.text", "pnlCrmMainTab", null, "resources/crm_service.png", null,
				"Crm.ImageButton.Tooltip", null);

		private final String languageFileNameKey;
		private final String tabName;
		private final String parentTabName;
		private final String iconPath;
		private final String alternativeIconPath;
		private final String languageFileToolTipKey;
		private final String alternativeFileToolTipKey;

		private COMPONENT_ATTRIBUTES(String languageFileKey, String tabName, String parentTabName, String iconPath,
				String alternativeIconPath, String toolTipKey, String alternativeToolTipKey) {
			this.languageFileNameKey = languageFileKey;
			this.tabName = tabName;
			this.parentTabName = parentTabName;
			this.iconPath = iconPath;
			this.alternativeIconPath = alternativeIconPath;
			this.languageFileToolTipKey = toolTipKey;
			this.alternativeFileToolTipKey = alternativeToolTipKey;
		}

		public String getLanguageFileNameKey() {
			return this.languageFileNameKey;
		}

		public String getTabName() {
			return this.tabName;
		}

		public String getParentTabName() {
			return this.parentTabName;
		}

		public String getIconPath() {
			return this.iconPath;
		}

		public String getAlternativeIconPath() {
			return this.alternativeIconPath;
		}

		public String getLanguageFileToolTipKey() {
			return this.languageFileToolTipKey;
		}

		public String getAlternativeFileToolTipKey() {
			return this.alternativeFileToolTipKey;
		}
	}
}
