/*
 * Saves a map of configuration parameters to an XML file and loads such files back into an EnumMap
 * keyed by ConfigurationKey. writeConfig first checks that every key in NODES_TO_SAVE is present.
 * It then streams a root element holding the file version, the date and each saved key as a child
 * element, and reopens the file to add an MD5 checksum attribute to the root. readConfig parses
 * with DTDs and external entities disabled, collects the checksum attribute and each element named
 * in NODES_TO_READ, and then recomputes the checksum over the same span to log whether it matches.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationXMLUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationXMLUtil.class);

    private static final String LOG_MESSAGE_ERROR_READ_CONFIG_XML = "readConfig(): Error reading config xml file -> ";

    /**
     * Written as the FILE_VERSION element of each saved file; reading returns whatever version the
     * file holds without comparing it to this value.
     */
    static final int CURRENT_FILE_VERSION = 4;
    /**
     * The checksum code finds the root by this name in the raw text, and readConfig takes the
     * checksum attribute only from a start element with this local name.
     */
    private static final String ROOT_ELEMENT = "ebike";
    private static final String CHECKSUM_ATTRIBUTE = "checksum";

    /**
     * Keys written by writeConfig, in this order, after the version and the date; checkConfigMap
     * requires every one of them in the map.
     */
    protected static final ConfigurationKey[] NODES_TO_SAVE = {ConfigurationKey.TOOL_VERSION,
            ConfigurationKey.PLACE_OF_MANUFACTURE, ConfigurationKey.MAX_GEAR_RATIO, ConfigurationKey.MIN_GEAR_RATIO,
            ConfigurationKey.WHEEL_CIRCUMFERENCE, ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX,
            ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX, ConfigurationKey.WALK_ASSIST_INDEX,
            ConfigurationKey.CYCLE_COMPUTER_LANGUAGE, ConfigurationKey.CFF_FILE,
            ConfigurationKey.KEY_NUMBER_BATTERY_LOCK, ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR,
            ConfigurationKey.LIGHT_OUTPUT, ConfigurationKey.DONGLE_ID, ConfigurationKey.CFF3_PRODUCT_LINE,
            ConfigurationKey.CFF3_BIKE_TYPE, ConfigurationKey.CFF3_BIKE_MODEL,
            ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM, ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM,
            ConfigurationKey.ABS_PARAMETER_ID, ConfigurationKey.HIGH_POWER_PORT, ConfigurationKey.LIGHT_POWER};
    
    /**
     * Element names readConfig recognizes. TOOL_VERSION and DONGLE_ID are saved but not read back,
     * and AUTO_DOWNSHIFT_COMPATIBILITY_MY18 is read but not written by writeConfig.
     */
    protected static final ConfigurationKey[] NODES_TO_READ = {ConfigurationKey.FILE_VERSION,
            ConfigurationKey.PLACE_OF_MANUFACTURE, ConfigurationKey.MAX_GEAR_RATIO, ConfigurationKey.MIN_GEAR_RATIO,
            ConfigurationKey.WHEEL_CIRCUMFERENCE, ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX,
            ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX, ConfigurationKey.WALK_ASSIST_INDEX,
            ConfigurationKey.CYCLE_COMPUTER_LANGUAGE, ConfigurationKey.CFF_FILE,
            ConfigurationKey.KEY_NUMBER_BATTERY_LOCK, ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR,
            ConfigurationKey.AUTO_DOWNSHIFT_COMPATIBILITY_MY18, ConfigurationKey.LIGHT_OUTPUT,
            ConfigurationKey.CFF3_PRODUCT_LINE, ConfigurationKey.CFF3_BIKE_TYPE, ConfigurationKey.CFF3_BIKE_MODEL,
            ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM, ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM,
            ConfigurationKey.ABS_PARAMETER_ID, ConfigurationKey.HIGH_POWER_PORT, ConfigurationKey.LIGHT_POWER};

    protected static final ConfigurationKey[] NODES_TO_CHECKED_FOR_CHANGES_VICTOR = {ConfigurationKey.PLACE_OF_MANUFACTURE,
            ConfigurationKey.MAX_GEAR_RATIO, ConfigurationKey.MIN_GEAR_RATIO, ConfigurationKey.WHEEL_CIRCUMFERENCE,
            ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX, ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX,
            ConfigurationKey.WALK_ASSIST_INDEX, ConfigurationKey.CYCLE_COMPUTER_LANGUAGE, ConfigurationKey.CFF_FILE,
            ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR, ConfigurationKey.LIGHT_OUTPUT,
            ConfigurationKey.CFF3_PRODUCT_LINE, ConfigurationKey.CFF3_BIKE_TYPE, ConfigurationKey.CFF3_BIKE_MODEL,
            ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM, ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM,
            ConfigurationKey.ABS_PARAMETER_ID, ConfigurationKey.HIGH_POWER_PORT, ConfigurationKey.LIGHT_POWER};

    /**
     * Same first nine keys as the VICTOR list plus its three CFF3 keys, leaving out auto
     * downshift, light output, both checksums, the ABS parameter id, high power port and light
     * power.
     */
    protected static final ConfigurationKey[] NODES_TO_CHECKED_FOR_CHANGES_CLASSIC = {ConfigurationKey.PLACE_OF_MANUFACTURE,
            ConfigurationKey.MAX_GEAR_RATIO, ConfigurationKey.MIN_GEAR_RATIO, ConfigurationKey.WHEEL_CIRCUMFERENCE,
            ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX, ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX,
            ConfigurationKey.WALK_ASSIST_INDEX, ConfigurationKey.CYCLE_COMPUTER_LANGUAGE, ConfigurationKey.CFF_FILE,
            ConfigurationKey.CFF3_PRODUCT_LINE, ConfigurationKey.CFF3_BIKE_TYPE, ConfigurationKey.CFF3_BIKE_MODEL};

    /**
     * Only presence is tested, so a key mapped to null passes here; writeConfig then writes no
     * element for that key.
     */
    public boolean checkConfigMap(Map<ConfigurationKey, ConfigurationParameter> parameters) {
        for (ConfigurationKey key : NODES_TO_SAVE) {
            if (!parameters.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when a required key is missing or opening or writing the XML fails. Parameters
     * in the caller's map are changed: LIGHT_POWER may be overwritten, and each written parameter
     * ends with its file value equal to its bike value.
     */
    public boolean writeConfig(File file, Map<ConfigurationKey, ConfigurationParameter> parameters) {
        if (checkConfigMap(parameters)) {
            try (OutputStream out = new FileOutputStream(file)) {

                XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
                XMLEventWriter eventWriter = outputFactory.createXMLEventWriter(out, "UTF-8");
                XMLEventFactory eventFactory = XMLEventFactory.newInstance();
                // A newline follows the declaration, the root tags and each child, so the root
                // start tag ends its own line, which the checksum regex depends on.
                XMLEvent end = eventFactory.createSpace("\n");

                StartDocument startDocument = eventFactory.createStartDocument();
                eventWriter.add(startDocument);
                eventWriter.add(end);

                String date = I18NDateTimesFormats.formatDateToInternalToolFormat(new Date());

                // The root element's name comes from the BIKE_ID file key.
                StartElement configStartElement = eventFactory.createStartElement("", "",
                        ConfigurationKey.BIKE_ID.getFileKey());
                eventWriter.add(configStartElement);
                eventWriter.add(end);

                // Version and date come from fresh parameters written ahead of the saved keys, so
                // they do not depend on the map's content.
                createNode(eventWriter, ConfigurationKey.FILE_VERSION,
                        new ConfigurationParameter(Integer.toString(CURRENT_FILE_VERSION)));
                createNode(eventWriter, ConfigurationKey.FILE_DATE, new ConfigurationParameter(date));

                for (ConfigurationKey key : NODES_TO_SAVE) {
                    ConfigurationParameter parameter = parameters.get(key);
                    if (parameter != null) {
                        ConfigurationParameter lightSwitchFunction = parameters
                                .get(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE);
                        // LIGHT_POWER is forced to "0.0" unless the bike value of
                        // LIGHT_SWITCH_FUNCTION_VALUE starts with one of the two listed texts. A
                        // missing parameter or a null value also leads to "0.0".
                        if (key == ConfigurationKey.LIGHT_POWER && !StringUtils.startsWithAny(
                                lightSwitchFunction == null ? null : lightSwitchFunction.getValue(),
                                "Bike light permanently on", "Bike light switchable")) {
                            parameter.setValue("0.0");
                        }
                        // Once written, the file holds the bike value, so both values match
                        parameter.setFileValueToBikeValue();
                        createNode(eventWriter, key, parameter);
                    }
                }

                eventWriter.add(eventFactory.createEndElement("", "", ConfigurationKey.BIKE_ID.getFileKey()));
                eventWriter.add(end);
                eventWriter.add(eventFactory.createEndDocument());
                // The document must be complete before addChecksum reads the file back and
                // rewrites it.
                eventWriter.close();

                addChecksum(file);
            } catch (FileNotFoundException | XMLStreamException e) {
                LOGGER.error("writeConfig(): Error writing config xml file -> " + e.getMessage(), e);
                return false;
            } catch (IOException e) {
                LOGGER.error("writeConfig(): Error closing file -> " + e.getMessage(), e);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the text between the root start tag and the first closing tag, then inserts the hash
     * as an attribute into the first bare start tag. The start-tag regex is greedy up to the last
     * '>' on its line, since '.' does not cross line breaks. A read or hash failure is only logged
     * and leaves the file without a checksum.
     */
    private void addChecksum(File file) {
        try {
            String fileContent = new String(Files.readAllBytes(file.toPath()));
            String ebikeContent = fileContent.split("<ebike.*>", 2)[1].split("</ebike>", 2)[0];

            String md5Hex = calculateMd5Hex(ebikeContent);
            // The hashed span begins after the root tag, so adding the attribute here does not
            // change what validateChecksum later hashes.
            fileContent = fileContent.replaceFirst("<" + ROOT_ELEMENT + ">",
                    "<" + ROOT_ELEMENT + " " + CHECKSUM_ATTRIBUTE + "=\"" + md5Hex + "\">");

            Files.write(file.toPath(), fileContent.getBytes());
        } catch (IOException | NoSuchAlgorithmException ex) {
            LOGGER.error("Error adding checksum to configuration file", ex);
        }
    }

    /**
     * MD5 of the string's bytes in the platform default charset, as 32 uppercase hex digits.
     */
    private String calculateMd5Hex(String content) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(content.getBytes());
        byte[] digest = md.digest();

        return DatatypeConverter.printHexBinary(digest).toUpperCase();
    }

    /**
     * Writes one tab-indented child element with the parameter's bike value as its text; a null
     * value yields an empty element.
     */
    private void createNode(XMLEventWriter eventWriter, ConfigurationKey key, ConfigurationParameter parameter)
            throws XMLStreamException {
        XMLEventFactory eventFactory = XMLEventFactory.newInstance();
        XMLEvent end = eventFactory.createSpace("\n");
        XMLEvent tab = eventFactory.createSpace("\t");
        StartElement sElement = eventFactory.createStartElement("", "", key.getFileKey());
        eventWriter.add(tab);
        eventWriter.add(sElement);
        String value = parameter.getValue();
        Characters characters = value == null ? eventFactory.createCharacters("") : eventFactory.createCharacters(value);
        eventWriter.add(characters);
        EndElement eElement = eventFactory.createEndElement("", "", key.getFileKey());
        eventWriter.add(eElement);
        eventWriter.add(end);
    }

    /**
     * If the file cannot be opened, an empty map is returned. Otherwise the stream overload's
     * result is returned after validateChecksum has checked it, and that check only logs its
     * outcome.
     */
    public Map<ConfigurationKey, ConfigurationParameter> readConfig(File file) {
        Map<ConfigurationKey, ConfigurationParameter> items = new EnumMap<>(ConfigurationKey.class);
        try {
            InputStream in = new FileInputStream(file);

            items = readConfig(in);

            in.close();

            validateChecksum(items, file);
        } catch (FileNotFoundException e) {
            LOGGER.error(LOG_MESSAGE_ERROR_READ_CONFIG_XML + e.getMessage(), e);
        } catch (IOException e) {
            LOGGER.error(LOG_MESSAGE_ERROR_READ_CONFIG_XML + e.getMessage(), e);
        }

        return items;
    }

    /**
     * Each element whose local name matches a NODES_TO_READ file key becomes a parameter with
     * equal bike and file values, so every entry read starts as matching. Blank text is stored as
     * null, and a repeated element overwrites the earlier entry. The stream is closed here. On an
     * XML or I/O error, the entries collected so far are returned.
     */
    public Map<ConfigurationKey, ConfigurationParameter> readConfig(InputStream in) {
        Map<ConfigurationKey, ConfigurationParameter> items = new EnumMap<>(ConfigurationKey.class);
        try {
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // Disable DTDs and external entities to prevent XXE attacks
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLEventReader eventReader = inputFactory.createXMLEventReader(in, "UTF-8");

            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    // The checksum is stored under CHECKSUM like any other entry, so
                    // validateChecksum finds it in the returned map.
                    if (event.asStartElement().getName().getLocalPart().equals(ROOT_ELEMENT)) {
                        Attribute checksumAttribute = event.asStartElement().getAttributeByName(new QName(CHECKSUM_ATTRIBUTE));
                        if (checksumAttribute != null) {
                            String checksum = checksumAttribute.getValue();
                            items.put(ConfigurationKey.CHECKSUM, new ConfigurationParameter(checksum, checksum));
                        }
                    }

                    for (ConfigurationKey key : NODES_TO_READ) {
                        if (event.asStartElement().getName().getLocalPart().equals(key.getFileKey())) {

                            // getElementText consumes up to the matching end tag, so the loop
                            // resumes after this element; a child element nested inside raises an
                            // XMLStreamException.
                            String value = eventReader.getElementText();
                            value = StringUtils.isBlank(value) ? null : value;
                            items.put(key, new ConfigurationParameter(value, value));
                            break;
                        }
                    }
                }
            }

            eventReader.close();

            in.close();
        } catch (XMLStreamException | IOException e) {
            LOGGER.error(LOG_MESSAGE_ERROR_READ_CONFIG_XML + e.getMessage(), e);
        }

        return items;
    }

    /**
     * Recomputes the MD5 over the span addChecksum hashed and only logs whether it equals the
     * stored attribute; the map is left unchanged and a mismatch does not reject the file.
     */
    private void validateChecksum(Map<ConfigurationKey, ConfigurationParameter> items, File file) {
        if (items.containsKey(ConfigurationKey.CHECKSUM)) {
            try {
                String checksumFromFile = items.get(ConfigurationKey.CHECKSUM).getValue();

                String fileContent = new String(Files.readAllBytes(file.toPath()));
                String ebikeContent = fileContent.split("<ebike.*>", 2)[1].split("</ebike>", 2)[0];

                String calculatedChecksum = calculateMd5Hex(ebikeContent);

                String logEntry = StringUtils.equals(checksumFromFile, calculatedChecksum) ? "Configuration file checksum matches" : "Configuration file checksum doesn't match";
                LOGGER.info(logEntry);
            } catch (IOException | NoSuchAlgorithmException ex) {
                LOGGER.warn("Error validating configuration file checksum", ex);
            }
        } else {
            LOGGER.info("Configuration file doesn't contain a checksum");
        }
    }
}
