package com.valsato.beds.gui.panels.mapstab.dualtree;

import com.valsato.beds.gui.panels.mapstab.parser.MapData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

/**
 * Creates a {@link TreeTable} object and complete it with all necessary properties
 * as a wrapper class for tree table management<br>
 * Has public and package visibilities
 */
public class TreeTableCreator {

	private final TreeTable treeTable;

	/**
	 * Constructor for creating a full initialized {@link TreeTable} object
	 */
	public TreeTableCreator() {
		treeTable = initTreeTable();
	}

	/**
	 * Constructor with an already created TreeTable object
	 *
	 * @param treeTable	tree table to be managed
	 */
	public TreeTableCreator(TreeTable treeTable) {
		this.treeTable = treeTable;
	}

	/**
	 *  getter method for the {@link TreeTable} object
	 */
	public TreeTable getTreeTable() {
		return treeTable;
	}

	/**
	 *  provides the method to create the complete initialized {@link TreeTable}
	 *
	 * @return the initialized tree table
	 */
	private TreeTable initTreeTable() {
		// Starts with an empty placeholder root; setNodesToTreeTable later swaps in the real one.
		AbstractTreeTableModel treeTableModel = new TreeTableDataModel(createRootNode());
		TreeTable tempTreeTable = new TreeTable(treeTableModel);
		ToolTipManager.sharedInstance().registerComponent(tempTreeTable);
		HeaderTreeTableCellRenderer renderer = new HeaderTreeTableCellRenderer();
		// The model must provide columns 0 to 2 (card, BUI 27x, BUI 350) for the header renderer.
		renderer.setImageToHeader(treeTableModel, tempTreeTable.getColumnModel().getColumn(0)
				, tempTreeTable.getColumnModel().getColumn(1), tempTreeTable.getColumnModel().getColumn(2));
		tempTreeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		tempTreeTable.setFillsViewportHeight(true);
		tempTreeTable.getColumnModel().getColumn(0).setPreferredWidth(220);
		return tempTreeTable;
	}

	/**
	 * Sets the Display Display/ Edit State Mode of the TreeTableDataModel
	 * which disables the edit state feature
	 */
	public void setDisplayEditState() {
		TreeTableDataModel model = getTreeTableModel();
		model.setState(TreeTableDataModel.DISPLAY_STATES.DISPLAY);
		// A null renderer makes JTable fall back to the default renderer for the column class, so
		// no checkboxes are drawn.
		treeTable.getColumnModel().getColumn(1).setCellRenderer(null);
		treeTable.getColumnModel().getColumn(2).setCellRenderer(null);

	}

	/**
	 * Set delete edit state on.
	 */
	public void setDeleteEditState() {
		TreeTableDataModel model = getTreeTableModel();
		model.setState(TreeTableDataModel.DISPLAY_STATES.DELETE);
		// Column 1 gets the BUI 27x renderer (true) and column 2 the BUI 350 renderer (false).
		treeTable.getColumnModel().getColumn(1).setCellRenderer(new TreeTableCellRendererForMapDelete(treeTable, true));
		treeTable.getColumnModel().getColumn(2).setCellRenderer(new TreeTableCellRendererForMapDelete(treeTable, false));
	}

	/**
	 * Set download edit state on.
	 */
	public void setDownloadEditState() {
		TreeTableDataModel model = getTreeTableModel();
		model.setState(TreeTableDataModel.DISPLAY_STATES.DOWNLOAD);
		treeTable.getColumnModel().getColumn(1).setCellRenderer(new TreeTableCellRendererForMapDownload(treeTable, true));
		treeTable.getColumnModel().getColumn(2).setCellRenderer(new TreeTableCellRendererForMapDownload(treeTable, false));
	}

	/**
	 * Refresh the nodes in the {@link TreeTable} object
	 *
	 * @param node	tree table node element where the position should saved
	 */
	public void setNodesToTreeTable(TreeTableNode node) {
		TreeTableDataModel tempModel = getTreeTableModel();
		// The old root is collapsed before the root is replaced. Then the first child of the new
		// root is expanded.
		if (tempModel.getRoot() != null) {
			getTree(treeTable).collapsePath(new TreePath(tempModel.getRoot()));
		}
		tempModel.setRoot(node);
		// With a null root, the model holds no root and nothing is selected.
		if (node != null){
			if (node.getChildCount() > 0){
				getTree(treeTable).expandPath(new TreePath(node.getFirstChild()));
			}
			setSelectedNode(node);
		}
	}

