/*
 * Builds a signed update request for the connected bike, uploads it to the update server,
 * downloads the reply container and verifies it, recording progress and outcome in a shared state
 * object. downloadContainer runs download, which chains createRequest, RSA signing,
 * schema-validated marshalling, upload, download, unzipContainer and readMetaData, and
 * readMetaData then hands off to checkSignature. Early failures set a result state and return at
 * once. The dataset field containerDownload is replaced at the start of every run and filled step
 * by step. When the run ends, the handler receives the final result state and the dataset.
 */
package com.valsato.beds.service.flashcontainer.download;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Ebike;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper;
import com.valsato.bosch.utils.UnMarshalJAXB;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.FileIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.AccessorClassGeneration")
public class ContainerDownloader {
    /**
     * Download timeout in seconds, passed as the fallback for the global setting
     * CFF2ContainerDownloadTimeout; initUpdateServerConnection turns it into 90000 ms.
     */
    private static final int CFF_DOWNLOAD_TIMEOUT_DEFAULT = 90;
    /**
     * Progress and result state written by the steps of a run and read back in downloadContainer
     * to pick the outcome passed to the handler.
     */
    private final ContainerDownloadStates cffDownloadState;
    private final String appVersion;
    private final Cff2_DesiredReply desiredReplyType;
    private final Constants.SystemType systemtype;
    private final String partNr;
    private final EcuIdentification bctConfig;
    private final DuIdentification duConfig;
    private final EcuIdentification bmsConfig;
    private final HmiIdentification hmiConfig;
    private final EcuIdentification absConfig;
    private final EcuIdentification bcsConfig;
    private final SignatureHelper signatureHelper;
    /**
     * Receives the final result state and dataset once per downloadContainer call.
     */
    private final AbstractContainerDownloadStateHandler downloadHandler;
    /**
     * Not final: a new dataset is put here at the start of each download and filled in by the
     * later steps, which all read this field rather than take a parameter.
     */
    private ContainerDownloadDataset containerDownload;
    private final UpdateServerConnection updateServerConnection;
    private final UnMarshalJAXB marshallHelper;

    public ContainerDownloader(
            AbstractContainerDownloadStateHandler dlHandler,
            ContainerDownloadStates cffDownloadState,
            String appVersion,
            Cff2_DesiredReply desiredReplyType,
            Constants.SystemType systemtype,
            String partNr,
            EcuIdentification bctConfig,
            DuIdentification duConfig,
            EcuIdentification bmsConfig,
            HmiIdentification hmiConfig,
            EcuIdentification absConfig,
            EcuIdentification bcsConfig) {
        this.cffDownloadState = cffDownloadState;
        this.downloadHandler = dlHandler;
        this.appVersion = appVersion;
        this.desiredReplyType = desiredReplyType;
        this.systemtype = systemtype;
        this.partNr = partNr;
        this.bctConfig = bctConfig;
        this.duConfig = duConfig;
        this.bmsConfig = bmsConfig;
        this.hmiConfig = hmiConfig;
        this.absConfig = absConfig;
        this.bcsConfig = bcsConfig;

        signatureHelper = new SignatureHelper();
        // The server connection is built once here, so the timeout setting is read at construction
        // time and applies to every download made by this instance.
        updateServerConnection = initUpdateServerConnection();
        marshallHelper = new UnMarshalJAXB();
    }

    private UpdateServerConnection initUpdateServerConnection() {
        // Nota: internamente los timeouts se multiplican por 1000 porque se esperan milisegundos.
        final int cffDownloadTimeout = 1000 * SettingsProxy.getInstance()
                .getGlobalSettingsNoException()
                .getInteger("CFF2ContainerDownloadTimeout", CFF_DOWNLOAD_TIMEOUT_DEFAULT);
        LOGGER.info("Timeout for cff download set to {} ms.", cffDownloadTimeout);
        return new UpdateServerConnection(cffDownloadTimeout);
    }

