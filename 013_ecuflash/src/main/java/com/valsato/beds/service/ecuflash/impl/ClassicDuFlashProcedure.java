package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.flashcontainer.exception.FlashDataNotAvailableException;
import com.valsato.beds.service.flashcontainer.utils.BoschContainerDataElementWrapper;
import com.valsato.beds.service.flashcontainer.utils.SignatureHelper;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoConstants;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoHelper;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.util.BoschHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flash procedure for "classic" DU ECUs.
 */
public class ClassicDuFlashProcedure extends DuFlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClassicDuFlashProcedure.class);

    /**
     * Pause between the extended session and security access. It is passed to sleep.
     */
    private static final int WAITING_TIME_BETWEEN_DU_EXTEND_SESSION_AND_SECURITY_ACCESS = 500;

    /**
     * Create an instance of {@link ClassicDuFlashProcedure}
     *
     * @param du The control unit
     * @param containerConfig The container config of the DU
     */
    public ClassicDuFlashProcedure(final Du du, final EcuIdentification ecuIdentification,
                                   final ContainerConfiguration containerConfig) {
        super(du, ecuIdentification, containerConfig);
    }

    @Override
    public boolean writeApplicationParameters() {
        LOGGER.info("Write application parameters to '{}'", ecuName);
        // userLevel must be non-null, because equals is called on it below.
        final String userLevel = (String) TokenPluginProxy.getInstance().getTokenProperties().get("User level");
        return writeApplicationParameter(userLevel);
    }

    private boolean writeApplicationParameter(final String userLevel) {
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 1);
        String applicationParameterReferenceId = containerConfig.getConfiguredParId();

        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 5);
        // start extended diagnostic session for security access
        comWrapper.functionalExtendedSession();
        sleep(WAITING_TIME_BETWEEN_DU_EXTEND_SESSION_AND_SECURITY_ACCESS);

        // authentication for writing ApplicationParameter
        comWrapper.securityAccess(ecuName, TokenPluginProxy.getInstance().getAccessLevel(), 1);
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 10);
        // Only the "IBD" user level verifies that the part number stored on the ECU matches the
        // configured parameter id before writing. Other levels skip this check.
        if (userLevel.equals("IBD")) {
            final List<String> partNumber = comWrapper.transmitService(ecuName, "DU_Part_Number_Customer_Read",
                    "ASCII_PartNumber", null, false);

            if (partNumber.contains("NEGATIVE")) {
                LOGGER.error("Error reading application parameter id");
                fireFlashError(FlashErrorType.WRITE_APPLICATION_PARAMS_FAILED,
                        BaseFlashProcedure.FlashProgressType.PARAM);
                return false;
            }

            // Takes the element at index 1 of the read response, so a non-negative response must
            // have at least two entries.
            final String appliParaId = BoschHelper.customizePartNumberCustomer(partNumber.get(1));
            if (!appliParaId.equals(applicationParameterReferenceId)) {
                fireFlashError(FlashErrorType.PRE_CHECK_ERROR_CFF, BaseFlashProcedure.FlashProgressType.PARAM);
                return false;
            }
        }

        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 50);
        // The new part number is written only after the parameter data was programmed with a
        // positive result.
        if (programApplicationParameter().contains("POSITIVE")) {
            final String newAppParaRef = BoschHelper.customizePartNumberCustomerWrite(applicationParameterReferenceId);
            final List<String> result = comWrapper.transmitService(ecuName, "DU_Part_Number_Customer_Write",
                    "ASCII_PartNumber", newAppParaRef, false);

            if (result.contains("NEGATIVE")) {
                LOGGER.error("Error writing application parameter id");
                fireFlashError(FlashErrorType.WRITE_APPLICATION_PARAMS_FAILED,
                        BaseFlashProcedure.FlashProgressType.PARAM);
                return false;
            }
            fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 100);
            return true;
        }
        fireFlashError(FlashErrorType.WRITE_APPLICATION_PARAMS_FAILED, BaseFlashProcedure.FlashProgressType.PARAM);
        return false;
    }

    /**
     * Returns a status list. On any failure it contains "NEGATIVE", so callers test with contains.
     * A missing container element gives ["NEGATIVE", "FLASH DATA CORRUPT"].
     */
    private List<String> programApplicationParameter() {
        byte[] paramFlashData = null;
        byte[] paramChecksum = null;
        byte[] decodedParamFlashData = null;
        List<String> result = new ArrayList<>();
        final SignatureHelper sigChecker = new SignatureHelper();
        BoschContainerDataElementWrapper data = null;
        try {
            data = cffController.getBoschContainerCommonInterface()
                    .getDuAppParamData(containerConfig.getConfiguredParId());
        } catch (FlashDataNotAvailableException ex) {
            LOGGER.error("Could not extract data from container", ex);
            result.add("NEGATIVE");
            result.add("FLASH DATA CORRUPT");
            return result;
        }
        // The container holds the CRC32 as a hex string, and it is passed unchanged to
        // flashWriteData.
        paramChecksum = BoschHelper.hexStringToByteArray(data.getCrc32());
        final String flashDataPath = cffController.getZipPath() + File.separator + data.getDataContent();
        paramFlashData = BoschHelper.readBinaryData(flashDataPath);
        // With key id "Uniform" the data is decrypted first. The signature is then checked on the
        // decrypted bytes, and those bytes are flashed. Otherwise the stored bytes are checked and
        // flashed as they are.
        if ("Uniform".compareTo(data.getKeyId()) == 0) {
            decodedParamFlashData = CryptoHelper.decrypt(paramFlashData, data.getKeyIv(), null, CryptoInfo.getSkey(),
                    CryptoConstants.getcInstance5());
            result = sigChecker.checkSignature(decodedParamFlashData, data.getSignatureId(), data.getSignatureSalt(),
                    data.getSignatureValue());
            if (result.contains("NEGATIVE")) {
                return result;
            }
            paramFlashData = decodedParamFlashData;
        } else {
            result = sigChecker.checkSignature(paramFlashData, data.getSignatureId(), data.getSignatureSalt(),
                    data.getSignatureValue());
            if (result.contains("NEGATIVE")) {
                return result;
            }
        }
        return diagServer.flashWriteData(ecuName, paramFlashData, paramChecksum);
    }
}
