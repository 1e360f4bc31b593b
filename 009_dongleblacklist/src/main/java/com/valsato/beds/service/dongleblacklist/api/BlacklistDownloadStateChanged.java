/*
 * Kinds of blacklist download failure reported to download-state listeners.
 */
package com.valsato.beds.service.dongleblacklist.api;

public enum BlacklistDownloadStateChanged {
    CONNECTION_ERROR, DOWNLOAD_ERROR
}
