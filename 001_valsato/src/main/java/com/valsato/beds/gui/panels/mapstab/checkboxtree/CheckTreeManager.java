package com.valsato.beds.gui.panels.mapstab.checkboxtree;

import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNode;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Defines a tree where you can have a mixture of reusable map nodes and not reusable map nodes. This class controls how the tree
 * behaves when the user clicks checkboxes. And it manages different display modes.
 */
@SuppressWarnings({"WeakerAccess", "squid:S3398", "squid:S2975"})
public class CheckTreeManager extends MouseAdapter implements TreeSelectionListener {
    /**
     * Width of a checkbox, used to detect whether a click hit the checkbox of a node
     */
    private final int checkBoxWidth = new JCheckBox().getPreferredSize().width;
    private final CheckTreeSelectionModel selectionModel;
    private final JTree tree;
    private DisplayMode displayMode = DisplayMode.DISPLAY_EDITABLE;


    // The new renderer wraps the tree's current renderer and draws a checkbox in front of each
    // node's usual look.
    public CheckTreeManager(JTree tree) {
        this.tree = tree;
        selectionModel = new CheckTreeSelectionModel(tree.getModel());
        tree.setCellRenderer(new CheckTreeCellRenderer(tree.getCellRenderer(), selectionModel));
        tree.addMouseListener(this);
        selectionModel.addTreeSelectionListener(this);
    }


    @Override
    public void mousePressed(MouseEvent me) {
        // Clicks on a disabled tree are ignored. getPathForLocation returns null for clicks below
        // the last row.
        if (tree.isEnabled()) {
            final TreePath path = tree.getPathForLocation(me.getX(), me.getY());
            if (path != null && isElementEditable(path) && hasCheckboxBeenHit(me, path)) {
                toggleSelectionStateOfNode(path);
            }
        }
    }


    /**
     * Is the user allowed to tick the check box of this node in the current display mode?
     *
     * @param path This is the tree node that the user has clicked on
     * @return true if the user is able to tick the box of this element. false if this element is not interactive.
     */
    private boolean isElementEditable(TreePath path) {
        // Any node that is neither a TreeTableNode nor a DefaultMutableTreeNode counts as not in
        // the repository.
        boolean inRepository = false;
        Object node = path.getLastPathComponent();

        if (node instanceof TreeTableNode) {
            inRepository = ((TreeTableNode) node).getMapData().isInRepository();
        } else if (node instanceof DefaultMutableTreeNode) {
            final DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) node;
            Object userObject = defaultMutableTreeNode.getUserObject();

            if (userObject instanceof MapData) {
                final MapData mapData = (MapData) userObject;
                inRepository = mapData.isInRepository();
            } else {
                // Folders count as being in the repository
                inRepository = true;
            }
        }

        //noinspection UnnecessaryLocalVariable
        boolean result = displayMode.isMapEditable(inRepository);
        return result;
    }


    /**
     * @param me   = the mouse click
     * @param path = the tree node that was changed by the mouse click
     * @return true if the mouse click hit the checkbox
     */
    private boolean hasCheckboxBeenHit(MouseEvent me, TreePath path) {
        // Any x left of the row's start plus one checkbox width counts as a hit. This includes the
        // indent area to the left of the row.
        return me.getX() <= tree.getPathBounds(path).x + checkBoxWidth;
    }


    private void toggleSelectionStateOfNode(final TreePath path) {
        final boolean selected = selectionModel.isPathSelected(path, true);
        updateSelectionStateOfNode(path, !selected);
    }


    private void updateSelectionStateOfNode(final TreePath path, boolean selectIt) {
        // The listener is detached so the change does not repaint through valueChanged. The
        // finally block reattaches it and repaints once, even if the model throws.
        selectionModel.removeTreeSelectionListener(this);
        try {
            if (selectIt) {
                selectionModel.addSelectionPath(path);
            } else {
                selectionModel.removeSelectionPath(path);
            }
        } finally {
            selectionModel.addTreeSelectionListener(this);
            tree.treeDidChange();
        }
    }


    // Nothing is ticked unless the root is a TreeTableNode.
    private void preSelectAllMapsThatAreOnHardDisk() {
        Object root = tree.getModel().getRoot();

        if (root instanceof TreeTableNode) {
            checkNodeAndEverythingBeyond((TreeTableNode) root);
        }
    }


    // This recursion goes as deep as the tree. It only adds ticks and never removes existing ones.
    private void checkNodeAndEverythingBeyond(TreeTableNode node) {
        tickMapIfInRepository(node);
        checkChildren(node);
    }


    private void checkChildren(TreeTableNode node) {
        for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
            Object child = tree.getModel().getChild(node, i);

            if (child instanceof TreeTableNode) {
                checkNodeAndEverythingBeyond((TreeTableNode) child);
            }
        }
    }


    private void tickMapIfInRepository(TreeTableNode node) {
        if (node.getMapData().isInRepository()) {
            TreePath path = getPathFromNode(node);
            updateSelectionStateOfNode(path, true);
        }
    }


    // Walks up the parents and prepends each one, so node C under B under root A gives [A, B, C].
    // A null node gives null.
    private TreePath getPathFromNode(TreeNode node) {
        List<Object> nodes = new ArrayList<>();

        if (node != null) {
            nodes.add(node);
            node = node.getParent();

            while (node != null) {
                nodes.add(0, node);
                node = node.getParent();
            }
        }

        return nodes.isEmpty() ? null : new TreePath(nodes.toArray());
    }


    public CheckTreeSelectionModel getSelectionModel() {
        return selectionModel;
    }


    // Only changes which nodes are clickable; existing ticks stay as they are.
    public void setDisplayState(boolean editable) {
        displayMode = editable ? DisplayMode.DISPLAY_EDITABLE : DisplayMode.DISPLAY_READ_ONLY;
    }


    // The mode is set first, then every map already in the repository is ticked on top of the
    // current selection.
    public void setDownloadState() {
        this.displayMode = DisplayMode.DOWNLOAD;
        preSelectAllMapsThatAreOnHardDisk();
    }


    public void setDeleteState() {
        this.displayMode = DisplayMode.DELETE;
    }


    // Repaints after selection changes that come from outside this manager.
    public void valueChanged(TreeSelectionEvent e) {
        tree.treeDidChange();
    }


    private enum DisplayMode {
        DISPLAY_READ_ONLY,
        DISPLAY_EDITABLE,
        DOWNLOAD,
        DELETE; // Only nodes that are in the repository are editable

        /**
         * DELETE allows only repository maps, DISPLAY_READ_ONLY allows none, and the other modes
         * allow every node.
         */
        boolean isMapEditable(boolean isMapInRepository) {
            switch (this) {
                case DELETE:
                    return isMapInRepository;
                case DISPLAY_READ_ONLY:
                    return false;
                default:
                    // DISPLAY_EDITABLE and DOWNLOAD
                    return true;
            }
        }
    }
}