    /**
     * SLF4J Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerDownloader.class);

    /**
     * Invokes the internal download call to get the new Firmware version.
     */
    private ContainerDownloadDataset download() {
        // A fresh dataset per run, so nothing from an earlier download carries over; it is
        // returned even on early exits, holding only the fields set so far.
        containerDownload = new ContainerDownloadDataset();

        // Nothing is built or uploaded when the server is unavailable; the run ends with
        // INVALID_URL.
        if (!this.updateServerConnection.isServerAvailable()) {
            cffDownloadState.setDownloadResultState(
                    ContainerDownloadStates.ContainerDownloadResult.INVALID_URL);
            return containerDownload;
        }

        LOGGER.info("START CREATE REQUEST CFF2");

        Cff2_Ebike requestEbike =
                createRequest(
                        bctConfig,
                        bcsConfig,
                        bmsConfig,
                        hmiConfig,
                        absConfig,
                        duConfig,
                        systemtype,
                        appVersion,
                        desiredReplyType,
                        partNr);
        LOGGER.info("END CREATE REQUEST CFF2");
        if (requestEbike == null) {
            LOGGER.error("Error marshalling cff2!");
            cffDownloadState.setDownloadResultState(
                    ContainerDownloadStates.ContainerDownloadResult.NO_REQUEST_CFF);
            return containerDownload;
        }

        // First marshalling, without a schema, only to produce the text that gets signed.
        String localRequestCff = marshallHelper.marshallToString(requestEbike);
        if (localRequestCff == null) {
            LOGGER.error("Couldn't create cff2!");
            cffDownloadState.setDownloadResultState(
                    ContainerDownloadStates.ContainerDownloadResult.NO_REQUEST_CFF);
            return containerDownload;
        }

        // The signature is computed over the check string of the unsigned XML with the PKCS8
        // private key; the returned map supplies the values that addSaltValue places into the
        // request.
        Map<String, String> map =
                signatureHelper.createRsaSignature(
                        CryptoInfo.getCheckString(localRequestCff), CryptoInfo.getPkcs8());
        LOGGER.info("create Signature...");
        requestEbike = UtilUpdateRequestCff2.addSaltValue(requestEbike, map);

        // Second marshalling of the now signed request, validated against the CFF2 schema loaded
        // from the classpath; this text is written to the temp file and uploaded.
        localRequestCff =
                marshallHelper.marshallToString(
                        requestEbike,
                        marshallHelper.getSchema(
                                getClass()
                                        .getClassLoader()
                                        .getResourceAsStream(
                                                "schemas/Container_File_Format_v2_Schema.xsd")));
        File tempRequestCff2 =
                UtilUpdateRequestCff2.createTempRequestCff2(localRequestCff);

        // Stored in the dataset before the upload, so it is present even if later steps fail.
        containerDownload.setRequestCffPath(tempRequestCff2.toString());

        // Upload
        cffDownloadState.setLoadingState(
                ContainerDownloadStates.ContainerDownloadProgress.LOADINGSTATE_UPLOAD);

        // The returned connection is passed on to downloadContainer below together with the temp
        // reply file.
        HttpURLConnection connection =
                this.updateServerConnection.uploadRequestContainer(
                        UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.CONTAINER_DOWNLOAD).toString(),
                        tempRequestCff2);

        // Download
        cffDownloadState.setLoadingState(
                ContainerDownloadStates.ContainerDownloadProgress.LOADINGSTATE_DOWNLOAD);
        // A temp-file failure is reported as CONNECTION_PROBLEM, even though the upload has
        // already happened at this point.
        File tempReplyCff2 = createTmpFile();

        if (tempReplyCff2 == null) {
            cffDownloadState.setDownloadResultState(
                    ContainerDownloadStates.ContainerDownloadResult.CONNECTION_PROBLEM);

            return containerDownload;
        }

        String path =
                this.updateServerConnection.downloadContainer(tempReplyCff2.toString(), connection);
        cffDownloadState.setLoadingState(
                ContainerDownloadStates.ContainerDownloadProgress.LOADINGSTATE_PROCESS);
        // A failed unzip leaves the unzip path null, which makes readMetaData skip all reading, so
        // the REPLY_CORRUPT set during unzipping stays as the result.
        unzipContainer(path);
        readMetaData();

