package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.EcuIdentification;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flash procedure for "Victor" DU ECUs (every DU that is not a BDU1xx).
 */
public class VictorDuFlashProcedure extends DuFlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(VictorDuFlashProcedure.class);

    /**
     * Pause between the extended session and security access. It is passed to sleep.
     */
    private static final int WAITING_TIME_BETWEEN_DU_EXTEND_SESSION_AND_SECURITY_ACCESS = 500;

    private final Du du;

    /** True if the drive unit is part of a bike with identified ABS. */
    private final boolean bikeWithAbs;

    /**
     * Create an instance of {@link VictorDuFlashProcedure}
     *
     * @param du The control unit
     * @param containerConfig The container config of the DU
     * @param bikeWithAbs True if the drive unit is part of a bike with identified ABS
     */
    public VictorDuFlashProcedure(final Du du, final EcuIdentification ecuIdentification,
                                  final ContainerConfiguration containerConfig, final boolean bikeWithAbs) {
        super(du, ecuIdentification, containerConfig);
        this.du = du;
        this.bikeWithAbs = bikeWithAbs;
    }

    /**
     * Programs the application parameters of the configured parameter id into the DU. On a bike
     * with ABS, the ABS variant code the DU holds is read before and written back afterwards, so
     * the new parameters keep the bike's ABS coding.
     */
    @Override
    public boolean writeApplicationParameters() {
        LOGGER.info("Write application parameters to '{}' (bike with ABS: {})", ecuName, bikeWithAbs);
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 1);

        // start extended diagnostic session for security access
        comWrapper.functionalExtendedSession();
        sleep(WAITING_TIME_BETWEEN_DU_EXTEND_SESSION_AND_SECURITY_ACCESS);

        // authentication for writing ApplicationParameter
        comWrapper.securityAccess(ecuName, TokenPluginProxy.getInstance().getAccessLevel(), 1);
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 10);

        final ComplexResponse absCoding = bikeWithAbs ? du.readAbsVariantCodeWithChecksum() : null;
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 20);

        if (!programApplicationParameter().contains("POSITIVE")) {
            fireFlashError(FlashErrorType.WRITE_APPLICATION_PARAMS_FAILED, BaseFlashProcedure.FlashProgressType.PARAM);
            return false;
        }
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 80);

        if (absCoding != null && absCoding.isPositive() && !restoreAbsCoding(absCoding)) {
            LOGGER.error("Error writing ABS variant code after application parameters");
            fireFlashError(FlashErrorType.WRITE_APPLICATION_PARAMS_FAILED, BaseFlashProcedure.FlashProgressType.PARAM);
            return false;
        }
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.PARAM, 100);
        return true;
    }

    private boolean restoreAbsCoding(final ComplexResponse absCoding) {
        try {
            return du.writeAbsVariantCodeWithChecksum(absCoding.getParameterByName("AbsVariantCode").getValue(),
                    absCoding.getParameterByName("AbsVariantCodeCheckPattern").getValue()).isPositive();
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("ABS variant code not readable", ex);
            return false;
        }
    }
}
