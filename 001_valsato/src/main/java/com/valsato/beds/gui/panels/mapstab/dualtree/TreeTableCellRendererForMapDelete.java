package com.valsato.beds.gui.panels.mapstab.dualtree;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Class generate checkbox or empty cell for table cell render
 */
public class TreeTableCellRendererForMapDelete extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	protected JCheckBox checkBox;
	protected TreeTable treeTable;
	protected boolean isBUI27x;

	/**
	 * Constructor for table cell render
	 *
	 * @param treeTable	current table
	 * @param isBUI27x	true for BUI 27x else BUI 350
	 */
	public TreeTableCellRendererForMapDelete(TreeTable treeTable, boolean isBUI27x) {
		// One instance draws a whole column. The flag picks which BUI map the checkbox stands for:
		// true means BUI 27x, false means BUI 350.
		super(new GridBagLayout());
		this.treeTable = treeTable;
		this.isBUI27x = isBUI27x;
		init();
	}

	/**
	 * Initiate checkbox
	 */
	private void init() {
		checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setOpaque(false);
		add(checkBox);
	}

	/**
	 * Return the checkbox component to display in table cell
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected
			, boolean hasFocus, int row, int column) {

		// The panel takes the row's selection colour. The checkbox is not opaque, so the colour
		// shows through.
		setBackground((isSelected ? table.getSelectionBackground() : table.getBackground()));

		// A null value is shown unchecked.
		checkBox.setSelected(value != null && (Boolean) value);
		setVisibilityCheckbox(row);
		return this;
	}

	/**
	 * Sets the visibility depending on the map of the cell
	 *
	 * @param row index of the row for visibility
	 */
	protected void setVisibilityCheckbox(int row) {

		// The checkbox shows only if the node has a map for this column's BUI. If there is no
		// node, the visibility from the previous cell stays, because this component is reused.
		TreeTableNode node = treeTable.getTreeTableNodeOfRow(row);
		if (node != null) {
			if (isBUI27x) {
				checkBox.setVisible(node.doesBui27xMapExist());
			} else {
				checkBox.setVisible(node.doesBui350MapExist());
			}
		}

	}

}
