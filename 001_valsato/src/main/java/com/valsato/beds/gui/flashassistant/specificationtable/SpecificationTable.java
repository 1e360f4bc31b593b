/*
 * Loads a semicolon-separated UTF-8 CSV file into a static map from article number to
 * configuration file name, and reports the result as a status value. The file path comes from the
 * global settings. The first row must contain both title cells, and their column positions select
 * the key and value from every later row. All state is static. The first call to getInstance,
 * readSpecificationTable, getLastFileState or getConfiguration triggers one parse, and only
 * readSpecificationTable parses again on later calls. Each parse clears the map and the last-read
 * key before filling them again.
 */
package com.valsato.beds.gui.flashassistant.specificationtable;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 *
 * This Class manages the specificationtable.
 *
 * To load the specificationtable first create a instance, after it will be loaded.
 * Use 'getConfiguration' later to receive the configuration with the OEM articleno.
 *
 *
 */
public class SpecificationTable {
    private static final Logger LOGGER = LoggerFactory.getLogger(SpecificationTable.class);

    private static final String FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION
            = "flashassistant_specificationtable_location";
    private static final String TITLE_ARTICLENO = "OEMArticleNo";
    private static final String TITLE_CONFIGURATIONFILE = "OEMConfigurationFile";
    /**
     * With matches(), this rejects an empty cell or a cell containing a line terminator, because
     * '.' does not match those by default: 'A1' passes, '' is skipped.
     */
    private static final Pattern VALID_ARTICLE_PATTERN = Pattern.compile("(.){1,}");
    private static final Pattern VALID_CONFIGURATION_PATTERN = Pattern.compile("(.){1,}");

    private static SpecificationTable instance;
    /**
     * Holds the status of the most recent parse and is replaced by each call to
     * parseSpecificationTable.
     */
    private static SpecificationTableFileStatus lastFileState = SpecificationTableFileStatus.NO_FILE_IS_SELECTED;
    private static final HashMap<String, String> mappingValues = new HashMap<>();
    /**
     * Holds the key of the last data row that passed the column-count check, so the error log can
     * locate a row with the wrong width.
     */
    private static String lastValidReadOEMArticleNo;

    public enum SpecificationTableFileStatus { VALID, FILE_COULDNT_BE_READ, NO_FILE_IS_SELECTED,
        MISSING_ARTICLE_COLUMN, MISSING_CONFIGURATION_COLUMN, FILE_IS_INVALID }

    private SpecificationTable() {
        // Singleton, instances are only created by getInstance.
    }

    public static SpecificationTable getInstance() {
        if (instance == null) {
            instance = new SpecificationTable();
            // Creating the instance is what loads the table, so the file is read once here, on
            // first access.
            lastFileState = parseSpecificationTable();
        }
        return instance;
    }

    public static SpecificationTableFileStatus readSpecificationTable() {
        if (instance == null) {
            getInstance();
        } else {
            // if the instance was already used, then we perhaps want to valid after edit the (new) file.
            lastFileState = parseSpecificationTable();
        }
        return lastFileState;
    }

    public static SpecificationTableFileStatus getLastFileState() {
        if (instance == null) {
            getInstance();
        }
        return lastFileState;
    }

    public static String getConfiguration(String articleNo) {
        if (instance == null) {
            getInstance();
        }
        String result = mappingValues.get(articleNo);
        // An unknown article number yields the empty string rather than null.
        return result == null ? "" : result;
    }

    private static SpecificationTableFileStatus parseSpecificationTable() {
        // A failure before the data rows leaves the map empty. A FILE_IS_INVALID stop keeps the
        // rows that were read before the bad row.
        mappingValues.clear();
        lastValidReadOEMArticleNo = "";

        String filePath = getSpecificationtableLocation();
        // A null, empty or whitespace-only path returns NO_FILE_IS_SELECTED without touching the
        // file system.
        if (StringUtils.isBlank(filePath)) {
            LOGGER.error("SpecificationTable file isn't selected.");
            return SpecificationTableFileStatus.NO_FILE_IS_SELECTED;
        }

        Iterable<CSVRecord> records;
        try {
            CSVParser parser = CSVParser.parse(new File(filePath), StandardCharsets.UTF_8,
                    CSVFormat.EXCEL.withDelimiter(';'));

            // getRecords reads the whole file into memory before any row is checked.
            records = parser.getRecords();
        } catch (IOException ex) {
            LOGGER.error("SpecificationTable file could not be loaded.", ex);
            return SpecificationTableFileStatus.FILE_COULDNT_BE_READ;
        }
        return  parseSpecificationFileContent(records);
    }

