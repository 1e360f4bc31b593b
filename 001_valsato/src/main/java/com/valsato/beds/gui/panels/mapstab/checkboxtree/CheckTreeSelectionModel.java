package com.valsato.beds.gui.panels.mapstab.checkboxtree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Check state of a check box tree. A checked node stands for its whole subtree: checking a node
 * drops the paths of its descendants, and a node whose children are all checked is checked
 * instead of them. Unchecking a node under a checked ancestor keeps its siblings checked.
 * Children are read from the tree nodes, since the tree may get a new model later.
 */
public class CheckTreeSelectionModel extends DefaultTreeSelectionModel {

    private static final long serialVersionUID = 1L;

    public CheckTreeSelectionModel(TreeModel model) {
        setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
    }

    /**
     * @param path the path
     * @param dig true to count the path as checked when an ancestor is checked
     * @return true if the path is checked
     */
    public boolean isPathSelected(TreePath path, boolean dig) {
        if (!dig) {
            return isPathSelected(path);
        }
        for (TreePath current = path; current != null; current = current.getParentPath()) {
            if (isPathSelected(current)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addSelectionPath(TreePath path) {
        if (isPathSelected(path, true)) {
            return;
        }
        removeDescendants(path);
        // Go up while all siblings are checked: the parent then replaces them.
        TreePath current = path;
        TreePath parent = current.getParentPath();
        while (parent != null && areSiblingsSelected(current)) {
            removeDescendants(parent);
            current = parent;
            parent = current.getParentPath();
        }
        super.addSelectionPaths(new TreePath[] { current });
    }

    @Override
    public void removeSelectionPath(TreePath path) {
        if (isPathSelected(path)) {
            super.removeSelectionPaths(new TreePath[] { path });
        } else {
            uncheckUnderCheckedAncestor(path);
        }
    }

    private boolean areSiblingsSelected(TreePath path) {
        TreePath parent = path.getParentPath();
        if (!(parent.getLastPathComponent() instanceof TreeNode)) {
            return false;
        }
        TreeNode parentNode = (TreeNode) parent.getLastPathComponent();
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            Object child = parentNode.getChildAt(i);
            if (child != path.getLastPathComponent() && !isPathSelected(parent.pathByAddingChild(child))) {
                return false;
            }
        }
        return true;
    }

    private void removeDescendants(TreePath path) {
        TreePath[] selected = getSelectionPaths();
        if (selected == null) {
            return;
        }
        List<TreePath> toRemove = new ArrayList<>();
        for (TreePath selectedPath : selected) {
            if (path.isDescendant(selectedPath)) {
                toRemove.add(selectedPath);
            }
        }
        super.removeSelectionPaths(toRemove.toArray(new TreePath[0]));
    }

    /**
     * The checked ancestor is replaced by its children except the branch of the path, level by
     * level down to the path.
     */
    private void uncheckUnderCheckedAncestor(TreePath path) {
        TreePath ancestor = path.getParentPath();
        while (ancestor != null && !isPathSelected(ancestor)) {
            ancestor = ancestor.getParentPath();
        }
        if (ancestor == null) {
            return;
        }
        super.removeSelectionPaths(new TreePath[] { ancestor });
        List<TreePath> toAdd = new ArrayList<>();
        for (int level = ancestor.getPathCount(); level < path.getPathCount(); level++) {
            Object parent = path.getPathComponent(level - 1);
            Object onPath = path.getPathComponent(level);
            TreePath parentPath = new TreePath(copyOf(path, level));
            if (parent instanceof TreeNode) {
                TreeNode parentNode = (TreeNode) parent;
                for (int i = 0; i < parentNode.getChildCount(); i++) {
                    Object child = parentNode.getChildAt(i);
                    if (child != onPath) {
                        toAdd.add(parentPath.pathByAddingChild(child));
                    }
                }
            }
        }
        if (!toAdd.isEmpty()) {
            super.addSelectionPaths(toAdd.toArray(new TreePath[0]));
        }
    }

    private static Object[] copyOf(TreePath path, int length) {
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            result[i] = path.getPathComponent(i);
        }
        return result;
    }
}
