package com.valsato.beds.gui.configtab.bike.elements;

import javax.swing.JComboBox;

/**
 * Holds a single JComboBox. The panel is named "pnl" plus the name and the combo box "cmb" plus
 * the name. The unit text is left empty.
 */
public class ComboBoxElement extends AbstractConfigurationElement {

	/**
	 * Default constructor.
	 *
	 * @param name The name of this configuration element
	 * @param label The label of the ComboBox
	 * @param toolTipText The tool tip text of the Combo Box
	 */
	@SuppressWarnings("unchecked")
	public ComboBoxElement(String name, String label, String toolTipText) {
		super();

		init(name, label, toolTipText);
	}

	/**
	 * Initializes the {@link ComboBoxElement}
	 *
	 * @param name The name of this configuration element
	 * @param label The label of the ComboBox
	 * @param toolTipText The tool tip text of the Combo Box
	 */
	@SuppressWarnings("unchecked")
	private void init(String name, String label, String toolTipText) {
		setName("pnl" + name);

		JComboBox<Object> cmbComboBoxElement = new JComboBox<>();
		cmbComboBoxElement.setToolTipText(toolTipText);
		setControlledComponent(cmbComboBoxElement, "cmb" + name);

		setLabel(label);
		setUnit("");
	}
}