        return containerDownload;
    }

    /**
     * Outer entry point: any exception from download is logged and leaves the dataset null, but
     * the finishing steps below still run, so the handler is called with whatever result state was
     * last set.
     */
    public void downloadContainer() {
        ContainerDownloadDataset object = null;
        try {
            object = download();
        } catch (Exception ex) {
            LOGGER.error("Error downloading container", ex);
        }
        // Progress is marked finished and the DOWNLOAD_CONTAINER process flag is cleared before
        // the handler is notified.
        cffDownloadState.setLoadingState(
                ContainerDownloadStates.ContainerDownloadProgress.LOADINGSTATE_FINISHED);

        ApplicationProcessManager.getInstance()
                .setProcessState(
                        ApplicationProcessManager.ApplicationProcess.DOWNLOAD_CONTAINER, false);

        downloadHandler.handleDownloadResponse(cffDownloadState.getDownloadResultState(), object);
    }

    /**
     * Validates whether the reply is authentic or not.
     *
     * @param xmlString xmlString
     */
    private void checkSignature(String xmlString) {
        // Both the parsed reply and the raw meta.xml text are needed; if either is missing, the
        // reply is treated as corrupt.
        if ((containerDownload.getEbikeDownloaded() != null) && (xmlString != null)) {
            // Verifies the salt and signature value carried inside the reply against the check
            // string of the raw XML text, using the X509 certificate from CryptoInfo.
            if (signatureHelper.checkRsaSignature(
                    CryptoInfo.getCheckString(xmlString),
                    containerDownload.getEbikeDownloaded().getSignatureSalt(),
                    containerDownload.getEbikeDownloaded().getSignatureValue(),
                    CryptoInfo.getX509())) {
                LOGGER.info("Signature OK");
                // if there is no reply error messages are contained
                if (containerDownload.getEbikeDownloaded().getReply() == null) {
                    LOGGER.info("Contains only error messages");
                    cffDownloadState.setDownloadResultState(
                            ContainerDownloadStates.ContainerDownloadResult.ERROR_MSG);
                } else {
                    cffDownloadState.setDownloadResultState(
                            ContainerDownloadStates.ContainerDownloadResult.DL_SUCCESSFUL);
                }

            } else {
                cffDownloadState.setDownloadResultState(
                        ContainerDownloadStates.ContainerDownloadResult.REPLY_CORRUPT);
            }
        } else {
            LOGGER.info("Unmarshalling Problem!!!");
            cffDownloadState.setDownloadResultState(
                    ContainerDownloadStates.ContainerDownloadResult.REPLY_CORRUPT);
        }
    }

    private void readMetaData() {
        // A null unzip path, as left by a failed unzipContainer, skips all reading.
        if (containerDownload.getZipPathDownloaded() != null) {
            File cff2ReplyXmlFile =
                    new File(containerDownload.getZipPathDownloaded() + File.separator + "meta.xml");
            FileIOUtil.deleteDirectoryOnExit(containerDownload.getZipPathDownloaded());
            // When meta.xml is missing, no result state is set here, so the state from earlier
            // steps stands.
            if (cff2ReplyXmlFile.exists()) {
                LOGGER.info("Received cff2-file from internet");

                try (FileInputStream replyStream = new FileInputStream(cff2ReplyXmlFile)) {
                    // The raw text is kept because the signature check runs on the exact
                    // downloaded text, not on a re-marshalled object.
                    String xmlString =
                            IOUtils.toString(replyStream, "utf-8");
                    // The same file is parsed again with schema validation; a null result counts
                    // as a corrupt reply.
                    Cff2_Ebike unmarshalled =
                            (Cff2_Ebike)
                                    marshallHelper.unmarshall(
                                            new Cff2_Ebike(),
                                            cff2ReplyXmlFile,
                                            marshallHelper.getSchema(
                                                    getClass()
                                                            .getClassLoader()
                                                            .getResourceAsStream(
                                                                    "schemas/Container_File_Format_v2_Schema.xsd")));
                    if (unmarshalled == null) {
                        cffDownloadState.setDownloadResultState(
                                ContainerDownloadStates.ContainerDownloadResult.REPLY_CORRUPT);
                        LOGGER.info("Unmarshalling problem!");
                    } else {
                        containerDownload.setEbikeDownloaded(unmarshalled);
                        LOGGER.info("Unmarshalling OK");
                        checkSignature(xmlString);
                    }
                } catch (IOException ex) {
                    // Failures reading meta.xml are also reported as REPLY_CORRUPT.
                    cffDownloadState.setDownloadResultState(
                            ContainerDownloadStates.ContainerDownloadResult.REPLY_CORRUPT);
                    LOGGER.info("Unmarshalling problem!!!", ex);
                }
            }
        }
    }

    /**
     * Stores the downloaded file name in the dataset and unpacks the file found at the path read
     * back from it; an IOException clears the unzip path and marks the reply corrupt.
     */
    private void unzipContainer(String reply) {
        // reply = reply zip file name from internet
        containerDownload.setReplyCff(reply);

        File cff2ReplyContainer = new File(containerDownload.getReplyCffPath());

        try {
            containerDownload.setZipPathDownloaded(FileIOUtil.unzipWithValidation(cff2ReplyContainer));
        } catch (IOException ioe) {
            LOGGER.error("Response file might not be a zip file", ioe);
            containerDownload.setZipPathDownloaded(null);
            cffDownloadState.setDownloadResultState(
                    ContainerDownloadStates.ContainerDownloadResult.REPLY_CORRUPT);
        }
        // The downloaded archive is scheduled for deletion at JVM exit whether or not unzipping
        // worked.
        cff2ReplyContainer.deleteOnExit();
    }

    /**
     * Returns null instead of throwing, so download can map the failure to CONNECTION_PROBLEM.
     */
    private File createTmpFile() {
        try {
            File tempReplyCff2 = File.createTempFile("Ebike_tmp", ".cff2");
            tempReplyCff2.deleteOnExit();
            return tempReplyCff2;
        } catch (IOException e) {
            LOGGER.error("Error creating Ebike_tmp.cff2", e);
            return null;
        }
    }

    /**
     * Chooses the request builder by what is connected, in fixed priority: a connected BCT wins,
     * then a connected BCS, then the system type decides between the Classic Plus builder, which
     * gets no ABS data, and the general eBike builder, which does. The BCS request is the only one
     * built without partNr.
     */
    private Cff2_Ebike createRequest(
            EcuIdentification bctConfig,
            EcuIdentification bcsConfig,
            EcuIdentification bmsConfig,
            HmiIdentification hmiConfig,
            EcuIdentification absConfig,
            DuIdentification duConfig,
            Constants.SystemType systemtype,
            String appVersion,
            Cff2_DesiredReply desiredReplyType,
            String partNr) {
        Cff2_Ebike requestEbike;

        if (bctConfig.isConnected()) {
            requestEbike =
                    UtilUpdateRequestCff2.createRequestCff2Bct(
                            appVersion, desiredReplyType, partNr, bctConfig);
        } else if (bcsConfig.isConnected()) {
            requestEbike =
                    UtilUpdateRequestCff2.createRequestCff2Bcs(
                            appVersion, desiredReplyType, bcsConfig);
        } else {
            if (systemtype == Constants.SystemType.CLASSIC_PLUS) {
                requestEbike =
                        UtilUpdateRequestCff2.createRequestClassicPlusCff2(
                                appVersion, desiredReplyType, partNr, duConfig, bmsConfig, hmiConfig);
            } else {
                requestEbike =
                        UtilUpdateRequestCff2.createRequestCff2Ebike(
                                appVersion,
                                desiredReplyType,
                                partNr,
                                duConfig,
                                bmsConfig,
                                hmiConfig,
                                absConfig);
            }
        }
        LOGGER.info("Create bike structure for Request CFF2");

        return requestEbike;
    }
}
