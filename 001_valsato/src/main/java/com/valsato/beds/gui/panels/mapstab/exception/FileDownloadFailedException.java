package com.valsato.beds.gui.panels.mapstab.exception;

/**
 * A file could not be downloaded from the update server. The failed file tells the map tab which
 * message to show.
 */
public class FileDownloadFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The catalog files of the maps download.
     */
    public enum FAILED_FILE {
        CONTEXT_XML, MAP_SELECTION_XML
    }

    /**
     * Null when the failed file is not one of the catalog files (for example a map file).
     */
    private final FAILED_FILE failedFile;

    public FileDownloadFailedException(String message) {
        this(message, null);
    }

    public FileDownloadFailedException(String message, FAILED_FILE failedFile) {
        super(message);
        this.failedFile = failedFile;
    }

    public FAILED_FILE getFailedFile() {
        return failedFile;
    }
}
