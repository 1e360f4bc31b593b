package com.valsato.beds.gui.panels.mapstab.dualtree;

import com.valsato.ebike.gui.testinterface.TestableJTable;

import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.tree.TreePath;

/**
 * Class which extends JTable with additional functionality to work as a table to combine the power of a tree and a table in a manner that you can provide customer cell editors
 *
 */
public class TreeTable extends TestableJTable implements Serializable {

	private static final long serialVersionUID = 1L;
	private TreeTableCellRenderer rendererTreeTable;

	/**
	 * Constructor for use with {@link AbstractTreeTableModel}
	 * 
	 * @param abstractTreeTableModel with the Table
	 */
	public TreeTable(AbstractTreeTableModel abstractTreeTableModel) {
		init(abstractTreeTableModel);
	}

	/**
	 * Initializes the table
	 * 
	 * @param abstractTreeTableModel model of the tree table
	 */
	private void init(AbstractTreeTableModel abstractTreeTableModel) {
		// The renderer is created first because the model adapter, the selection model and the
		// editor below all use it.
		rendererTreeTable = new TreeTableCellRenderer(this, abstractTreeTableModel);
		setName("tblTree");

		// Install the tree and table model into a TreeTableAdapter.
		super.setModel(new TreeTableModelAdapter(abstractTreeTableModel, rendererTreeTable));

		// Table needs to use the same selection model as the tree.
		TreeTableSelectionModel selectionModel = new TreeTableSelectionModel();
		// Tree and table share one selection model, so selecting a row in either keeps the other
		// in step.
		rendererTreeTable.setSelectionModel(selectionModel);
		setSelectionModel(selectionModel.getListSelectionModel());

		// Make the tree and table look good
		getTableHeader().setReorderingAllowed(false);
		// Cells of the TreeTableModel column class are drawn and edited by the tree renderer.
		setDefaultRenderer(TreeTableModel.class, rendererTreeTable);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor(rendererTreeTable, this));
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
	}

	/**
	 * Gets the {@link TreeTableNode} of specific row
	 */
	protected TreeTableNode getTreeTableNodeOfRow(int row) {

		// Row lookups delegate to the tree renderer; the row index is a table row index.
		return rendererTreeTable.getTreeTableNode(row);
	}

	/**
	 * Gets the row belonging to path from tree table
	 */
	protected int getRowForPath(TreePath path) {

		return rendererTreeTable.getRowForPath(path);
	}

}
