package com.valsato.beds.service.ecuflash.impl;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Prepares MfgTool UCL scripts (ucl2 XML: LIST elements holding CMD elements, a CMD naming the file
 * it sends in its "file" attribute).
 */
final class UtilUclParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(UtilUclParser.class);
    private static final String CMD = "CMD";
    private static final String FILE = "file";

    private UtilUclParser() {
    }

    /**
     * Filters the map-only UCL script down to the maps to flash: a command naming a file that is
     * neither one of the given maps nor present beside the script is left out. Commands without a
     * file are kept.
     *
     * @param uclFilePath the map-only UCL script in the unpacked container
     * @param mapsInfo map name to map file name, the files copied beside the script
     * @return the path of the filtered script, written beside the original; the original path if
     *         the script can not be read
     */
    static String parseUclForMapsOnly(String uclFilePath, Map<String, String> mapsInfo) {
        File uclFile = new File(uclFilePath);
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uclFile);
            NodeList commands = document.getElementsByTagName(CMD);
            // Backwards, because removing a node shrinks the live list.
            for (int i = commands.getLength() - 1; i >= 0; i--) {
                Element command = (Element) commands.item(i);
                String file = command.getAttribute(FILE);
                if (!file.isEmpty() && !mapsInfo.containsValue(new File(file).getName())
                        && !new File(uclFile.getParentFile(), file).exists()) {
                    LOGGER.debug("UCL command for '{}' left out", file);
                    command.getParentNode().removeChild(command);
                }
            }
            File mapsOnlyFile = new File(uclFile.getParentFile(), "maps_" + uclFile.getName());
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(mapsOnlyFile));
            LOGGER.info("UCL script for maps {} written to {}", mapsInfo.keySet(), mapsOnlyFile);
            return mapsOnlyFile.getPath();
        } catch (Exception ex) {
            LOGGER.error("Cannot parse UCL script {}", uclFilePath, ex);
            return uclFilePath;
        }
    }
}
