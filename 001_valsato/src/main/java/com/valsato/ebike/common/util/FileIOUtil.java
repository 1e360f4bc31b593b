package com.valsato.ebike.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Temporary folders of unpacked containers: unzip and untar with a check that no entry leaves the
 * target folder, and deletion of the folders when the program ends.
 */
public final class FileIOUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileIOUtil.class);

    /** Suffix of the folder a container is unzipped into. */
    private static final String UNZIPPED_SUFFIX = "Unzipped";

    private static final Set<String> DIRECTORIES_TO_DELETE = new LinkedHashSet<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            synchronized (DIRECTORIES_TO_DELETE) {
                DIRECTORIES_TO_DELETE.forEach(path -> FileUtils.deleteQuietly(new File(path)));
            }
        }, "FileIOUtil-cleanup"));
    }

    private FileIOUtil() {
    }

    public static File getJavaTmpDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * The folder (or file) and all its content is deleted when the JVM exits. Null is ignored.
     */
    public static void deleteDirectoryOnExit(final String path) {
        if (path != null) {
            synchronized (DIRECTORIES_TO_DELETE) {
                DIRECTORIES_TO_DELETE.add(path);
            }
        }
    }

    /**
     * Marks unzipped container folders left in the temp folder by earlier runs for deletion.
     */
    public static void markTmpFilesForDeletion() {
        final File[] files = getJavaTmpDirectory().listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isDirectory() && (file.getName().endsWith(UNZIPPED_SUFFIX) || file.getName().startsWith("Ebike_tmp"))) {
                    deleteDirectoryOnExit(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Unzips into a new folder "&lt;name&gt;_&lt;time&gt;Unzipped" of the temp folder.
     *
     * @return the folder's absolute path
     * @throws IOException if the file is no zip or an entry would land outside the folder
     */
    public static String unzipWithValidation(final File zipFile) throws IOException {
        final Path target = new File(getJavaTmpDirectory(),
                FilenameUtils.getBaseName(zipFile.getName()) + "_" + System.nanoTime() + UNZIPPED_SUFFIX).toPath()
                .toAbsolutePath().normalize();
        try (ZipFile zip = new ZipFile(zipFile)) {
            Files.createDirectories(target);
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final Path out = resolveInside(target, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException ex) {
            FileUtils.deleteQuietly(target.toFile());
            throw ex;
        }
        LOGGER.debug("Unzipped {} to {}", zipFile, target);
        return target.toString();
    }

    /**
     * Unpacks a tar file into the folder that holds it.
     */
    public static void unTar(final String tarFile) throws IOException, ArchiveException {
        final File file = new File(tarFile);
        final Path target = file.getAbsoluteFile().getParentFile().toPath().normalize();
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()));
             ArchiveInputStream<?> tar = new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.TAR, in)) {
            ArchiveEntry entry;
            while ((entry = tar.getNextEntry()) != null) {
                final Path out = resolveInside(target, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(tar, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static Path resolveInside(final Path target, final String entryName) throws IOException {
        final Path out = target.resolve(entryName).normalize();
        if (!out.startsWith(target)) {
            throw new IOException("Archive entry outside the target folder: " + entryName);
        }
        return out;
    }
}
