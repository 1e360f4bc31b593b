package com.valsato.beds.service.flashcontainer.download;

import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;

/**
 * Holds a single shared PreliminaryContainerDownloader for the whole application.
 */
public class PreliminaryContainerDownloaderFactory {
    private static PreliminaryContainerDownloader preliminaryContainerDownloader;

    private PreliminaryContainerDownloaderFactory() {
        /**
         * private constructor to avoid instantiation
         */
    }

    /**
     * Creates a preliminary container downloader
     * <p>
     * If it is already created the same instance of the downloader will be returned
     */
    public static PreliminaryContainerDownloader createPreliminaryContainerDownloader(
            BoschContainerController cffController,
            BikeIdentification bikeIdentification,
            String appVersion,
            Constants.SystemType systemType) {
        // Only the first call's arguments are used. Later calls return the existing instance and
        // ignore their arguments, even a different bike identification.
        if (preliminaryContainerDownloader == null) {
            preliminaryContainerDownloader =
                    new PreliminaryContainerDownloader(
                            cffController, bikeIdentification, appVersion, systemType);
        }
        return preliminaryContainerDownloader;
    }

    /**
     * Returns the instance of the preliminary container downloader or null if not created yet
     * @return The preliminary container downloader object
     */
    public static PreliminaryContainerDownloader getPreliminaryContainerDownloader() {
        return preliminaryContainerDownloader;
    }
}
