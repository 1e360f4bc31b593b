package com.valsato.beds.service.flashcontainer.api;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.download.AbstractContainerDownloadStateHandler;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.BoschConstants;

import java.io.File;

/**
 * Owns the currently loaded container. The Gen2 and Gen3 getters may return null when that
 * generation is not loaded, so check getContainerType, isCff2Loaded or isCff3Loaded before using
 * them.
 */
public interface BoschContainerController {

    /**
     * Generation of the loaded container. getContainerType documents null for the unloaded state
     * while NONE also exists, so callers comparing the result should allow for both.
     */
    enum ContainerType {
        /**
         * Declaration order fixes ordinal() and the order of values(). Reordering breaks code that
         * relies on either, and renaming breaks anything that stores name().
         */
        CFF2, CFF3, NONE
    }

    /**
     * Delete previous large containers that have either been loaded from local file system or download of the Internet.
     * For instance, this reduces the maximal required heap size.
     */
    void deletePreviousLargeContainers();

    /**
     * @return zip path of the loaded container
     */
    String getZipPath();

    /**
     * @return currently loaded container type - CFF2, CFF3 or null
     * for currently no container is loaded
     */
    ContainerType getContainerType();

    /**
     * @return BAS100 interface for HASH and VARIANT container
     */
    BoschContainerBas100VariantInfo getBas100Interface();

    /**
     * One can only get the gen2 interface if the BoschContainerControllerImpl
     * has a Gen2 Container initialized, else nulll is returned. So check isCff2Loaded() first.
     *
     * @return gen2 interface - can also be null even if null is returned, it
     * does not mean that there is any error.
     */
    BoschContainerGen2 getCff2Interface();

    /**
     * @return if cffFile is not correct or is not of CFF2 container it can lead to Exception.
     * setCff2Interface may be called before calling this method to ensure correct reply.
     */
    String getReplyCff2();

    /**
     * @return BoschContainerCff3 interface - can also be null even if null is returned, it
     * does not mean that there is any error.
     */
    BoschContainerGen3 getCff3Interface();

    /**
     * @return gen2 or gen3 interface to use common methods
     * for both.
     */
    BoschContainerCommon getBoschContainerCommonInterface();

    /**
     * For performance reason only gen2 containers are unzipped.
     *
     * @param containerFolder subfolder in ebike-cff-file-system
     * @param clearPreviousVCI if true delete everything in the vci folder of ebike-cff-file-system
     * @return true on success
     */
    boolean getContainerFromFileSystem(File containerFolder, boolean clearPreviousVCI);

    /**
     * Returns {@code true} as soon as a zip file from the
     * ebike-cff-file-system has been unzipped and all information have
     * been loaded to the CFF2 interface
     *
     * @return true if CFF2 container has been initialized
     */
    boolean isCff2Loaded();

    /**
     * Returns {@code true} as soon as a zip file from the
     * ebike-cff-file-system has been unzipped and all information have
     * been loaded to the CFF3 interface
     *
     * @return true if CFF3 container has been initialized
     */
    boolean isCff3Loaded();

    /** clear the flashcontainer data in ebike-cff-file-system and reset the container */
    void clearContainerData();

    /**
     * The zip container will be copied to the ebike-cff-file-system and all useless files will be deleted.
     * At the end also the ccuContainerCff2 or ccuContainerCff3 will be set.
     *
     * @param zipEntriesRootFolderName rootFolder of the entries in zip
     * @param zipPath path to the zip on local file system
     */
    void copyContainerFile(String zipEntriesRootFolderName, String zipPath);

    /**
     * Initiates asynchron download of container file from a shareRoot.
     * This includes the following steps:
     *     -  Asynchron generates the cff2 container.zip  url from the VIN value.
     *     - Asynchron download of the zip file.
     *     - Asynchron driven DLT callback response in every step.
     *
     * @param vin vin of the ccu hmi
     * @param desiredReply desired container reply
     * @param systemType required system type
     * @param ebikeVariant required eBike variant
     * @param hmiModule hmi module identification
     * @param duModule du module identification
     * @param eomHmiModule eom hmi module identification
     * @param bnetCChModule bnet cch module identification
     * @param bnetRtcModule bnet rtc module identification
     * @param abeModule abe module identification
     * @param hasNB required info for reply curation
     * @param handler asynchron reply handler
     * @return true if the download has been initiated
     */
    boolean getCff2ContainerFromInternet(
        String vin,
        Cff2_DesiredReply desiredReply,
        Constants.SystemType systemType,
        String ebikeVariant,
        EcuIdentification hmiModule,
        DuIdentification duModule,
        EcuIdentification eomHmiModule,
        HmiIdentification bnetCChModule,
        EcuIdentification bnetRtcModule,
        EcuIdentification abeModule,
        boolean hasNB,
        AbstractContainerDownloadStateHandler handler
    );

    /**
     * Unzips and process a Cff2 container.zip at local FileSystem.
     * Generate the Cff2 flash and reply data within the related Cff2 container interface.
     *
     * @param containerDownloadDataset eBike container download dataset
     */
    void setCff2Container(ContainerDownloadDataset containerDownloadDataset);

    /** todo Do we need this? Remove?
     *
     * @param componentType ECU/DU for retrieving the HwVariant
     * @param swType The SwType to separate between each HwVariant
     * @return The HwVariant for any component and sw type
     */
    String getHwVariant(final ComponentType componentType, final BoschConstants.SwType swType);

    /** todo Do we need this? Remove?
     *
     * @param componentType ECU/DU for retrieving the SwVariant
     * @param swType The SwType to separate between each SwVariant
     * @return The SwVariant for any component and sw type
     */
    String getSwVariant(final ComponentType componentType, final BoschConstants.SwType swType);

    /**
     * todo Do we need this? Remove?
     * Returns the software version for the <code>componentType</code>.
     * @param componentType component to get the software version for
     * @return software version of the component
     */
    Version getSwVersion(ComponentType componentType);
}