	/**
	 * Returns the selected maps within the {@link TreeTable}
	 *
	 * @return List of {@link MapData} with all selected maps within the tree
	 */
	public List<MapData> getSelectedMaps() {
		List<MapData> selectedMaps = new ArrayList<>();
		TreeTableNode rootNode = (TreeTableNode) getTreeTableModel().getRoot();
		// The search starts with the root's children; the root itself is never tested.
		getSelectedChildren(rootNode, selectedMaps);	// prove the tree in deeper structure
		return selectedMaps;
	}

	/**
	 * Method which test the TreeTableNode structure under a parent node for selected leafs
	 *
	 * @param parentNode	parent node of the structure
	 * @param selectedMaps	already filled list of selected Maps
	 */
	private void getSelectedChildren(TreeTableNode parentNode, List<MapData> selectedMaps) {
		// only in struct if children exists
		if (parentNode != null && parentNode.getChildCount() > 0) {
			// map() is used only for its side effect. In a sequential stream, each child is tested
			// and then its subtree is searched before the next sibling, so the list is in
			// pre-order.
			parentNode.getChildren()
					// advanced search
					.stream().map(node -> {
				proveMapSelected(node, selectedMaps);
				return node;
			})
					// recursive search
					.forEachOrdered(node -> getSelectedChildren(node, selectedMaps));

		}
	}

	/**
	 * Proves the states of the selected checkboxes to each maps
	 *
	 * @param node			proving node
	 * @param selectedMaps	list of previous selected maps which will be added in this method
	 */
	private void proveMapSelected(TreeTableNode node, List<MapData> selectedMaps) {
		// prove which bottom repo map is selected
		if (node.isBUI27xChecked()){
			// For a checked 27x column, the node's map and its other-BUI map are each added if
			// they are a 27x map with size above zero. An entry is either 27x or not, so a node
			// checked in both columns adds each entry at most once.
			MapData entry = node.getMapData();
			if(entry.isBui27xMap() && isMap(entry)){
				// add chosen 27x map
				selectedMaps.add(node.getMapData());
			}
			// The other-BUI entry may be null. The node's own MapData is used without a null
			// check.
			entry = node.getMapDataOtherBUI();
			if (entry != null && entry.isBui27xMap()) {
				// add the other 27x map version
				if (isMap(entry)) {
					selectedMaps.add(node.getMapDataOtherBUI());
				}
			}
		}
		if (node.isBUI350Checked()){
			MapData entry = node.getMapData();
			if(!entry.isBui27xMap() && isMap(entry)){
				// add chosen 350 map
				selectedMaps.add(node.getMapData());
			}
			entry = node.getMapDataOtherBUI();
			if (entry != null && !entry.isBui27xMap()) {
				// add the other 350 map version
				if (isMap(entry)) {
					selectedMaps.add(node.getMapDataOtherBUI());
				}

			}
		}

	}

	/**
	 * Filter check for map object (is there really a map)
	 *
	 * @param object MapData which shall be proved
	 * @return true if it is a map
	 */
	private boolean isMap(MapData object) {
		// Entries with a size of zero or less are not treated as maps and are never returned.
		return object.getMapSize() > 0.0;
	}

	/**
	 * Get the model which are set in this table
	 *
	 * @return	TreeTableDataModel instance of table model
	 */
	private TreeTableDataModel getTreeTableModel() {
		// This assumes the model was installed by TreeTable.init: an adapter wrapping a
		// TreeTableDataModel. Any other model type fails these casts.
		TreeTableModelAdapter tempAd = (TreeTableModelAdapter) treeTable.getModel();
		TreeTableDataModel tempDataModel = ((TreeTableDataModel) tempAd.treeTableModel);
		return tempDataModel;
	}

	/**
	 * Returns an empty root node for the tree of the JTreeTable
	 *
	 * @return TreeTableNode object
	 */
	private TreeTableNode createRootNode() {
		// Placeholder root with an empty MapData and both flags false.
		TreeTableNode root = new TreeTableNode(new TreeTableNodeObject(new MapData(), null, false, false));
		return root;
	}

	/**
	 * Getter for the tree of JTreeTable
	 *
	 * @param treeTab JTreeTable object from which the tree should collected
	 * @return JTree
	 */
	private JTree getTree(TreeTable treeTab) {
		return ((TreeTableModelAdapter) treeTab.getModel()).tree;
	}

	/**
	 * Help method to set selected Nodes of tree correct, to prevent different results
	 * (JTree has no tree model in this context for treetable)
	 * @param selectingNode {@link TreeTableNode} which should be selected within the tree
	 */
	private void setSelectedNode(TreeTableNode selectingNode) {
		JTree tempTree = getTree(treeTable);
		// getRowForPath returns -1 if the path is not viewable in the tree.
		int rowIndex = tempTree.getRowForPath(new TreePath(selectingNode.getPath()));
		tempTree.setSelectionRow(rowIndex);
	}

}
