/*
 * Combo box model that also carries a set of Integer item indices for entries to show as disabled.
 * DisabledItemsComboBox.setModel takes this same set, so both share it.
 */
package com.valsato.beds.gui.customcomponents;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class DisabledComboBoxModel extends DefaultComboBoxModel<Object> {
	// diese Klasse ergaenzt nur das Interface um disabled

	private static final long serialVersionUID = 1L;

	/**
	 * Holds boxed Integer indices, compared against int indices passed to contains.
	 */
	private transient Set<Object> disabledItemsIndex = new HashSet<Object>(); // Hashset
															// verhindert
															// Duplikate

	public DisabledComboBoxModel() {
		super();
	}

	public DisabledComboBoxModel(Object items[], boolean[] disabledItems) {
		super(items);
		for (int i = 0; i < items.length; i++) {
			if (!disabledItems[i]) {
				disabledItemsIndex.add(i);
			}
		}
	}

	public DisabledComboBoxModel(List<String> items, boolean[] disabledItems) {
		this(items.toArray(new Object[items.size()]), disabledItems);
	}

	/**
	 * The flag array must be at least as long as the items, or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public DisabledComboBoxModel(Vector<?> items, boolean[] disabledItems) {
		super(new Vector<Object>(items));
		for (int i = 0; i < items.size(); i++) {
			if (disabledItems[i]) {
				disabledItemsIndex.add(i);
			}
		}
	}

	/**
	 * Returns the live set, so changes made through the combo box show up here too.
	 */
	public Set<Object> getDisabledItems() {
		return disabledItemsIndex;
	}
}
