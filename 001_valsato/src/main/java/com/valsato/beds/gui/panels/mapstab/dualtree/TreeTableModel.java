package com.valsato.beds.gui.panels.mapstab.dualtree;

import javax.swing.tree.TreeModel;

/**
 * TreeModel extended by table methods
 *
 */
public interface TreeTableModel extends TreeModel {

	/**
	 * Returns the number of available columns
	 */
	int getColumnCount();

	/**
	 * Returns the column name
	 */
	String getColumnName(int column);

	/**
	 * Returns the column class
	 */
	Class<?> getColumnClass(int column);

	/**
	 * Returns the value for the node at column
	 */
	Object getValueAt(Object node, int column);

	/**
	 * Indicates whether the the value for node in column is editable
	 */
	boolean isCellEditable(Object node, int column);

	/**
	 * Sets the object value for the node in column
	 */
	public void setValueAt(Object aValue, Object node, int column);

}
