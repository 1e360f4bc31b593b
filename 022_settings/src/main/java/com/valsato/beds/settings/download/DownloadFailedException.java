/*
 * Checked exception carrying only a message, raised when a download fails.
 */
package com.valsato.beds.settings.download;

public class DownloadFailedException extends Exception {

    public DownloadFailedException(String cause) {
        super(cause);
    }
}
