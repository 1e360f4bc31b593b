package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.displaydialog.MapDisplayDialog;
import com.valsato.beds.gui.panels.mapstab.displaydialog.MapDisplayDialogFactory;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNode;
import com.valsato.beds.gui.panels.mapstab.exception.XmlFileParsingException;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.EBikeApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MapDeleteController holds all the methods and logic to execute a maps deletion.
 */
class MapDeleteController
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MapDeleteController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    
    private final MapXmlFileParser mapXmlFileParser;
    private final MapTabController mapTabController;
    private final EBikeApplication eBikeApplication;
    private final MapDisplayDialogFactory dialogFactory;
    private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();

    /**
     * Create a new instance with dependencies to execute a maps deletion.
     *
     * @param mapXmlFileParser The utility class to parse, read and write maps Xml files.
     * @param mapTabController The map tab controller.
     * @param eBikeApplication The eBike application.
     * @param dialogFactory The maps display dialog factory.
     */
    MapDeleteController(MapXmlFileParser mapXmlFileParser, MapTabController mapTabController,
                               EBikeApplication eBikeApplication, MapDisplayDialogFactory dialogFactory)
    {
        this.mapXmlFileParser = mapXmlFileParser;
        this.mapTabController = mapTabController;
        this.eBikeApplication = eBikeApplication;
        this.dialogFactory = dialogFactory;
    }

    /**
     * Handle the button press by a user to delete maps.
     */
    void onDeleteLocalMapsButtonPressed()
    {
        try
        {
            onDeleteLocalMapsButtonPressedTry();
        }
        catch (ConfigurationNotFoundException | XmlFileParsingException | IOException ex)
        {
            LOGGER.warn("Maps deletion procedure failed!", ex);
            updateStatusBar(false);
        }
    }

    private void onDeleteLocalMapsButtonPressedTry() throws ConfigurationNotFoundException, IOException, XmlFileParsingException
    {
        LOGGER.info("Delete local maps button pressed");

        MapDisplayDialog dialog = createMapSelectionDialog();

        if (showDialog(dialog) == JOptionPane.OK_OPTION)
        {
            deleteAction(dialog.getSelectedMapsFromTree());
        }
    }

    private MapDisplayDialog createMapSelectionDialog() throws XmlFileParsingException, ConfigurationNotFoundException
    {
        // With 3.50 support, maps come from two repositories and are shown in a dual tree.
        // Otherwise they come from one repository and are shown in a single tree.
        if (settingHandler.isBui350Supported())
        {
            TreeTableNode tree = mapXmlFileParser.createDualTreeFromRepository();
            mapXmlFileParser.deselectNodes(tree);
            return dialogFactory.createDeletionDialogDualTree(tree);
        }
        else
        {
            DefaultMutableTreeNode tree = mapXmlFileParser.createBui27xTreeFromRepository();
            return dialogFactory.createDeletionDialogSingleTree(tree);
        }
    }

    private int showDialog(MapDisplayDialog dialog)
    {
        int userFeedback = dialog.showMapDialog();
        // The selection is read for logging even when the user cancels.
        LOGGER.info("User pressed button '{}' on maps deletion dialog with the following selected maps: {}",userFeedback, dialog.getSelectedMapsFromTree().toArray());
        return userFeedback;
    }

    /**
     * Delete the selected maps and remove empty folders. After that, the GUI is updated.
     * @param selectedMaps The selected maps by the user.
     */
    private void deleteAction(List<MapData> selectedMaps) throws ConfigurationNotFoundException, IOException
    {
        // With nothing selected, nothing is deleted and no status message is shown.
        if (!selectedMaps.isEmpty())
        {
            updateRepositoryContent(selectedMaps);
            updateGuiAfterDeletionAction();
        }
    }

    /**
     * Delete selected maps and remove empty folders. Each time a map is deleted the repository
     * should be checked for empty folders, as they might occur. The repository itself
     * may also be deleted if all maps are deleted.
     *
     * @param mapsToBeDeleted the maps selected by the user
     */
    private void updateRepositoryContent(List<MapData> mapsToBeDeleted) throws ConfigurationNotFoundException, IOException
    {
        deleteMaps(mapsToBeDeleted);
        // Order matters: maps are deleted first so their folders become empty, and the repository
        // check runs after the folder cleanup.
        removeEmptyDirectories();
        removeRepositoryIfAllMapsDeleted();
    }

    /**
     * Delete the selected maps in the repository.
     *
     * @param selectedMaps the maps selected by the user
     */
    private void deleteMaps(List<MapData> selectedMaps) throws IOException
    {
        for (MapData map : selectedMaps)
        {
            LOGGER.info("Deleting map: '{}' at '{}'", map.getAreaName(), map.getMapUrl());
            // A map that is already gone is skipped without error. Any other IOException stops the
            // loop, leaves later maps in place and skips the cleanup and GUI refresh.
            Files.deleteIfExists(Paths.get(map.getMapUrl()));
        }
    }

    /**
     * Search from root for empty directories and deletes them.
     */
    private void removeEmptyDirectories() throws ConfigurationNotFoundException, IOException
    {
        String path = settingHandler.getLocalEBikeMapsDirectoryPath();
        removeEmptyDirectoriesRecursivly(path);
    }

    /**
     * Search recursively for empty directories and deletes them.
     *
     * @param path the path for each iteration
     */
    private void removeEmptyDirectoriesRecursivly(String path) throws IOException
    {
        File directory = new File(path);
        File[] listofFiles = directory.listFiles();

        assert listofFiles != null;
        // An empty directory is deleted, including the maps root itself when it is passed in from
        // removeEmptyDirectories.
        if (listofFiles.length == 0)
        {
            deleteEmptyDirectory(directory);
        }
        else if (doesContainOnlyEmptyDirectories(directory))
        {
            // Reached for chains like a/b/c where every level is empty; FileUtils.deleteDirectory
            // removes the whole subtree in one call.
            deleteEmptyDirectoriesRecursivly(directory);
        }
        else
        {
            // Mixed content: files are kept and only subdirectories are searched further, each
            // through the same three-way check.
            checkContainedDirectories(listofFiles);
        }
    }

    private void deleteEmptyDirectory(File directory)
    {
        LOGGER.debug("Deleting empty directory '{}'", directory.getAbsolutePath());
        try
        {
            Files.delete(directory.toPath());
        }
        catch (IOException e)
        {
            // Logged rather than rethrown, so one locked directory does not stop the rest of the
            // cleanup.
            LOGGER.warn("The directory {} cannot be deleted", directory.getName(), e);
        }
    }

    private void deleteEmptyDirectoriesRecursivly(File directory) throws IOException
    {
        LOGGER.debug("Deleting empty directories in '{}'", directory.getAbsolutePath());
        FileUtils.deleteDirectory(directory);
    }

    private void checkContainedDirectories(File[] listOfFiles) throws IOException
    {
        for (File file : listOfFiles)
        {
            if (file.isDirectory())
            {
                removeEmptyDirectoriesRecursivly(file.getAbsolutePath());
            }
        }
    }

    private boolean doesContainOnlyEmptyDirectories(File directory)
    {
        // Throws NullPointerException if listFiles returns null, which happens when the path is
        // not a readable directory.
        return doesContainOnlyEmptyDirectories(Objects.requireNonNull(directory.listFiles()));
    }

    private boolean doesContainOnlyEmptyDirectories(File[] files)
    {
        for (File file : files)
        {
            // A directory qualifies only if every entry is a directory that itself qualifies, so
            // one file at any depth gives false. An empty array gives true.
            if (!file.isDirectory() || !doesContainOnlyEmptyDirectories(file))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Delete the repository itself if the only remaining file is the configuration file.
     */
    private void removeRepositoryIfAllMapsDeleted() throws ConfigurationNotFoundException
    {
        // for 3.50 there are two repositories, otherwise the second one does not exist
        removeRepositoryIfAllMapsDeleted(settingHandler.getLocalBui27xDirectoryPath());
        // This directory exists only with 3.50 support; a missing directory is skipped by the
        // exists check.
        removeRepositoryIfAllMapsDeleted(settingHandler.getLocalBui350DirectoryPath());
    }

    /**
     * Delete the repository itself if the only remaining file is the configuration file.
     *
     * @param filePath the folders path
     */
    private void removeRepositoryIfAllMapsDeleted(String filePath)
    {
        File directory = new File(filePath);
        if (directory.exists())
        {
            File[] listOfFiles = directory.listFiles();
            // The repository counts as emptied only when its single remaining entry is
            // MapSelection.xml; any other leftover file or folder keeps it.
            if (listOfFiles != null && listOfFiles.length == 1 && listOfFiles[0].getName().equals("MapSelection.xml"))
            {
                LOGGER.debug("Delete '{}' as well, as there are no more maps in the repository.", directory
                .getAbsolutePath());
                try
                {
                    // The configuration file goes first because Files.delete refuses a non-empty
                    // directory. A failure here is only logged, so the status bar still reports
                    // success.
                    Files.delete(listOfFiles[0].toPath());
                    Files.delete(directory.toPath());
                }
                catch (IOException e)
                {
                    LOGGER.warn("An error occurred trying to delete the repository", e);
                }
            }
        }
    }

    /**
     * Update the EBike tab with the local maps and the delete button state. Update the status bar with success.
     */
    private void updateGuiAfterDeletionAction()
    {
        mapTabController.refreshLocalDisplayedMaps();
        mapTabController.updateDeleteButtonState();
        updateStatusBar(true);
    }

    private void updateStatusBar(boolean success)
    {
        if (success)
        {
            eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeMapTab.status.delete.success"));
        }
        else
        {
            eBikeApplication.showStatusError(BUNDLE.getString("EBikeMapTab.status.delete.failure"));
        }
    }
}
