package com.valsato.dart2.bosch.updateserver;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP connection to the update server (base URL from the "eslos_url" setting, see
 * {@link UPDATE_SERVER_URL}): availability check, file downloads, request container upload with
 * reply download, and file uploads.
 */
public class UpdateServerConnection {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateServerConnection.class);
    private static final int DEFAULT_TIMEOUT_MS = 10000;
    private static final int BUFFER_SIZE = 8192;

    private final int timeoutMs;
    private volatile boolean downloadCanceled;

    public UpdateServerConnection() {
        this(DEFAULT_TIMEOUT_MS);
    }

    /**
     * @param timeoutMs connect and read timeout in milliseconds
     */
    public UpdateServerConnection(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public boolean isServerAvailable() {
        return isServerAvailable(false);
    }

    /**
     * The server counts as available when its base URL answers with any HTTP status.
     *
     * @param showErrorMessage show the no-connection message when the server is not available
     * @return true if the server answers
     */
    public boolean isServerAvailable(boolean showErrorMessage) {
        URI base = UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.CONTAINER_DOWNLOAD).resolve("..");
        boolean available = getResponseCode(base) > 0;
        if (!available) {
            LOGGER.warn("Update server '{}' not available", base);
            if (showErrorMessage) {
                Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();
                TestableJOptionPane.showMessageDialog(bundle.getString("AbstractEBikeConfigTab.download.noconnection.text"),
                        bundle.getString("AbstractEBikeConfigTab.download.noconnection.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return available;
    }

    /**
     * @param uri the URL to check
     * @return the HTTP status the URL answers with, or -1 if it can not be reached
     */
    public int isBoschUpdateServer(URI uri) {
        return getResponseCode(uri);
    }

    private int getResponseCode(URI uri) {
        HttpURLConnection connection = null;
        try {
            connection = open(uri.toString());
            return connection.getResponseCode();
        } catch (IOException | IllegalArgumentException ex) {
            LOGGER.info("No connection to '{}': {}", uri, ex.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String downloadFileSync(String url) {
        return downloadFileSync(url, null);
    }

    /**
     * Downloads a file into a new temporary folder, keeping the file name of the URL.
     *
     * @param url the file's URL
     * @param listener told the progress in percent, may be null
     * @return the downloaded file's path, or "" if the download failed or was canceled
     */
    public String downloadFileSync(String url, DownloadProgressStateListener listener) {
        downloadCanceled = false;
        HttpURLConnection connection = null;
        Path target = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LOGGER.warn("Download of '{}' failed with HTTP {}", url, connection.getResponseCode());
                return "";
            }
            String name = StringUtils.substringAfterLast(new URL(url).getPath(), "/");
            target = Files.createTempDirectory("download").resolve(StringUtils.isBlank(name) ? "download" : name);
            target.toFile().deleteOnExit();
            target.getParent().toFile().deleteOnExit();
            if (!copy(connection, target, listener)) {
                LOGGER.info("Download of '{}' canceled", url);
                Files.deleteIfExists(target);
                return "";
            }
            LOGGER.info("Downloaded '{}' to '{}'", url, target);
            return target.toString();
        } catch (IOException | IllegalArgumentException ex) {
            LOGGER.warn("Download of '{}' failed", url, ex);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void cancelCurrentDownload() {
        downloadCanceled = true;
    }

    public boolean isDownloadCanceled() {
        return downloadCanceled;
    }

    /**
     * Posts the request container. The reply container is read from the returned connection by
     * {@link #downloadContainer(String, HttpURLConnection)}.
     *
     * @return the connection, or null if the upload failed
     */
    public HttpURLConnection uploadRequestContainer(String url, File requestContainer) {
        try {
            return post(url, requestContainer);
        } catch (IOException | IllegalArgumentException ex) {
            LOGGER.error("Upload of request container '{}' to '{}' failed", requestContainer, url, ex);
            return null;
        }
    }

    /**
     * Writes the reply of an uploaded request container into the given file.
     *
     * @return the path of the reply container, or "" if there is no reply
     */
    public String downloadContainer(String path, HttpURLConnection connection) {
        if (connection == null) {
            return "";
        }
        downloadCanceled = false;
        DownloadStreamProgress.setDownloadProgress(0);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LOGGER.error("Container download failed with HTTP {}", connection.getResponseCode());
                return "";
            }
            if (!copy(connection, new File(path).toPath(), DownloadStreamProgress::setDownloadProgress)) {
                LOGGER.info("Container download canceled");
                Files.deleteIfExists(new File(path).toPath());
                return "";
            }
            return path;
        } catch (IOException ex) {
            LOGGER.error("Container download failed", ex);
            return "";
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts a file to the server.
     *
     * @return true if the server accepted it
     */
    public boolean sendFile(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = post(url, file);
            int code = connection.getResponseCode();
            LOGGER.info("Sent '{}' to '{}': HTTP {}", file, url, code);
            return code >= 200 && code < 300;
        } catch (IOException | IllegalArgumentException ex) {
            LOGGER.warn("Sending '{}' to '{}' failed", file, url, ex);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        return connection;
    }

    private HttpURLConnection post(String url, File file) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setRequestProperty("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        connection.setFixedLengthStreamingMode(file.length());
        try (OutputStream out = connection.getOutputStream()) {
            Files.copy(file.toPath(), out);
        }
        return connection;
    }

    /**
     * @return false if the download was canceled
     */
    private boolean copy(HttpURLConnection connection, Path target, DownloadProgressStateListener listener) throws IOException {
        long total = connection.getContentLengthLong();
        long done = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (downloadCanceled) {
                    return false;
                }
                out.write(buffer, 0, count);
                done += count;
                if (listener != null) {
                    listener.onDownloadProgressStateChanged(total > 0 ? (int) (done * 100 / total) : -1);
                }
            }
        }
        if (listener != null) {
            listener.onDownloadProgressStateChanged(100);
        }
        return true;
    }
}
