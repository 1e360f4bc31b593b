package com.valsato.beds.gui.panels.mapstab.dualtree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Changes the headers of the tree table
 */
public class HeaderTreeTableCellRenderer implements TableCellRenderer {

	/**
	 * Both icons are loaded from files next to this class on the classpath.
	 */
	private final Icon iconBUI27x = new ImageIcon(HeaderTreeTableCellRenderer.class.getResource("NyonBUI27x.png"));
	private final Icon iconBUI350 = new ImageIcon(HeaderTreeTableCellRenderer.class.getResource("NyonBUI350.png"));

	/**
	 * Returns the component to paint the header for TreeTableCellRenderer
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// Header values are the JLabels built in setImageToHeader, so the value itself is the
		// component to paint. Any other header value would fail this cast.
		return (JComponent) value;
	}

	/**
	 * Sets the headers for presentation on the EBDeskop application
	 * 
	 * @param treeTableModel object model over tree table
	 * @param columnCard header column for card names
	 * @param columnBUI27x header column for map names of BUI 27x
	 * @param columnBUI350 header column for map names of BUI 350
	 * 
	 */
	public void setImageToHeader(AbstractTreeTableModel treeTableModel, TableColumn columnCard, TableColumn columnBUI27x,
			TableColumn columnBUI350) {

		Border headerBorder = UIManager.getBorder("TableHeader.cellBorder");

		// Model columns 0, 1 and 2 are card, BUI 27x and BUI 350, in the same order as the
		// TableColumn arguments.
		JLabel lblCardName = new JLabel(treeTableModel.getColumnName(0), SwingConstants.LEFT);
		lblCardName.setBorder(headerBorder);

		JLabel lblBUI27x = new JLabel(treeTableModel.getColumnName(1), iconBUI27x, SwingConstants.CENTER);
		lblBUI27x.setBorder(headerBorder);

		JLabel lblBUI350 = new JLabel(treeTableModel.getColumnName(2), iconBUI350, SwingConstants.CENTER);
		lblBUI350.setBorder(headerBorder);

		columnCard.setHeaderRenderer(this);
		columnCard.setHeaderValue(lblCardName);

		columnBUI27x.setHeaderRenderer(this);
		columnBUI27x.setHeaderValue(lblBUI27x);

		columnBUI350.setHeaderRenderer(this);
		columnBUI350.setHeaderValue(lblBUI350);
	}

}
