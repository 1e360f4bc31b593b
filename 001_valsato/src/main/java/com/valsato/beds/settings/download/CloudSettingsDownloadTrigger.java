/*
 * Starts a one-time cloud settings update once rights information first arrives. The constructor
 * registers the instance with the RightsManager. The first onRightsChanged call sets a flag and
 * schedules the work. Two seconds later a single background thread builds a downloader and an
 * updater and runs the update. Later rights events are only logged.
 */
package com.valsato.beds.settings.download;

import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.settings.global.cloud.CloudSettingsUpdater;
import com.valsato.dart2.bosch.updateserver.settings.CloudSettingsDownloader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudSettingsDownloadTrigger implements RightsChangedEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudSettingsDownloadTrigger.class);

    /**
     * Delay in seconds, used together with TimeUnit.SECONDS when scheduling.
     */
    private static final int DELAY_BETWEEN_CALLBACK_AND_SETTINGS_UPDATE = 2;

    /**
     * A single worker thread, named like cloudSettingsUpdater-1, so the update never runs on the
     * thread that delivered the rights event.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new BasicThreadFactory.Builder()
                    .namingPattern("cloudSettingsUpdater-%d").build());

    private boolean isFirstCallbackReceived = false;

    public CloudSettingsDownloadTrigger(RightsManager rightsManager) {
        rightsManager.addListener(this);
    }

    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        // Only the first event triggers a download. The flag stays true for the object's lifetime,
        // so each instance schedules at most one update.
        if (!isFirstCallbackReceived) {
            isFirstCallbackReceived = true;
            triggerCloudSettingsDownload();
        }

    }

    private void triggerCloudSettingsDownload() {
        LOGGER.debug("Trigger cloud settings update procedure asynchronous");
        // The cast picks the Runnable overload of schedule. The returned future is not kept.
        executor.schedule((Runnable) this::triggerCloudSettingsDownloadDelegated,
                DELAY_BETWEEN_CALLBACK_AND_SETTINGS_UPDATE,
                TimeUnit.SECONDS);
    }

    private void triggerCloudSettingsDownloadDelegated() {
        // A fresh downloader and updater are built for each run.
        CloudSettingsDownloaderFacade downloader = new CloudSettingsDownloader();
        CloudSettingsUpdater updater = new CloudSettingsUpdater(downloader);
        updater.updateCloudSettings();
    }

}
