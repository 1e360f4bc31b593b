/*
 * Fetches a preliminary container for the connected bike in the background and tells registered
 * listeners the bike model name it contains. downloadPreliminaryContainer starts a single worker
 * thread that asks the controller for a PRELIMINARY CFF2 container, passing this object as the
 * result handler. On success, onDownloadSuccessful wraps the result, keeps it as the last
 * downloaded container, and queues one notification per listener on that same worker. Every
 * failure callback only logs. shutdownDownloaderThread stops the worker.
 */
package com.valsato.beds.service.flashcontainer.download;

import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen2;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.impl.BoschContainerGen2Impl;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreliminaryContainerDownloader extends AbstractContainerDownloadStateHandler {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(PreliminaryContainerDownloader.class);

    /**
     * A new executor is created by each downloadPreliminaryContainer call. It also delivers
     * listener callbacks, so it must exist before onDownloadSuccessful runs.
     */
    private ExecutorService executorService;

    private final EcuIdentification bctConfig;
    private final DuIdentification duConfig;
    private final EcuIdentification bmsConfig;
    private final HmiIdentification hmiConfig;
    private final EcuIdentification absConfig;
    private final EcuIdentification bcsConfig;
    private final Constants.SystemType systemType;
    private final String appVersion;
    /**
     * Kept in registration order; a listener registered twice is notified twice, and remove drops
     * only its first occurrence.
     */
    private List<PreliminaryContainerDownloaderListener> listeners;
    /**
     * Null until the first successful download; each later success replaces it.
     */
    private BoschContainerGen2 lastDownloadedContainer;

    public PreliminaryContainerDownloader(
            BoschContainerController cffController,
            BikeIdentification bikeIdentification,
            String appVersion,
            Constants.SystemType systemType) {
        super(cffController);
        // Only the per-component identifications are copied out; the bike identification itself is
        // not kept.
        this.bctConfig = bikeIdentification.getBctIdentification();
        this.duConfig = bikeIdentification.getDuIdentification();
        this.bmsConfig = bikeIdentification.getBms1Identification();
        this.hmiConfig = bikeIdentification.getHmiIdentification();
        this.absConfig = bikeIdentification.getAbsIdentification();
        this.bcsConfig = bikeIdentification.getBcsIdentification();
        this.appVersion = appVersion;
        this.systemType = systemType;
        listeners = new LinkedList<>();
    }

    public void downloadPreliminaryContainer() {
        // A new single-thread executor on each call, so repeated calls each start their own worker
        // and the field points only at the newest one.
        executorService =
                Executors.newSingleThreadExecutor(
                        new BasicThreadFactory.Builder()
                                .namingPattern("PrelimContainerDownload-Thread-%d")
                                .build());
        executorService.execute(
                () -> {
                    // The DU application id is sent as text, and this object is passed as the
                    // handler whose callbacks below receive the outcome.
                    cffController.getCff2ContainerFromInternet(
                            appVersion,
                            Cff2_DesiredReply.PRELIMINARY,
                            systemType,
                            duConfig.getApplicationId().toString(),
                            bctConfig,
                            duConfig,
                            bmsConfig,
                            hmiConfig,
                            absConfig,
                            bcsConfig,
                            false,
                            this);
                });
    }

    /**
     * Fires an interrupt to the thread running the preliminary container downloader.
     * <p>
     * This is an asynchronous operation. The thread may only finish its current download and not actually get interrupted while sleeping.
     */
    public void shutdownDownloaderThread() {
        // Does nothing if no executor was created yet or it is already shut down.
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts the running task and drops queued tasks, including listener
            // notifications not yet delivered.
            executorService.shutdownNow();
            try {
                // A zero timeout makes this return at once instead of waiting for the worker to
                // finish.
                executorService.awaitTermination(0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOGGER.warn("PreliminaryContainerDownloader interrupted while terminating", e);
                // Restores the interrupt flag so callers further up still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void registerListener(PreliminaryContainerDownloaderListener listener) {
        listeners.add(listener);
    }

    public BoschContainerGen2 getLastDownloadedContainer() {
        return lastDownloadedContainer;
    }

    public void unregisterListener(PreliminaryContainerDownloaderListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDownloadSuccessful(ContainerDownloadDataset resultData) {
        BoschContainerGen2 cff2 = new BoschContainerGen2Impl(resultData);
        lastDownloadedContainer = cff2;
        // The application id is used, trimmed, only when positive; otherwise the model lookup gets
        // an empty id.
        String applicationId =
                duConfig.getApplicationId().isPositive() ? duConfig.getApplicationId().toString().trim() : "";
        PreliminaryContainerEvent event = new PreliminaryContainerEvent(cff2.getEbikeModelCff2(applicationId));
        // Each listener is notified as its own task on the single worker, so notifications run one
        // after another, after the current task, in registration order.
        for (PreliminaryContainerDownloaderListener listener : listeners) {
            executorService.execute(() -> listener.onPreliminaryContainerDownloaded(event));
        }
    }

    /**
     * Failures are only logged: no listener is notified and the last downloaded container stays as
     * it was.
     */
    @Override
    protected void onRequestError() {
        LOGGER.error("onRequestError when trying to get FirmwareInfo");
    }

    @Override
    public void onDownloadError(ContainerDownloadDataset resultData) {
        LOGGER.error("onDownloadError when trying to get FirmwareInfo");
    }

    @Override
    public void onConnectionProblem() {
        LOGGER.error("onConnectionProblem when trying to get FirmwareInfo");
    }

    @Override
    public void onCffError(List<String[]> errors) {
        LOGGER.error("onCffError when trying to get FirmwareInfo");
    }

    @Override
    public void onInvalidUrl() {
        LOGGER.error("onInvalidUrl when trying to get FirmwareInfo");
    }
}
