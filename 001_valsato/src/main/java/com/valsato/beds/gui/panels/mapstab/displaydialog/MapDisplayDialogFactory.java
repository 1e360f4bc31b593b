package com.valsato.beds.gui.panels.mapstab.displaydialog;

import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNode;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds map dialogs in either the download or the delete state. The button and title texts are
 * read from the bundle once per factory instance.
 */
public class MapDisplayDialogFactory {
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final String downloadAgreeButtonText = BUNDLE.getString("EBikeMapSelectionDialog.download.agreeButton.text");
    private final String downloadTitleText = BUNDLE.getString("EBikeMapSelectionDialog.download.title.text");
    private final String deleteAgreeButtonText = BUNDLE.getString("EBikeMapSelectionDialog.delete.agreeButton.text");
    private final String deleteTitleText = BUNDLE.getString("EBikeMapSelectionDialog.delete.title.text");


    /**
     * Creates a new instance of {@link MapDisplayDialog} for a single maps tree
     *
     * @param tree single maps tree
     * @return a MapDisplayDialog instance
     */
    public MapDisplayDialog createDownloadDialogSingleTree(DefaultMutableTreeNode tree) {
        // Download dialogs take the download texts. The deletion factories below use the delete
        // texts with the same constructors.
        MapDisplayDialogImpl dialog = new MapDisplayDialogImpl(downloadAgreeButtonText, downloadTitleText, tree);
        return createDownloadDialog(dialog);
    }

    /**
     * Creates a new instance of {@link MapDisplayDialog} for a tree table
     *
     * @param tree tree table node
     * @return a MapDisplayDialog instance
     */
    public MapDisplayDialog createDownloadDialogDualTree(TreeTableNode tree) {
        MapDisplayDialogImpl dialog = new MapDisplayDialogImpl(downloadAgreeButtonText, downloadTitleText, tree);
        return createDownloadDialog(dialog);
    }

    /**
     * wrapper method to set the dialog in the download state to manage on which side of the the maps should be downloaded
     *
     * @param dialog dialog from factory
     * @return interface type
     */
    private MapDisplayDialog createDownloadDialog(MapDisplayDialogImpl dialog) {
        // This must run after construction. The impl picks the tree table or the checkbox tree by
        // which one its constructor created, and before that the call does nothing.
        dialog.setDualTreeDownloadState();
        return dialog;
    }

    /**
     * Creates a new instance of {@link MapDisplayDialog} for a single maps tree
     *
     * @param tree single maps tree
     * @return a MapDisplayDialog instance
     */
    public MapDisplayDialog createDeletionDialogSingleTree(DefaultMutableTreeNode tree) {
        MapDisplayDialogImpl dialog = new MapDisplayDialogImpl(deleteAgreeButtonText, deleteTitleText, tree);
        return createDeletionDialog(dialog);
    }

    /**
     * Creates a new instance of {@link MapDisplayDialog} for a tree table
     *
     * @param tree tree table node
     * @return a MapDisplayDialog instance
     */
    public MapDisplayDialog createDeletionDialogDualTree(TreeTableNode tree) {
        MapDisplayDialogImpl dialog = new MapDisplayDialogImpl(deleteAgreeButtonText, deleteTitleText, tree);
        return createDeletionDialog(dialog);
    }

    /**
     * wrapper method to set the dialog in the delete state to manage on which side of the the maps should be deleted
     *
     * @param dialog dialog from factory
     * @return interface type
     */
    private MapDisplayDialog createDeletionDialog(MapDisplayDialogImpl dialog) {
        // Same ordering rule as createDownloadDialog: the state is applied to whichever tree the
        // constructor set up.
        dialog.setDualTreeDeleteState();
        return dialog;
    }

}
