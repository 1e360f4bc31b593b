/*
 * Holds a blacklist of nine-digit dongle ids stored as an encrypted CSV file. parseBlacklist reads
 * the file, decrypts it with the key given at construction and checks every row. checkIntegrity
 * runs only that check, while isBlacklisted also keeps the first parsed list in memory and looks
 * ids up in it. Any read, decryption or format problem surfaces as BlacklistIntegrityException.
 */
package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.BlacklistIntegrityException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

/**
 * Blacklist backed by an encrypted CSV file.
 */
class FileBasedBlacklist implements DongleBlacklist {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    private final File blacklistFile;
    /**
     * The first field of each row must be exactly nine digits: 123456789 passes, while 12345678 or
     * 12345678a fails. Later fields in a row are ignored.
     */
    private final Pattern validFieldContentsPattern = Pattern.compile("[0-9]{9}");
    private final BlacklistCryptor cryptor;

    /**
     * Set by the first successful isBlacklisted call and not replaced afterwards.
     */
    private final AtomicReference<List<String>> blacklist = new AtomicReference<>();

    FileBasedBlacklist(File blacklistFile, String encryptionKey) {
        this.cryptor = new BlacklistCryptor(encryptionKey);
        this.blacklistFile = blacklistFile;
    }

    /**
     * Reads the still encrypted blacklist content.
     */
    private String readEncryptedBlacklistContents() throws IOException {
        return FileUtils.readFileToString(blacklistFile, CHARSET);
    }

    /**
     * Load and parse the blacklist file.
     *
     * @throws BlacklistIntegrityException if an error occurred while loading or parsing the blacklist.
     */
    private List<String> parseBlacklist() throws BlacklistIntegrityException {

        // Files.isWritable also returns false for a missing file, so a missing or read-only
        // blacklist is reported as an integrity error before any decryption.
        if (!Files.isWritable(blacklistFile.toPath())) {
            throw new BlacklistIntegrityException("File " + blacklistFile + " is not writable");
        }

        try {

            final String plainData = cryptor.decrypt(readEncryptedBlacklistContents());
            final Reader in = new StringReader(plainData);

            // A file with no rows parses to an empty list, so no id is blacklisted.
            final Iterable<CSVRecord> records = CSVFormat.EXCEL.parse(in);

            final List<String> result = new LinkedList<>();
            for (CSVRecord record : records) {

                final String value = record.get(0);
                final Matcher m = validFieldContentsPattern.matcher(value);
                if (!m.matches()) {
                    // One bad row rejects the whole file instead of being skipped.
                    throw new BlacklistIntegrityException(
                            "Row " + record.getRecordNumber() + " has invalid format. Invalid value is '" + value + "'");
                }
                result.add(value);
            }

            return result;
        } catch (IOException e) {
            throw new BlacklistIntegrityException("Error reading blacklist", e);
        } catch (EncryptionOperationNotPossibleException e) {
            throw new BlacklistIntegrityException("Error decrypting blacklist", e);
        }
    }

    /**
     * Parses and checks locally available blacklist if a dongle id is on the provided blacklist.
     * The check is performed offline on the locally available blacklist.
     */
    @Override
    public boolean isBlacklisted(String dongleId) throws BlacklistIntegrityException {
        // The file is parsed on every call, so a file that has become invalid raises the exception
        // even when a list is already cached. The result of this parse is not kept.
        parseBlacklist();
        if (blacklist.get() == null) {
            List<String> parsed = parseBlacklist();
            // If two threads parse at the same time, compareAndSet keeps whichever list was stored
            // first.
            blacklist.compareAndSet(null, parsed);
        }
        // Lookup is an exact string match and walks the list, so its cost grows with the number of
        // entries.
        return blacklist.get().contains(dongleId);
    }

    @Override
    public void checkIntegrity() throws BlacklistIntegrityException {
        parseBlacklist();
    }

    public File getFile() {
        return blacklistFile;
    }
}
