package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure.FlashProgressType;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.EcuIdentification;

/**
 * <p>Factory class which provides methods for instantiating a FlashProcedure
 * based on a read {@link EcuIdentification} instance.</p>
 * <p>The instantiation depends on the product line of eBike. Each drive unit
 * (or direct connected HMI) communicates with a specific {@link FlashProcedure}
 * in a certain way.</p>
 *
 */
public class FlashProcedureFactory {

    /**
     * Generic ECU names for the battery subcomponents. A BBP1xx battery connected alone uses its
     * component type's ODX ECU name instead.
     */
    static final String ECU_NAME_BBP1 = "BBP1";
    static final String ECU_NAME_BBP2 = "BBP2";

    /**
     * Returns a generic flash procedure based on the type of HMI component provided as parameter.
     * @param buiCom communication between HMI and ECU for DIRECT communication
     * @param ecuIdentification configuration of the Hmi to be flashed
     * @param factoryReset True if a factory reset should be performed at the end of the process
     * @param containerConfig configuration for the firmware container to be used for flashing
     * @return generic flash procedure to flash one HMI
     */
    public FlashProcedure getBuiFlashProcedure(
            Hmi buiCom,
            EcuIdentification ecuIdentification,
            boolean factoryReset,
            ContainerConfiguration containerConfig
    ) {
        // Stays null for any component type not listed below, so callers must handle a null
        // procedure.
        FlashProcedure flashProcedure = null;
        ComponentType type = ecuIdentification.getComponentType();

        switch (type) {
            case COMP_BUI270:
                // The BUI270 and BUI275 procedures get no Hmi handle; only the BUI330 and BUI350
                // procedures receive buiCom.
                flashProcedure = new Bui270FlashProcedure(type.getOdxEcuName(), ecuIdentification, factoryReset,
                        containerConfig);
                break;
            case COMP_BUI275:
                flashProcedure = new Bui275FlashProcedure(type.getOdxEcuName(), ecuIdentification, factoryReset,
                        containerConfig);
                break;
            case COMP_BUI330:
                flashProcedure = new Bui33xFlashProcedure(type.getOdxEcuName(), buiCom, ecuIdentification, factoryReset,
                        containerConfig);
                break;
            case COMP_BUI350:
                flashProcedure = new Bui35xFlashProcedure(type.getOdxEcuName(), buiCom, ecuIdentification, false,
                        containerConfig);
                break;
            // These HMI types share the HID based procedure with HMI progress. They take neither
            // the Hmi handle nor the factory reset flag.
            case COMP_BUI210:
            case COMP_BUI215:
            case COMP_BUI250:
            case COMP_BUI251:
            case COMP_BUI255:
                flashProcedure = new HidBaseFlashProcedure(type.getOdxEcuName(), ecuIdentification,
                        FlashProgressType.HMI, containerConfig);
                break;
            case COMP_CUI100:
                flashProcedure = new Cui11xFlashProcedure(type.getOdxEcuName(), ecuIdentification, containerConfig);
                break;
            default:
                break;
        }
        return flashProcedure;
    }

    /**
     * Returns a flash procedure to flash the eBike battery.
     * Note: This component can consist of two subcomponents!
     * @param pp1Config configuration of subcomponent 1
     * @param pp2Config configuration of subcomponent 2
     * @param containerConfig configuration for the firmware container to be used for flashing
     * @return battery flash procedure to flash one or two subcomponents
     */
    public FlashProcedure getBatteryFlashProcedure(
            EcuIdentification pp1Config,
            EcuIdentification pp2Config,
            ContainerConfiguration containerConfig
    ) {
        FlashProcedure flashProcedure = null;

        // With both subcomponents connected, one dual procedure covers both. With only one
        // connected, a single procedure with BMS1 or BMS2 progress is used. With neither
        // connected, the result is null.
        if (pp1Config.isConnected() && pp2Config.isConnected()) {
            flashProcedure = new BmsDualFlashProcedure(
                    ECU_NAME_BBP1, ECU_NAME_BBP2,
                    pp1Config, pp2Config,
                    containerConfig
            );
        } else if (pp1Config.isConnected()) {
            if (pp1Config.getComponentType().isBBP1xx()) {
                // BBP1xx uses its own ODX ECU name instead of the generic BBP1 name
                flashProcedure = new BmsFlashProcedure(
                        pp1Config.getComponentType().getOdxEcuName(),
                        pp1Config,
                        FlashProgressType.BMS1,
                        containerConfig
                );
            } else {
                flashProcedure = new BmsFlashProcedure(
                        ECU_NAME_BBP1,
                        pp1Config,
                        FlashProgressType.BMS1,
                        containerConfig
                );
            }
        } else if (pp2Config.isConnected()) {
            // Only the second subcomponent is connected, so it is flashed under the generic BBP2
            // name with BMS2 progress.
            flashProcedure = new BmsFlashProcedure(
                    ECU_NAME_BBP2,
                    pp2Config,
                    FlashProgressType.BMS2,
                    containerConfig
            );
        }
        return flashProcedure;
    }

