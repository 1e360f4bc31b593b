/*
 * Combo box that keeps a set of item indices marked disabled and prevents the user from selecting
 * those items. addItem records the new item's index, removals shift later indices down, and the
 * wrapped renderer greys out disabled rows. Picking a disabled row leaves the selection unchanged
 * and reopens the popup. setModel shares the model's index set instead of copying it.
 */
package com.valsato.beds.gui.customcomponents;

import java.awt.Component;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DisabledItemsComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;
	private transient Set<Object> disabled_items_index = new HashSet<>(); // Menge
														// deaktivierter
														// Eintraege

	public DisabledItemsComboBox() {
		super();

		// Wraps the look-and-feel renderer taken before replacement, so normal rendering is kept
		// and only colors are adjusted.
		super.setRenderer(new DisabledComboBoxListRenderer(getRenderer()));
		setOpaque(UIManager.getBoolean("ComboBox.opaque"));
	}

	public DisabledItemsComboBox(DisabledComboBoxModel aModel) {
		this();
		setModel(aModel);
	}

	public void addItem(Object anObject, boolean disabled) {
		super.addItem(anObject);
		if (disabled) {
			// After super.addItem the new item is last, at index getItemCount() minus 1.
			disabled_items_index.add(getItemCount() - 1);
		}
	}

	public void setModel(DisabledComboBoxModel aModel) {
		// Shares the model's set, so later addItem and removal calls change the model's set too.
		disabled_items_index = aModel.getDisabledItems();
		super.setModel(aModel);
	}

	public void setInitialSelection(int index) {
		// Calls the superclass directly, so this path can select a disabled entry, unlike
		// setSelectedIndex.
		super.setSelectedIndex(index);
	}

	public boolean isItemDisabled(int index) {
		return disabled_items_index.contains(index);
	}

	@Override
	public void removeAllItems() {
		super.removeAllItems();
		// A fresh set replaces the old one, which a model passed to setModel may still hold.
		disabled_items_index = new HashSet<>();
	}

	@Override
	public void removeItemAt(int anIndex) {
		super.removeItemAt(anIndex);
		disabled_items_index.remove(anIndex);
		shiftDisabledIndicesAfter(anIndex);
	}

	@Override
	public void removeItem(Object anObject) {
		for (int i = 0; i < getItemCount(); i++) {
			// Matches by identity, and only the first matching entry's index is updated.
			if (getItemAt(i) == anObject) {
				disabled_items_index.remove(i);
				shiftDisabledIndicesAfter(i);
				break;
			}
		}
		super.removeItem(anObject);
	}

	// Entries after a removed one move up by one, and so do their disabled flags.
	private void shiftDisabledIndicesAfter(int removedIndex) {
		// Matching indices are collected before the set is changed, so it is not modified while
		// being streamed. Example: disabled {1,4,6} with index 2 removed becomes {1,3,5}.
		List<Object> after = disabled_items_index.stream().filter(i -> (Integer) i > removedIndex).collect(Collectors.toList());
		disabled_items_index.removeAll(after);
		after.forEach(i -> disabled_items_index.add((Integer) i - 1));
	}

	@Override
	public void setSelectedIndex(int index) {
		if (!disabled_items_index.contains(index)) {
			super.setSelectedIndex(index);
		} else {
			// Deferred with invokeLater so the popup reopens after the current event has been
			// fully processed.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// deaktivierter Eintrag gewaehlt: Auswahlliste
					// bleibt geoeffnet
					setPopupVisible(true);
				}
			});
		}
	}

	// Renderer, der deaktivierte Eintraege ausgegraut darstellt
	private class DisabledComboBoxListRenderer implements ListCellRenderer {
		private final ListCellRenderer delegate;

		public DisabledComboBoxListRenderer(ListCellRenderer delegate) {
			this.delegate = delegate;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component component = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Colors are reset on every call because the delegate component is reused for all
			// rows.
			if (isSelected) {
				// Auswahlfarben der Liste uebernehmen
				component.setBackground(list.getSelectionBackground());
				component.setForeground(list.getSelectionForeground());
			} else {
				component.setBackground(list.getBackground());
				component.setForeground(list.getForeground());
			}

			// The disabled styling overrides the selection colors, so a highlighted disabled row
			// still looks disabled. For the closed box's display the index is -1, which is never
			// in the set.
			if (disabled_items_index.contains(index)) {
				component.setBackground(list.getBackground());
				component.setForeground(UIManager.getColor("Label.disabledForeground"));
			}

			// Keeps the combo box font in step with the list font on every render.
			DisabledItemsComboBox.this.setFont(list.getFont());

			// Assumes the delegate returns a JLabel. Icons are shown as images, other values as
			// text, and null as an empty string.
			if (value instanceof Icon) {
				((JLabel) component).setIcon((Icon) value);
			} else {
				((JLabel) component).setText((value == null) ? "" : value.toString());
			}

			return component;
		}

	}

}
