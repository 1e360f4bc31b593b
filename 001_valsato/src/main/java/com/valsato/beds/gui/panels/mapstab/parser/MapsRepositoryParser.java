package com.valsato.beds.gui.panels.mapstab.parser;

import com.valsato.beds.gui.panels.mapstab.MapRepositorySettingHandler;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNode;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNodeObject;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds map trees from the local repository directories. Only entries whose names match ids in
 * the given map selection lists become nodes, and the matching MapData objects are updated as a
 * side effect.
 */
class MapsRepositoryParser {

    private static final String MAP_FILE_PREFIX = "maps_";
    private static final String MAP_FILE_EXTENSION = ".tar.bz2";

    private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();

    private List<MapData> mapSelectionXmlBUI27x;
    private List<MapData> mapSelectionXmlBUI350;

    /**
     * Creates new tree for the bui27x repository.
     *
     * @param mapSelectionXmlMaps
     *            Maps known from the map selection xml.
     * @return Tree representing the repository directory structure.
     * @throws ConfigurationNotFoundException
     */
    List<DefaultMutableTreeNode> createBui27xTreeFromRepository(List<MapData> mapSelectionXmlMaps) throws ConfigurationNotFoundException {
        // Only files and directories whose map ids appear in mapSelectionXmlMaps are returned.
        // Those MapData objects get their URL or size and repository state set.
        return createSingleTreeFromRepository(settingHandler.getLocalBui27xDirectoryPath(), mapSelectionXmlMaps);
    }

    /**
     * Creates new tree for the bui350 repository.
     *
     * @param mapSelectionXmlMaps
     *            Maps known from the map selection xml.
     * @return Tree representing the repository directory structure.
     * @throws ConfigurationNotFoundException
     */
    List<DefaultMutableTreeNode> createBui350TreeFromRepository(List<MapData> mapSelectionXmlMaps) throws ConfigurationNotFoundException {
        return createSingleTreeFromRepository(settingHandler.getLocalBui350DirectoryPath(), mapSelectionXmlMaps);
    }

