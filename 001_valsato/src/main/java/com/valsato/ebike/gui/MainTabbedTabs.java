/*
 * Keeps a list of tab elements, one per component, in the order given, and uses it to fill and
 * later adjust a shared tab pane. setTabsToMainPane must run first: it adds each component with
 * its translated label, replaces the default header with a CustomTab carrying the icon, names the
 * header and sets the default tooltip. Later calls find an element by component identity and swap
 * its header icon or tooltip.
 */
package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.CustomTab;

import java.awt.Component;
import java.awt.EventQueue;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

public class MainTabbedTabs {

	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	private final JTabbedPane mainTabPane;
	private List<MainTabbedTabElement> tabElements;

	public MainTabbedTabs(JTabbedPane mainPane, List<Component> tabs) {
		this.mainTabPane = mainPane;
		createTabElements(tabs);
	}

	public void setTabsToMainPane() {
		for (MainTabbedTabElement element : tabElements) {
			// The flag is read here, so an element whose flag is already set starts with the
			// alternative icon.
			String pathToIcon = element.isAlternativeIcon() ? element.getAlternativeIconPath() : element.getIconPath();
			mainTabPane.add(BUNDLE.getString(element.getLanguageFileNameKey()), element.getGuiComponent());
			// The index is looked up after adding because the header, name and tooltip are set by
			// position.
			int index = mainTabPane.indexOfComponent(element.getGuiComponent());
			CustomTab customTab = new CustomTab(mainTabPane, BUNDLE.getString(element.getLanguageFileNameKey()),
					getClass().getResource(pathToIcon));
			mainTabPane.setTabComponentAt(index, customTab);
			mainTabPane.getTabComponentAt(index).setName(element.getTabName());
			if (element.getParentTabName() != null) {
				mainTabPane.getTabComponentAt(index).getParent().setName(element.getParentTabName());
			}
			mainTabPane.setToolTipTextAt(index, BUNDLE.getString(element.getDefaultToolTipKey()));
		}
	}

	public void updateTabIcon(Component component, boolean alternativeIcon) {
		MainTabbedTabElement tempElement = getElement(component);
		if (tempElement != null) {
			tempElement.setAlternativeIcon(alternativeIcon);
			// The header swap is queued on the event dispatch thread, so the new flag is stored at
			// once but the pane changes later; components without an element are ignored.
			EventQueue.invokeLater(() -> {
				CustomTab mapTab = new CustomTab(mainTabPane, BUNDLE.getString(tempElement.getLanguageFileNameKey()),
						getResourceURL(component, alternativeIcon));
				mapTab.setName(tempElement.getTabName());
				mainTabPane.setTabComponentAt(mainTabPane.indexOfComponent(component), mapTab);
			});
		}
	}

	public void setSpecialToolTipText(Component tab) {
		MainTabbedTabElement element = getElement(tab);
		if (element != null) {
			String alternativeToolTipKey = element.getAlternativeToolTipKey();
			if (alternativeToolTipKey != null)
				mainTabPane.setToolTipTextAt(mainTabPane.indexOfComponent(tab), BUNDLE.getString(alternativeToolTipKey));
		}
	}

	private MainTabbedTabElement getElement(Component component) {
		for (MainTabbedTabElement temp : tabElements) {
			// Matches by reference, not equals; returns null when no element holds the component.
			if (temp.getGuiComponent() == component) {
				return temp;
			}
		}
		return null;
	}

	private URL getResourceURL(Component component, boolean alternativeURL) {
		MainTabbedTabElement element = getElement(component);
		if (element != null) {
			if (alternativeURL) {
				return getClass().getResource(element.getAlternativeIconPath());
			} else {
				return getClass().getResource(element.getIconPath());
			}
		}
		return null;
	}

	private void createTabElements(List<Component> tabs) {
		tabElements = new ArrayList<>();

		tabs.forEach(temp -> tabElements.add(new MainTabbedTabElement(temp)));

	}
}
