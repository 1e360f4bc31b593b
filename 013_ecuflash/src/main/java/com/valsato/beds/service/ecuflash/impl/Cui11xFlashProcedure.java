package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.EcuIdentification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CUI flashing is governed by the global "cobi_flash_active" setting. When it is off, check and
 * execute report nothing to do.
 */
public class Cui11xFlashProcedure extends HidBaseFlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(Cui11xFlashProcedure.class);

    public Cui11xFlashProcedure(String ecuName, EcuIdentification ecuIdentification,
        ContainerConfiguration containerConfig) {
        super(ecuName, ecuIdentification, BaseFlashProcedure.FlashProgressType.HMI, containerConfig);
    }

    @Override
    /**
     * Overrides the check of the overarching class, if the CUI in the settings is activated for
     * programming, else the check of CUI will return FIRMWARE_EQUAL.
     */
    public FlashProcedure.CheckResult check() {
        if (isCobiFlashActivatedInSettings()) {
            return super.check();
        }
        return FlashProcedure.CheckResult.FIRMWARE_EQUAL;
    }

    @Override
    /**
     * The execute method overrides the execute of the overarching class if CUI is activated in the settings.
     * If CUI is not activated in the settings the execute will be skipped.
     */
    public FlashProcedureResult execute(boolean forceFlash) {
        // SKIPPED is set first so the statistic in a skipped result carries the right state.
        flashStatistic.setFlashState(FlashProcedure.FlashState.SKIPPED);
        FlashProcedureResult result = new FlashProcedureResult(FlashProcedure.FlashState.SKIPPED, flashStatistic);
        if (isCobiFlashActivatedInSettings()) {
            result = super.execute(forceFlash);
        } else {
            LOGGER.info("Skip programming of '{}' because it is not activated by settings flag", ecuName);
             // Progress is driven to 100 so a skipped CUI still completes the progress display.
             fireProgressChanged(PROGRESS_FINISHED);
        }
        return result;
    }

    /**
     *
     * @return Checks if the CUI is activated in the settings for programming
     */
    private boolean isCobiFlashActivatedInSettings() {
        // A missing flag counts as disabled.
        try {
            return SettingsProxy.getInstance().getGlobalSettings().getBoolean("cobi_flash_active");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Flag for Cobi flash activation not found in settings ", ex.getMessage());
            return false;
        }
    }

}
