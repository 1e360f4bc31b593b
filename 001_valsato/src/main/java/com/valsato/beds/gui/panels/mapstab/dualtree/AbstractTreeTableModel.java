package com.valsato.beds.gui.panels.mapstab.dualtree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tree part of a {@link TreeTableModel}: root, listeners and the change event. Subclasses give the
 * children and the columns.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    private final List<TreeModelListener> listeners = new ArrayList<>();
    protected Object root;

    protected AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i) == child) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // the tree column is not edited as text
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners in the order they registered (the tree before the table adapter) that
     * everything below the root changed.
     */
    protected void fireTreeStructureChanged() {
        TreeModelEvent event = new TreeModelEvent(this, root == null ? null : new TreePath(root));
        for (TreeModelListener listener : new ArrayList<>(listeners)) {
            listener.treeStructureChanged(event);
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return Object.class;
    }

    /**
     * The tree column is "editable" so the table hands mouse clicks on it to the tree (expand and
     * collapse).
     */
    @Override
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column) {
        // read only by default
    }
}