    /**
     * Returns a flash procedure to flash the eBike drive unit.
     * @param du handle to drive unit to communicate with
     * @param duConfig configuration of Drive unit
     * @param containerConfig configuration for the firmware container to be used for flashing
     * @param bikeWithAbs True if the drive unit is part of a bike with identified ABS
     * @return drive unit flash procedure to flash one subcomponent
     */
    public FlashProcedure getDriveUnitFlashProcedure(
            Du du,
            EcuIdentification duConfig,
            ContainerConfiguration containerConfig,
            boolean bikeWithAbs) {
        final FlashProcedure flashProcedure;
        ComponentType type = duConfig.getComponentType();
        // Every type that is not BDU1xx gets the Victor procedure, and only that one receives the
        // ABS flag.
        if (type.isBDU1xx()) {
            flashProcedure = new ClassicDuFlashProcedure(du, duConfig, containerConfig);
        } else {
            flashProcedure = new VictorDuFlashProcedure(du, duConfig, containerConfig, bikeWithAbs);
        }
        return flashProcedure;
    }

    /**
     * Returns a flash procedure to flash the eBike ABS.
     * @param absConfig configuration of ABS
     * @param containerConfig configuration for the firmware container to be used for flashing
     * @return ABS flash procedure to flash one subcomponent
     */
    public FlashProcedure getAbsFlashProcedure(
            EcuIdentification absConfig,
            ContainerConfiguration containerConfig
    ) {
        // The ODX ECU name always comes from COMP_BBA100, whatever component type absConfig holds.
        return new BaseFlashProcedure(ComponentType.COMP_BBA100.getOdxEcuName(), absConfig, FlashProgressType.ABS, containerConfig);
    }

    /**
     * Returns a flash procedure to flash the eBike BCS.
     * @param bcsConfig configuration of BCS
     * @param containerConfig configuration for the firmware container to be used for flashing
     * @return BCS flash procedure to flash one subcomponent
     */
    public FlashProcedure getBcsFlashProcedure(
            EcuIdentification bcsConfig,
            ContainerConfiguration containerConfig) {
        // The ODX ECU name always comes from COMP_BCS250, whatever component type bcsConfig holds.
        return new BaseFlashProcedure(ComponentType.COMP_BCS250.getOdxEcuName(), bcsConfig,
                FlashProgressType.BCS, containerConfig);
    }

    /**
     * Returns a flash procedure to flash the eBike NYON map.
     * @param buiConfig configuration of NYON
     * @param containerConfig configuration for the firmware container to be used for flashing
     * @return Nyon flash procedure to flash one subcomponent
     */
    public Bui270FlashProcedure getNyonMapsFlashProcedure(
            EcuIdentification buiConfig,
            ContainerConfiguration containerConfig
    ) {
        Bui270FlashProcedure flashProcedure;
        ComponentType compType = buiConfig.getComponentType();
        // Only BUI275 gets its own subclass, and every other type gets the Bui270 procedure.
        // Factory reset is always off when flashing maps.
        if (compType == ComponentType.COMP_BUI275) {
            flashProcedure = new Bui275FlashProcedure(compType.getOdxEcuName(), buiConfig, false, containerConfig);
        } else {
            flashProcedure = new Bui270FlashProcedure(compType.getOdxEcuName(), buiConfig, false, containerConfig);
        }
        return flashProcedure;
    }

    /**
     * Returns a flash procedure to flash the eBike BCT.
     * @param bctConfig configuration of BCT
     * @param containerConfig configuration for the firmware container to be used for flashing
     * @return BCT flash procedure to flash one subcomponent
     */
    public FlashProcedure getBctFlashProcedure(
            EcuIdentification bctConfig,
            ContainerConfiguration containerConfig
    ) {
        // Always uses the COMP_BCT100 name and BCT progress, whatever bctConfig holds.
        return new HidBaseFlashProcedure(ComponentType.COMP_BCT100.getOdxEcuName(), bctConfig, FlashProgressType.BCT, containerConfig);
    }

}
