package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flash procedure implementation for ebike BUI275 (Kiox).
 */
public class Bui275FlashProcedure extends Bui270FlashProcedure {
    private static final Logger LOGGER = LoggerFactory.getLogger(Bui275FlashProcedure.class);

    /**
     * Constructs a flash procedure for a Nyon/Kiox HMI device.
     *
     * @param ecuName
     * @param config
     * @param reset
     * @param containerConfig
     */
    public Bui275FlashProcedure(String ecuName, EcuIdentification config, boolean reset, ContainerConfiguration containerConfig) {
        // The superclass constructor and its field initializers run first; the assignments below
        // then replace the BUI270 values.
        super(ecuName, config, reset, containerConfig);

        try {
            String workingDir = new File("").getCanonicalPath();
            // If this fails, mapUpdateCff keeps the BUI270 path set by the superclass.
            this.mapUpdateCff = workingDir + File.separator + "Map_update_FS_275.cff2";
        } catch (IOException ex) {
            LOGGER.warn("Cannot determine working directory", ex);
        }

        this.mapParam = "bui275-map";

        // Used as the MfgTool list name in every flash run of this device.
        this.uclList = "i.MX6Solo-eBike-eMMC";

        this.splashScreenParameter = "bui275-splash-screen";
    }
}
