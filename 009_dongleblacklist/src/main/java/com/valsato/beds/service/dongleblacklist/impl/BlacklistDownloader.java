/*
 * Downloads the blacklist from the update server on a repeating schedule until one attempt yields
 * a file that passes the integrity check. start schedules download at a fixed rate. Each run tells
 * the update listener when the cycle starts and ends and reports failures through the publisher.
 * On success it writes the content into the target blacklist's file, verifies it, announces it and
 * calls stop. start and stop are synchronized on the instance and share the future and scheduler
 * fields, which stop resets to null so that start can be called again.
 */
package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.BlacklistDownloadStateChanged;
import com.valsato.beds.service.dongleblacklist.api.BlacklistIntegrityException;
import com.valsato.beds.service.dongleblacklist.api.BlacklistUpdateListener;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistDownloader {

    private static final String BLACKLIST_FILE_NAME = "eb.bl";

    private static final Charset CHARSET = Charset.forName("UTF-8");

    private final Logger logger = LoggerFactory.getLogger(BlacklistDownloader.class);

    private final FileBasedBlacklist blacklist;
    /**
     * Period between attempts in milliseconds. The service passes 60 * 1000, so a failing download
     * is retried every minute.
     */
    private final int retryInterval;

    private ScheduledFuture<?> future;

    private ScheduledExecutorService scheduler;

    private final BlacklistDownloadStateChangedPublisher publisher;

    private final UpdateServerConnection updateServerConnection;
    private final ApplicationProcessManager applicationProcessManager;

    BlacklistDownloader(FileBasedBlacklist blacklist, int retryInterval) {
        this.blacklist = blacklist;
        this.retryInterval = retryInterval;
        this.publisher = new BlacklistDownloadStateChangedPublisher();
        this.updateServerConnection = new UpdateServerConnection();
        this.applicationProcessManager = ApplicationProcessManager.getInstance();
    }

    /**
     * Throws IllegalStateException if a schedule is already running. The first run starts at once,
     * with an initial delay of 0. scheduleAtFixedRate never overlaps runs, so a slow download
     * delays the next run instead of running beside it.
     */
    public synchronized void start(BlacklistUpdateListener listener) {
        if (future == null) {
            scheduler = Executors.newScheduledThreadPool(2);
            future = scheduler.scheduleAtFixedRate(() -> download(listener), 0, retryInterval, TimeUnit.MILLISECONDS);
        } else {
            throw new IllegalStateException("Download process is already running");
        }
    }

    private String readFile(String path) throws IOException {
        try (FileInputStream stream = new FileInputStream(new File(path))) {
            FileChannel fc = stream.getChannel();
            // Maps the whole file read-only and decodes it as UTF-8 in one step.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return CHARSET.decode(bb).toString();
        }
    }

    private void download(BlacklistUpdateListener listener) {

        // A blocked attempt returns before onUpdateCycleStart, so the listener gets no callbacks
        // for that run while the schedule keeps retrying.
        if(!isBlacklistDownloadAllowed()) {
            logger.warn("Prevented downloading blacklist");
            return;
        }

        // Notify subscribed instance that Blacklist Download is going to take place soon
        listener.onUpdateCycleStart();

        // Check if cloud updateServer is available
        if (!updateServerConnection.isServerAvailable()) {
            logger.warn("Failed to connect to server on downloading blacklist");
            publisher.fireChangedState(BlacklistDownloadStateChanged.CONNECTION_ERROR);
            // Notify subscribed instance that Blacklist Download cycle has ended yet without a successfully downloaded blacklist
            listener.onUpdateCycleEnd();
            return;
        }

        logger.info("Downloading blacklist...");
        String downloadPath = updateServerConnection.downloadFileSync(UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.BLACKLIST_DOWNLOAD).toString() + BLACKLIST_FILE_NAME);
        // A blank path and a path to a missing file both count as a failed download.
        if (StringUtils.isNotBlank(downloadPath) && new File(downloadPath).exists()) {
            logger.info("Successfully downloaded blacklist");
            try {
                String responseBlackl = readFile(downloadPath);
                // The content has to be in the blacklist's own file before checkIntegrity, because
                // that check reads the file. Content that fails the check stays there until a
                // later run overwrites it.
                FileUtils.writeStringToFile(blacklist.getFile(), responseBlackl, CHARSET);
                blacklist.checkIntegrity();
                // Notify subscribed instance that a new blacklist is available
                listener.onListAvailable(blacklist);
                // Ends the schedule from inside the running task. cancel(false) does not interrupt
                // this task, so onUpdateCycleEnd below still runs.
                stop();
            } catch (BlacklistIntegrityException e) {
                logger.warn("Downloaded blacklist is corrupt", e);
                publisher.fireChangedState(BlacklistDownloadStateChanged.DOWNLOAD_ERROR);
            } catch (IOException e) {
                logger.warn("Unable to save downloaded blacklist", e);
                publisher.fireChangedState(BlacklistDownloadStateChanged.DOWNLOAD_ERROR);
            }
        } else {
            logger.warn("Error downloading blacklist.");
            publisher.fireChangedState(BlacklistDownloadStateChanged.DOWNLOAD_ERROR);
        }

        // Notify subscribed instance that the Blacklist Download cycle has ended
        listener.onUpdateCycleEnd();
    }

    public synchronized void stop() {
        if (future != null) {
            // cancel(false) lets a download in progress finish, and shutdown then stops the
            // executor from taking further runs. The null checks make repeated calls harmless.
            future.cancel(false);
            future = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * Package-private so that the service can register failure listeners before start.
     */
    BlacklistDownloadStateChangedPublisher getPublisher() {
        return publisher;
    }

    private boolean isBlacklistDownloadAllowed() {
        // No download while a blocking application process is active
        return !applicationProcessManager.isBlockingProcessActive();
    }
}
