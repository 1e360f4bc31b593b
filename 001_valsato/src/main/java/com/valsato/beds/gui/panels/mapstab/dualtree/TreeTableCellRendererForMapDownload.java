package com.valsato.beds.gui.panels.mapstab.dualtree;

/**
 * Class generate checkbox or empty cell for table cell render for download dialog
 */
public class TreeTableCellRendererForMapDownload extends TreeTableCellRendererForMapDelete {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for table cell render
	 *
	 * @param treeTable	current treetable
	 * @param isBUI27x	true for BUI 27x else BUI 350
	 */
	public TreeTableCellRendererForMapDownload(TreeTable treeTable, boolean isBUI27x) {
		super(treeTable, isBUI27x);
	}

	/**
	 * Unlike delete, the checkbox also shows when the map exists only in the repository, so it can
	 * be offered for download.
	 */
	@Override
	protected void setVisibilityCheckbox(int row) {

		TreeTableNode node = treeTable.getTreeTableNodeOfRow(row);
		if (node != null) {
			if (isBUI27x) {
				checkBox.setVisible(node.doesBui27xMapExist() || node.isBui27xMapInRepository());
			} else {
				checkBox.setVisible(node.doesBui350MapExist() || node.isBui350MapInRepository());
			}
		}
	}

}
