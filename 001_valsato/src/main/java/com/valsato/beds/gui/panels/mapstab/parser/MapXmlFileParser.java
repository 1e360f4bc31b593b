package com.valsato.beds.gui.panels.mapstab.parser;

import com.valsato.beds.gui.panels.mapstab.MapRepositorySettingHandler;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNode;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNodeObject;
import com.valsato.beds.gui.panels.mapstab.exception.XmlFileParsingException;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the maps catalog files and the local maps repositories.
 * <p>
 * MapSelection.xml lists every map and area folder of one display type:
 * <pre>
 * &lt;MapSelection&gt;
 *   &lt;Map id="EU" name="Europe" size="0" version="2580304" url="http://server/maps/bui27x/Map/EU/"/&gt;
 *   &lt;Map id="DE" name="Germany" size="12.5" version="2580304" url="http://server/maps/bui27x/Map/EU/maps_DE.tar.bz2"/&gt;
 * &lt;/MapSelection&gt;
 * </pre>
 * (size in MB, the version an integer; the URL holds /Map/ or /Map_BUI350/ before the path of the
 * file in the repository). content.xml nests the ids into the area tree the server offers:
 * <pre>
 * &lt;content&gt;
 *   &lt;node id="EU"&gt;&lt;node id="DE"/&gt;&lt;/node&gt;
 * &lt;/content&gt;
 * </pre>
 * The arguments called "xml" are paths of these files.
 */
