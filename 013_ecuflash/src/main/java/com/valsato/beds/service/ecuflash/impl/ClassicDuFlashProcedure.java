/*
 * Writes application parameters to a classic DU through comWrapper. It opens an extended session,
 * requests security access and, for one user level, checks the part number stored on the unit
 * against the configured parameter id. It then programs the parameters and writes the configured
 * id back as the customer part number. PARAM progress is published at 1, 5, 10, 50 and 100, and
 * each failure fires a flash error tagged PARAM.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.util.BoschHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flash procedure for "classic" DU ECUs.
 */
public class ClassicDuFlashProcedure extends DuFlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClassicDuFlashProcedure.class);

    /**
     * Pause in milliseconds between opening the extended session and requesting security access.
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
        // The user level is read from the token properties and decides whether the part number
        // check runs; the cast requires the property to be a String.
        final String userLevel = (String) TokenPluginProxy.getInstance().getTokenProperties().get("User level");
        return writeApplicationParameter(userLevel);
    }

    private boolean writeApplicationParameter(final String userLevel) {
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 1);
        String applicationParameterReferenceId = containerConfig.getConfiguredParId();

        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 5);
        // start extended diagnostic session for security access
        comWrapper.functionalExtendedSession();
        // Leaves a fixed 500 ms gap between the session switch and the security access request.
        sleep(WAITING_TIME_BETWEEN_DU_EXTEND_SESSION_AND_SECURITY_ACCESS);

        // authentication for writing ApplicationParameter
        comWrapper.securityAccess(ecuName, TokenPluginProxy.getInstance().getAccessLevel(), 1);
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 10);
        // Only the IBD user level compares the stored part number with the configured id; other
        // levels go straight to programming.
        if (userLevel.equals("IBD")) {
            // The response list is checked for a NEGATIVE entry; otherwise its second element,
            // index 1, is taken as the part number value.
            final List<String> partNumber = comWrapper.transmitService(ecuName, "DU_Part_Number_Customer_Read",
                    "ASCII_PartNumber", null, false);

            if (partNumber.contains("NEGATIVE")) {
                LOGGER.error("Error reading application parameter id");
                fireFlashError(FlashErrorType.WRITE_APPLICATION_PARAMS_FAILED,
                        BaseFlashProcedure.FlashProgressType.PARAM);
                return false;
            }

            // The read value is converted by customizePartNumberCustomer before the comparison. A
            // mismatch is reported as PRE_CHECK_ERROR_CFF, and nothing is programmed or written.
            final String appliParaId = BoschHelper.customizePartNumberCustomer(partNumber.get(1));
            if (!appliParaId.equals(applicationParameterReferenceId)) {
                fireFlashError(FlashErrorType.PRE_CHECK_ERROR_CFF, BaseFlashProcedure.FlashProgressType.PARAM);
                return false;
            }
        }

        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 50);
        // The id is written only after programApplicationParameter returns a response containing
        // POSITIVE. Before writing, customizePartNumberCustomerWrite converts the configured id
        // into the form sent to the unit.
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
        // Reached when the programming response held no POSITIVE entry.
        fireFlashError(FlashErrorType.WRITE_APPLICATION_PARAMS_FAILED, BaseFlashProcedure.FlashProgressType.PARAM);
        return false;
    }
}