    /**
     * Creates new tree for defined repository.
     *
     * @param repositoryPath
     *            Path to repository root directory.
     * @param mapSelectionXmlMaps
     *            Maps known from the map selection xml.
     * @return Tree representing the repository directory structure.
     */
    private List<DefaultMutableTreeNode> createSingleTreeFromRepository(String repositoryPath, List<MapData> mapSelectionXmlMaps) {
        // Node order follows listFiles, which the platform does not guarantee to be sorted.
        List<DefaultMutableTreeNode> nodes = new ArrayList<>();

        File directory = new File(repositoryPath);

        // listFiles returns null when the path is not a directory or cannot be read. The method
        // then returns an empty list.
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                DefaultMutableTreeNode node = createFileOrDirectoryNode(file, mapSelectionXmlMaps);
                if (node != null) {
                    nodes.add(node);
                }
            }
        }

        return nodes;
    }

    /**
     * Creates node for given file/directory after checking if the map id is known in maps.xml.
     *
     * @param file
     *            File object.
     * @param mapSelectionXmlMaps
     *            Maps from Xml.
     * @return Node.
     */
    private DefaultMutableTreeNode createFileOrDirectoryNode(File file, List<MapData> mapSelectionXmlMaps) {
        DefaultMutableTreeNode node = null;

        // Entries that are neither a regular file nor a directory produce no node.
        if (file.isFile()) {
            node = createFileNode(file, mapSelectionXmlMaps);
        } else if (file.isDirectory()) {
            node = createDirectoryNode(file, mapSelectionXmlMaps);
        }

        return node;
    }

    /**
     * Creates node for a file.
     *
     * @param file
     *            File object.
     * @param mapSelectionXmlMaps
     *            Maps from Xml.
     * @return Node.
     */
    private DefaultMutableTreeNode createFileNode(File file, List<MapData> mapSelectionXmlMaps) {

        // Strips every occurrence of the prefix and extension, not only at the ends, and
        // case-sensitively, so "maps_1234.tar.bz2" becomes "1234" but "MAPS_1234.tar.bz2" stays
        // unchanged and matches no map id.
        String name = file.getName().replace(MAP_FILE_PREFIX, "").replace(MAP_FILE_EXTENSION, "");

        for (MapData map : mapSelectionXmlMaps) {
            if (map.getMapId().equals(name)) {
                // Mutates the caller's MapData in place, so the caller's list shows the URL and
                // the repository state once the tree is built, even if the returned node is later
                // discarded.
                map.setMapUrl(file.getAbsolutePath());
                map.updateIsInRepositoryState(true);
                return new DefaultMutableTreeNode(map);
            }
        }

        // Files whose stripped name matches no known map id are left out of the tree.
        return null;
    }

    /**
     * Creates node for a directory.
     *
     * @param file
     *            File object.
     * @param mapSelectionXmlMaps
     *            Maps from Xml.
     * @return Node.
     */
    private DefaultMutableTreeNode createDirectoryNode(File file, List<MapData> mapSelectionXmlMaps) {

        String name = file.getName();

        for (MapData map : mapSelectionXmlMaps) {
            if (map.getMapId().equals(name)) {
                // Directory entries carry no archive, so their size is forced to 0.0.
                map.setMapSize(0.0);
                map.updateIsInRepositoryState(true);
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(map);

                // Children are matched against the same map list as the top level. An unknown
                // subdirectory drops its whole subtree.
                List<DefaultMutableTreeNode> children = createSingleTreeFromRepository(file.getAbsolutePath(), mapSelectionXmlMaps);
                addChildrenNodes(node, children);
                return node;
            }
        }

        return null;
    }

    private void addChildrenNodes(DefaultMutableTreeNode parent, List<DefaultMutableTreeNode> children) {
        int i;

        for (i = 0; i < children.size(); i++) {
            parent.add(children.get(i));
        }
    }

    /**
     * Creates the repository structure for both versions of a map.
     *
     * @param knownMapSelectionXmlBUI27x
     *            The mapSelection xml maps for the BUI27x type.
     * @param knownMapSelectionXmlBUI350
     *            The mapSelection xml maps for the BUI350 type.
     * @return The created structure of the repository.
     * @throws ConfigurationNotFoundException
     *             If the repository configuration is not found.
     */
    List<TreeTableNode> createDualTreeFromRepository(List<MapData> knownMapSelectionXmlBUI27x, List<MapData> knownMapSelectionXmlBUI350)
            throws ConfigurationNotFoundException {

        String repositoryPath = settingHandler.getLocalEBikeMapsDirectoryPath();
        // These fields are read by all the dual-tree helpers, including their recursion, so they
        // must be assigned before createDualTreeFromRepositoryAction runs. A second call replaces
        // them for later calls.
        this.mapSelectionXmlBUI27x = knownMapSelectionXmlBUI27x;
        this.mapSelectionXmlBUI350 = knownMapSelectionXmlBUI350;

        return createDualTreeFromRepositoryAction(repositoryPath);
    }

    /**
     * Creates the repository structure from the BUI27x and BUI350 subdirectories of the repository root.
     *
     * @param repositoryPath
     *            The given path to root of repository.
     * @return The created structure of the repository.
     */
    private List<TreeTableNode> createDualTreeFromRepositoryAction(String repositoryPath) {
        File mainDirectory = new File(repositoryPath);
        File[] files = mainDirectory.listFiles();

        String repositoryPathBUI27x = null;
        String repositoryPathBUI350 = null;

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String name = file.getName();
                    // Matched ignoring case. If several directories differ only in case, the one
                    // listed last wins, and listFiles gives no order guarantee.
                    if (name.equalsIgnoreCase("BUI27x")) {
                        repositoryPathBUI27x = file.getAbsolutePath();
                    } else if (name.equalsIgnoreCase("BUI350")) {
                        repositoryPathBUI350 = file.getAbsolutePath();
                    }
                }
            }
        }

        // A missing BUI27x or BUI350 subdirectory leaves its path null. That side then lists no
        // files, so every node comes only from the other side.
        List<TreeTableNode> nyonNodes = createDualTreeNodesAction(repositoryPathBUI27x, repositoryPathBUI350);

        return nyonNodes;
    }

    /**
     * Iterates through repository.
     *
     * @param repositoryPathBUI27x
     *            Path to buiX2x repository.
     * @param repositoryPathBUI350
     *            Path to bui350 repository.
     * @return Nodes.
     */
    private List<TreeTableNode> createDualTreeNodesAction(String repositoryPathBUI27x, String repositoryPathBUI350) {

        List<TreeTableNode> nodes = new ArrayList<>();
        List<File> filesInBothDirectories = new ArrayList<>();

        File[] filesBUI27x = getFilesOfDirectory(repositoryPathBUI27x);
        File[] filesBUI350 = getFilesOfDirectory(repositoryPathBUI350);

        if (filesBUI27x != null) {
            for (File file27x : filesBUI27x) {
                if (file27x.isFile()) {
                    createFileNodeBUI27x(filesBUI350, file27x, filesInBothDirectories, nodes);
                } else if (file27x.isDirectory()) {
                    createDirectoryNode(filesBUI350, file27x, filesInBothDirectories, nodes);
                }
            }
        }
        // Must run after the BUI27x loop, because it relies on filesInBothDirectories, which that
        // loop fills, to skip BUI350 entries already paired.
        createStandaloneNodesBUI350(filesBUI350, filesInBothDirectories, nodes);

        return nodes;
    }

    /**
     * Creates a node for a file existing in buiX2x repository.
     *
     * @param filesOtherDirectory
     *            The buiX5x files.
     * @param actualFile
     *            The actual file.
     * @param fileInBothDirectories
     *            List for files which exists in buiX2x and buiX5x repositories.
     * @param nodes
     *            List for result nodes.
     */
    private void createFileNodeBUI27x(File[] filesOtherDirectory, File actualFile, List<File> fileInBothDirectories,
            List<TreeTableNode> nodes) {
        boolean isFileInBoth = false;

        if (filesOtherDirectory != null) {
            for (File fileInOtherDirectory : filesOtherDirectory) {
                if (actualFile.getName().equalsIgnoreCase(fileInOtherDirectory.getName())) {
                    // The file is recorded as shared even when createDualNodeForFile adds no node
                    // because the id is unknown in one list. Such a file then appears neither as a
                    // dual nor as a standalone BUI350 entry.
                    createDualNodeForFile(nodes, actualFile, fileInOtherDirectory, true, true);
                    fileInBothDirectories.add(fileInOtherDirectory);
                    isFileInBoth = true;
                    break;
                }
            }
        }

        // No BUI350 counterpart was found by name, so the node carries only the BUI27x map.
        if (isFileInBoth == false) {
            createNodeForFile(nodes, actualFile, mapSelectionXmlBUI27x, true, false);
        }
    }

    /**
     * Create a node for a directory existing in Nyon repository.
     *
     * @param filesOtherDirectory
     *            The buiX5x files.
     * @param actualFile
     *            The actual file.
     * @param fileInBothDirectories
     *            List for files which exists in buiX2x and buiX5x repositories.
     * @param nodes
     *            List for result nodes.
     */
    private void createDirectoryNode(File[] filesOtherDirectory, File actualFile, List<File> fileInBothDirectories,
            List<TreeTableNode> nodes) {
        boolean isDirectoryInBoth = false;

        if (filesOtherDirectory != null) {
            for (File fileOtherDirectory : filesOtherDirectory) {
                if (actualFile.getName().equalsIgnoreCase(fileOtherDirectory.getName())) {
                    createDualNodeForDirectory(nodes, actualFile, fileOtherDirectory, true, true);
                    fileInBothDirectories.add(fileOtherDirectory);
                    isDirectoryInBoth = true;
                    break;
                }
            }
        }

        if (isDirectoryInBoth == false) {
            // Null for the BUI350 side makes createNodeForDirectory use the BUI27x map list and
            // path.
            createNodeForDirectory(nodes, actualFile, null, true, false);
        }
    }

    /**
     * Creates stand alone buiX5x Maps. Maps which only exists in buiX5x repository.
     *
     * @param filesDirectory
     *            The buiX5x files.
     * @param filesBUI350InBUI27x
     *            Files which exists in both folders.
     * @param nodes
     *            Nodes for both folders.
     */
    private void createStandaloneNodesBUI350(File[] filesDirectory, List<File> filesBUI350InBUI27x, List<TreeTableNode> nodes) {
        boolean exists = false;

        if (filesDirectory != null) {
            for (File file : filesDirectory) {

                // if file already exists in BUi27x it can not be a standalone
                for (File isInBUI27x : filesBUI350InBUI27x) {
                    if (file.getName().equalsIgnoreCase(isInBUI27x.getName())) {
                        exists = true;
                        break;
                    }
                }

                if (exists != true) {
                    if (file.isFile()) {
                        createNodeForFile(nodes, file, mapSelectionXmlBUI350, false, true);

                    } else if (file.isDirectory()) {
                        // A null BUI27x directory tells createNodeForDirectory to use the BUI350
                        // map list and path.
                        createNodeForDirectory(nodes, null, file, false, true);

                    }
                }

                // Reset per file, otherwise one shared match would suppress every later standalone
                // file.
                exists = false;
            }
        }
    }

    /**
     * Create a Node for a file which exists in buiX2x and buiX5x repository.
     *
     * @param nodes
     *            List for result nodes.
     * @param fileBUI27x
     *            Actual buiX2x file.
     * @param fileBUI350
     *            Actual buiX5x file.
     * @param isBUI27x
     *            Flag if it related to buiX2x repository.
     * @param isBUI350
     *            Flag if it related to buiX5x repository
     */
    private void createDualNodeForFile(List<TreeTableNode> nodes, File fileBUI27x, File fileBUI350, boolean isBUI27x, boolean isBUI350) {
        String name = fileBUI27x.getName().replace(MAP_FILE_PREFIX, "").replace(MAP_FILE_EXTENSION, "");

        // The break leaves only the inner loop, so each BUI27x entry with this id yields its own
        // node. URLs are set only when the id is found in both lists.
        for (MapData mapBUI27x : mapSelectionXmlBUI27x) {
            if (mapBUI27x.getMapId().equals(name)) {

                for (MapData mapBUI350 : mapSelectionXmlBUI350) {
                    if (mapBUI350.getMapId().equals(name)) {
                        mapBUI27x.setMapUrl(fileBUI27x.getAbsolutePath());
                        mapBUI350.setMapUrl(fileBUI350.getAbsolutePath());
                        TreeTableNodeObject temp = new TreeTableNodeObject(mapBUI27x, mapBUI350, isBUI27x, isBUI350);
                        TreeTableNode node = new TreeTableNode(temp);
                        nodes.add(node);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Create a node for a file which exists either in buiX2x or in buiX5x repository.
     *
     * @param nodes
     *            List for result nodes.
     * @param file
     *            Actual file.
     * @param knownMapsFromMapSelectionXml
     *            mapSelection xml maps
     * @param isBUI27x
     *            Flag if it related to buiX2x repository.
     * @param isBUI350
     *            Flag if it related to buiX5x repository
     */
    private void createNodeForFile(List<TreeTableNode> nodes, File file, List<MapData> knownMapsFromMapSelectionXml, boolean isBUI27x,
            boolean isBUI350) {
        String name = file.getName().replace(MAP_FILE_PREFIX, "").replace(MAP_FILE_EXTENSION, "");

        for (MapData map : knownMapsFromMapSelectionXml) {
            if (map.getMapId().equals(name)) {

                map.setMapUrl(file.getAbsolutePath());
                TreeTableNodeObject temp = new TreeTableNodeObject(map, null, isBUI27x, isBUI350);
                TreeTableNode node = new TreeTableNode(temp);
                nodes.add(node);
                break;
            }
        }
    }

    /**
     * Create a Node for a directory which exists in buiX2x and buiX5x repository.
     *
     * @param nodes
     *            List for result nodes.
     * @param fileBUI27x
     *            Actual buiX2x file.
     * @param fileBUI350
     *            Actual buiX5x file.
     * @param isBUI27x
     *            Flag if it related to buiX2x repository.
     * @param isBUI350
     *            Flag if it related to buiX5x repository
     */
    private void createDualNodeForDirectory(List<TreeTableNode> nodes, File fileBUI27x, File fileBUI350, boolean isBUI27x, boolean isBUI350) {

        for (MapData mapBUI27x : mapSelectionXmlBUI27x) {
            if (mapBUI27x.getMapId().equals(fileBUI27x.getName())) {

                for (MapData mapBUI350 : mapSelectionXmlBUI350) {
                    // Compares against the BUI350 directory's own name, which may differ in case
                    // from the BUI27x name it was paired with by equalsIgnoreCase.
                    if (mapBUI350.getMapId().equals(fileBUI350.getName())) {
                        mapBUI27x.setMapSize(0.0);
                        mapBUI350.setMapSize(0.0);
                        TreeTableNodeObject tempNode = new TreeTableNodeObject(mapBUI27x, mapBUI350, isBUI27x, isBUI350);
                        TreeTableNode node = new TreeTableNode(tempNode);
                        nodes.add(node);
                        int i;

                        // Recurses into both directories at once, so their children are paired
                        // again by name at every level.
                        List<TreeTableNode> subNodes = createDualTreeNodesAction(fileBUI27x.getAbsolutePath(), fileBUI350.getAbsolutePath());

                        for (i = 0; i < subNodes.size(); i++) {
                            node.add(subNodes.get(i));
                        }

                        break;
                    }
                }

            }
        }
    }

    /**
     * Create a node for a directory which exists either in buiX2x or in buiX5x repository.
     *
     * @param nodes
     *            List for result nodes.
     * @param fileBUI27x
     *            Actual buiX2x directory, or null.
     * @param fileBUI350
     *            Actual buiX5x directory, used when fileBUI27x is null.
     * @param isBUI27x
     *            Flag if it related to buiX2x repository.
     * @param isBUI350
     *            Flag if it related to buiX5x repository
     */
    private void createNodeForDirectory(List<TreeTableNode> nodes, File fileBUI27x, File fileBUI350, boolean isBUI27x, boolean isBUI350) {
        File file;
        List<MapData> mapSelection;
        String filePathBUI27x = null;
        String filePathBUI350 = null;
        int i;

        // Exactly one path is set. The recursion therefore lists only that side, and the null side
        // contributes no files. For a BUI350-only directory, all children go through
        // createStandaloneNodesBUI350.
        if (fileBUI27x != null) {
            file = fileBUI27x;
            mapSelection = mapSelectionXmlBUI27x;
            filePathBUI27x = fileBUI27x.getAbsolutePath();
        } else {
            file = fileBUI350;
            mapSelection = mapSelectionXmlBUI350;
            filePathBUI350 = fileBUI350.getAbsolutePath();
        }

        for (MapData map : mapSelection) {
            if (map.getMapId().equals(file.getName())) {

                map.setMapSize(0.0);
                TreeTableNodeObject tempNode = new TreeTableNodeObject(map, null, isBUI27x, isBUI350);
                TreeTableNode node = new TreeTableNode(tempNode);
                nodes.add(node);

                List<TreeTableNode> subNodes = createDualTreeNodesAction(filePathBUI27x, filePathBUI350);
                for (i = 0; i < subNodes.size(); i++) {
                    node.add(subNodes.get(i));
                }
                break;
            }
        }
    }

    /**
     * Gets all files of a given directory path.
     *
     * @param repositoryPath
     *            The given path.
     * @return The File Array of the directory.
     */
    private File[] getFilesOfDirectory(String repositoryPath) {
        File[] files = null;

        if (repositoryPath != null) {
            File dir = new File(repositoryPath);
            // Null when the path is not a readable directory. Callers treat that like an empty
            // side.
            files = dir.listFiles();
        }

        return files;
    }

}
