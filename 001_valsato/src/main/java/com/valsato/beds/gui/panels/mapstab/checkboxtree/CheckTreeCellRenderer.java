package com.valsato.beds.gui.panels.mapstab.checkboxtree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Draws a check box in front of the node as the wrapped renderer draws it. The check box is
 * ticked when the node or one of its ancestors is checked.
 */
public class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {

    private static final long serialVersionUID = 1L;

    private final transient TreeCellRenderer delegate;
    private final transient CheckTreeSelectionModel selectionModel;
    private final JCheckBox checkBox = new JCheckBox();

    public CheckTreeCellRenderer(TreeCellRenderer delegate, CheckTreeSelectionModel selectionModel) {
        super(new BorderLayout());
        this.delegate = delegate;
        this.selectionModel = selectionModel;
        setOpaque(false);
        checkBox.setOpaque(false);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Component nodeComponent = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                hasFocus);
        removeAll();
        TreePath path = tree.getPathForRow(row);
        checkBox.setSelected(path != null && selectionModel.isPathSelected(path, true));
        checkBox.setEnabled(tree.isEnabled());
        add(checkBox, BorderLayout.WEST);
        add(nodeComponent, BorderLayout.CENTER);
        return this;
    }
}