public class MapXmlFileParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapXmlFileParser.class);

    private static final String MAP_SELECTION_XML = "MapSelection.xml";
    private static final String ELEMENT_MAP = "Map";
    private static final String ELEMENT_NODE = "node";

    private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();
    private final MapsRepositoryParser repositoryParser = new MapsRepositoryParser();

    public MapXmlFileParser() {
        // the repository paths are read from the settings at each call
    }

    // ======= MapSelection.xml ===================================================================

    public List<MapData> parseBui27xMapSelectionXml(String xml) throws XmlFileParsingException {
        return parseMapSelectionXml(xml, true);
    }

    public List<MapData> parseBui350MapSelectionXml(String xml) throws XmlFileParsingException {
        return parseMapSelectionXml(xml, false);
    }

    /**
     * An empty list when the repository has no MapSelection.xml (no maps downloaded yet).
     */
    public List<MapData> parseBUI27xMapSelectionXmlFromRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
        return parseMapSelectionXmlFromRepository(settingHandler.getBui27xMapSelectionXmlFilePath(), true);
    }

    public List<MapData> parseBUI350MapSelectionXmlFromRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
        return parseMapSelectionXmlFromRepository(settingHandler.getBui350MapSelectionXmlFilePath(), false);
    }

    private List<MapData> parseMapSelectionXmlFromRepository(String xml, boolean bui27x) throws XmlFileParsingException {
        if (!new File(xml).isFile()) {
            LOGGER.debug("No '{}' in the local maps repository", xml);
            return new ArrayList<>();
        }
        return parseMapSelectionXml(xml, bui27x);
    }

    private List<MapData> parseMapSelectionXml(String xml, boolean bui27x) throws XmlFileParsingException {
        Document document = readXml(xml);
        List<MapData> maps = new ArrayList<>();
        NodeList elements = document.getElementsByTagName(ELEMENT_MAP);
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String id = element.getAttribute("id");
            if (StringUtils.isBlank(id)) {
                throw new XmlFileParsingException("Map without id in '" + xml + "'");
            }
            double size;
            try {
                size = StringUtils.isBlank(element.getAttribute("size")) ? 0.0 : Double.parseDouble(element.getAttribute("size"));
            } catch (NumberFormatException ex) {
                throw new XmlFileParsingException("Map '" + id + "' in '" + xml + "' has no valid size", ex);
            }
            maps.add(new MapData(id, element.getAttribute("name"), size, element.getAttribute("version"),
                    element.getAttribute("url"), bui27x));
        }
        return maps;
    }

    private Document readXml(String xml) throws XmlFileParsingException {
        if (StringUtils.isBlank(xml) || !new File(xml).isFile()) {
            throw new XmlFileParsingException("Xml file '" + xml + "' does not exist");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new File(xml));
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new XmlFileParsingException("Reading xml file '" + xml + "' failed", ex);
        }
    }

    // ======= single trees (one display type) ====================================================

    public DefaultMutableTreeNode createBui27xTreeFromRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(MapRepositorySettingHandler.BUI27X_REPOSITORY_PATH_POSTFIX);
        repositoryParser.createBui27xTreeFromRepository(parseBUI27xMapSelectionXmlFromRepository()).forEach(root::add);
        return root;
    }

    public DefaultMutableTreeNode createBui350TreeFromRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(MapRepositorySettingHandler.BUI350_REPOSITORY_PATH_POSTFIX);
        repositoryParser.createBui350TreeFromRepository(parseBUI350MapSelectionXmlFromRepository()).forEach(root::add);
        return root;
    }

    /**
     * The BUI27x maps the server offers, in the area tree of content.xml. Maps already in the local
     * repository are marked so.
     */
    public DefaultMutableTreeNode createSingleTreeFromContentXml(String contentXml, String mapSelectionXml)
            throws XmlFileParsingException, ConfigurationNotFoundException {
        List<MapData> maps = parseBui27xMapSelectionXml(mapSelectionXml);
        markMapsInRepository(maps, getBui27xIdsInRepository());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(MapRepositorySettingHandler.BUI27X_REPOSITORY_PATH_POSTFIX);
        addContentNodes(root, readXml(contentXml).getDocumentElement(), maps);
        return root;
    }

    private void addContentNodes(DefaultMutableTreeNode parent, Element parentElement, List<MapData> maps) {
        for (Element element : getNodeElements(parentElement)) {
            MapData map = findMap(maps, element.getAttribute("id"));
            if (map != null) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(map);
                parent.add(node);
                addContentNodes(node, element, maps);
            }
        }
    }

    /**
     * Maps of the MapSelection list which are stored in the repository: the map id is the folder
     * name or the file name without "maps_" and ".tar.bz2".
     */
    private Set<String> getBui27xIdsInRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
        return getIdsInRepository(createBui27xTreeFromRepository());
    }

    private Set<String> getBui350IdsInRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
        return getIdsInRepository(createBui350TreeFromRepository());
    }

    private Set<String> getIdsInRepository(DefaultMutableTreeNode repositoryTree) {
        Set<String> ids = new HashSet<>();
        for (MapData map : collectMaps(repositoryTree, false)) {
            ids.add(map.getMapId());
        }
        return ids;
    }

    private void markMapsInRepository(List<MapData> maps, Set<String> idsInRepository) {
        maps.forEach(map -> map.updateIsInRepositoryState(idsInRepository.contains(map.getMapId())));
    }

    // ======= dual tree (both display types) =====================================================

    /**
     * The maps of both display types in the local repository, one row per area.
     */
    public TreeTableNode createDualTreeFromRepository() throws ConfigurationNotFoundException, XmlFileParsingException {
        List<MapData> bui27xMaps = parseBUI27xMapSelectionXmlFromRepository();
        List<MapData> bui350Maps = parseBUI350MapSelectionXmlFromRepository();
        // every map of the lists found in the repository is a local one
        bui27xMaps.forEach(map -> map.updateIsInRepositoryState(true));
        bui350Maps.forEach(map -> map.updateIsInRepositoryState(true));
        TreeTableNode root = createDualRoot();
        repositoryParser.createDualTreeFromRepository(bui27xMaps, bui350Maps).forEach(root::add);
        return root;
    }

    /**
     * The maps of both display types the server offers, one row per area of the content.xml files.
     */
    public TreeTableNode createDualTreeFromContentXml(String contentXmlBui27x, String mapSelectionXmlBui27x,
            String contentXmlBui350, String mapSelectionXmlBui350) throws XmlFileParsingException, ConfigurationNotFoundException {
        List<MapData> bui27xMaps = parseBui27xMapSelectionXml(mapSelectionXmlBui27x);
        List<MapData> bui350Maps = parseBui350MapSelectionXml(mapSelectionXmlBui350);
        markMapsInRepository(bui27xMaps, getBui27xIdsInRepository());
        markMapsInRepository(bui350Maps, getBui350IdsInRepository());

        TreeTableNode root = createDualRoot();
        addDualContentNodes(root, getNodeElements(readXml(contentXmlBui27x).getDocumentElement()), bui27xMaps,
                getNodeElements(readXml(contentXmlBui350).getDocumentElement()), bui350Maps);
        return root;
    }

    /**
     * Areas with the same id on both sides share a row; the others get a row of their own.
     */
    private void addDualContentNodes(TreeTableNode parent, List<Element> bui27xElements, List<MapData> bui27xMaps,
            List<Element> bui350Elements, List<MapData> bui350Maps) {
        List<Element> bui350Unpaired = new ArrayList<>(bui350Elements);
        for (Element bui27xElement : bui27xElements) {
            MapData bui27xMap = findMap(bui27xMaps, bui27xElement.getAttribute("id"));
            if (bui27xMap == null) {
                continue;
            }
            Element bui350Element = findElement(bui350Unpaired, bui27xMap.getMapId());
            MapData bui350Map = bui350Element == null ? null : findMap(bui350Maps, bui350Element.getAttribute("id"));
            TreeTableNode node = new TreeTableNode(new TreeTableNodeObject(bui27xMap, bui350Map, true, bui350Map != null));
            parent.add(node);
            if (bui350Map != null) {
                bui350Unpaired.remove(bui350Element);
                addDualContentNodes(node, getNodeElements(bui27xElement), bui27xMaps, getNodeElements(bui350Element), bui350Maps);
            } else {
                addDualContentNodes(node, getNodeElements(bui27xElement), bui27xMaps, Collections.emptyList(), bui350Maps);
            }
        }
        for (Element bui350Element : bui350Unpaired) {
            MapData bui350Map = findMap(bui350Maps, bui350Element.getAttribute("id"));
            if (bui350Map != null) {
                TreeTableNode node = new TreeTableNode(new TreeTableNodeObject(bui350Map, null, false, true));
                parent.add(node);
                addDualContentNodes(node, Collections.emptyList(), bui27xMaps, getNodeElements(bui350Element), bui350Maps);
            }
        }
    }

    private TreeTableNode createDualRoot() {
        return new TreeTableNode(new TreeTableNodeObject(new MapData(), null, false, false));
    }

    /**
     * Unchecks both columns of every node of the tree.
     */
    public void deselectNodes(TreeTableNode tree) {
        Enumeration<?> nodes = tree.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            TreeTableNode node = (TreeTableNode) nodes.nextElement();
            node.setBUI27xChecked(false);
            node.setBUI350Checked(false);
        }
    }

    // ======= selection ==========================================================================

    /**
     * The maps (entries with a size) of the checked paths, a checked area giving all maps below it.
     *
     * @param paths checked paths, may be null
     */
    public List<MapData> getMapSelection(TreePath[] paths) {
        List<MapData> result = new ArrayList<>();
        if (paths != null) {
            for (TreePath path : paths) {
                if (path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
                    for (MapData map : collectMaps((DefaultMutableTreeNode) path.getLastPathComponent(), true)) {
                        if (!result.contains(map)) {
                            result.add(map);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param onlyMaps true for the entries with a size only, false for the area folders too
     */
    private List<MapData> collectMaps(DefaultMutableTreeNode tree, boolean onlyMaps) {
        List<MapData> maps = new ArrayList<>();
        Enumeration<?> nodes = tree.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            Object userObject = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            if (userObject instanceof MapData && (!onlyMaps || ((MapData) userObject).getMapSize() > 0.0)) {
                maps.add((MapData) userObject);
            }
        }
        return maps;
    }

    // ======= repository =========================================================================

    /**
     * @return true if neither repository holds a map file
     */
    public boolean isRepositoryEmpty() throws ConfigurationNotFoundException {
        Path repository = Paths.get(settingHandler.getLocalEBikeMapsDirectoryPath());
        if (!Files.isDirectory(repository)) {
            return true;
        }
        try (Stream<Path> files = Files.walk(repository)) {
            return files.noneMatch(file -> Files.isRegularFile(file) && !MAP_SELECTION_XML.equals(file.getFileName().toString()));
        } catch (IOException ex) {
            LOGGER.warn("Reading maps repository '{}' failed", repository, ex);
            return true;
        }
    }

    public void cleanBui27xMapsRepository() throws IOException, ConfigurationNotFoundException {
        cleanRepository(settingHandler.getLocalBui27xDirectoryPath());
    }

    public void cleanBui350MapsRepository() throws IOException, ConfigurationNotFoundException {
        cleanRepository(settingHandler.getLocalBui350DirectoryPath());
    }

    private void cleanRepository(String repositoryPath) throws IOException {
        File repository = new File(repositoryPath);
        if (repository.isDirectory()) {
            LOGGER.info("Clean maps repository '{}'", repositoryPath);
            FileUtils.cleanDirectory(repository);
        }
    }

    /**
     * @param sourcePath the file to copy
     * @param targetName path of the copy relative to the repository
     */
    public void copyFileToBui27xRepository(String sourcePath, String targetName) throws IOException, ConfigurationNotFoundException {
        copyFileToRepository(sourcePath, settingHandler.getLocalBui27xDirectoryPath(), targetName);
    }

    public void copyFileToBui350Repository(String sourcePath, String targetName) throws IOException, ConfigurationNotFoundException {
        copyFileToRepository(sourcePath, settingHandler.getLocalBui350DirectoryPath(), targetName);
    }

    private void copyFileToRepository(String sourcePath, String repositoryPath, String targetName) throws IOException {
        Path target = Paths.get(repositoryPath, targetName);
        Files.createDirectories(target.getParent());
        Files.copy(Paths.get(sourcePath), target, StandardCopyOption.REPLACE_EXISTING);
        LOGGER.debug("Copied '{}' to '{}'", sourcePath, target);
    }

    // ======= helpers ============================================================================

    private static List<Element> getNodeElements(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && ELEMENT_NODE.equals(child.getNodeName())) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    private static Element findElement(List<Element> elements, String id) {
        for (Element element : elements) {
            if (id.equals(element.getAttribute("id"))) {
                return element;
            }
        }
        return null;
    }

    private static MapData findMap(List<MapData> maps, String id) {
        for (MapData map : maps) {
            if (map.getMapId().equals(id)) {
                return map;
            }
        }
        LOGGER.warn("Map '{}' of content.xml is missing in MapSelection.xml", id);
        return null;
    }
}