    private static SpecificationTableFileStatus parseSpecificationFileContent(Iterable<CSVRecord> records) {
        String key;
        String value;

        Iterator<CSVRecord> iterator = records.iterator();
        if (!iterator.hasNext()) {
            // An empty file has no title row, so it is reported as a missing article column.
            return SpecificationTableFileStatus.MISSING_ARTICLE_COLUMN;
        }

        CSVRecord record = iterator.next();
        // Titles must match exactly and are case-sensitive.
        int columnArticleNo = getIndexForText(TITLE_ARTICLENO, record);
        if (columnArticleNo < 0) {
            LOGGER.error("Specification table file misses the title for ArticleNo.");
            return SpecificationTableFileStatus.MISSING_ARTICLE_COLUMN;
        }
        int columnConfiguration = getIndexForText(TITLE_CONFIGURATIONFILE, record);
        if (columnConfiguration < 0) {
            LOGGER.error("Specification table file misses the title for ConfigurationFile.");
            return SpecificationTableFileStatus.MISSING_CONFIGURATION_COLUMN;
        }

        // The width of the title row is the reference for every data row. For example, a
        // three-cell title row followed by a two-cell data row ends the parse with
        // FILE_IS_INVALID.
        int columnCountFirstRow = record.size();

        while (iterator.hasNext()) {
            CSVRecord recordElement = iterator.next();

            // These guards avoid an index error on short rows. Any such row is narrower than the
            // title row, so the width check below rejects it anyway.
            key = (recordElement.size() > columnArticleNo) ? recordElement.get(columnArticleNo) : "";
            value = (recordElement.size() > columnConfiguration) ? recordElement.get(columnConfiguration) : "";

            // A invalid count of columns in a row is startling, because then is the definiton of the column title position maybe wrong.
            // Rather to stop the reading immediately.
            if (recordElement.size() != columnCountFirstRow) {
                LOGGER.error("In the specification table the row after key '{}' has the wrong count of columns.", lastValidReadOEMArticleNo);
                return SpecificationTableFileStatus.FILE_IS_INVALID;
            }
            lastValidReadOEMArticleNo = key;

            Matcher keyMatcher = VALID_ARTICLE_PATTERN.matcher(key);
            Matcher valueMatcher = VALID_CONFIGURATION_PATTERN.matcher(value);
            // Both cells must pass the patterns. A duplicate article number overwrites the earlier
            // value, because HashMap.put replaces it.
            if (keyMatcher.matches() && valueMatcher.matches()) {
                mappingValues.put(key, value);
            } else {
                LOGGER.info("In the specification table was an illegal entry found. The key '{}' with value '{}' will not be added.", key, value);
            }
        }
        // VALID is returned even when there are no data rows or every row was skipped as illegal.
        return SpecificationTableFileStatus.VALID;
    }

    public static String getLastValidReadOEMArticleNo() {
        if (instance == null) {
            // Unlike the other accessors, this one never triggers a parse and throws if no parse
            // has happened.
            throw new NullPointerException("Specificationtable was never read. Call first 'readSpecificationTable' or 'getInstance'");
        }
        return lastValidReadOEMArticleNo;
    }

    /**
     * Scans the title row linearly and returns the first exact match, or -1 when the text is
     * absent.
     */
    private static int getIndexForText(String searchText, CSVRecord record) {
        for (int i = 0; i < record.size(); i++) {
            if (StringUtils.equals(searchText, record.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String getSpecificationtableLocation() {
        String result = "";
        try {
            // An absent property falls back to the empty default, which the caller treats as no
            // file selected. A ConfigurationNotFoundException also leaves the result empty.
            result = SettingsProxy.getInstance().getGlobalSettings()
                    .getProperty(FLASHASSISTANT_PROPERTY_SPECIFICATIONTABLE_FILE_LOCATION, result);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to read flash assistant settings from global settings"
                    + " configuration. Default settings used.", ex);
        }
        return result;
    }
}
