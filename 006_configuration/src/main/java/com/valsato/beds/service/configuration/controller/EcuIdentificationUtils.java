/*
 * Replaces a missing or invalid component type with one approximated from the ECU type, and is
 * called at the end of each identification read. Records that already hold a valid component type
 * are left untouched, and nothing happens while the thread is interrupted.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcuIdentificationUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(EcuIdentificationUtils.class);

    /**
     * Private so the class cannot be instantiated; its single method is static.
     */
    private EcuIdentificationUtils() {
        // utility class, no instantiation
    }

    public static void mapEcuTypeToComponentTypeIfNecessary(EcuIdentification ecuIdentification, Constants.EcuType ecuType) {
        ComponentType componentType = ecuIdentification.getComponentType();
        // Null, NONE and COMP_UNSPECIFIED count as invalid. The interrupt check avoids overwriting
        // the value during cancellation.
        if ((componentType == null || componentType == ComponentType.NONE || componentType == ComponentType.COMP_UNSPECIFIED) && !Thread.currentThread().isInterrupted()) {
            LOGGER.warn("ComponentType of ECU '{}' coult not be obtained, so we're approximating it using the EcuType!", ecuType);
            switch (ecuType) {
                case BUI21X:
                    ecuIdentification.setComponentType(ComponentType.COMP_BUI210);
                    break;
                case BUI25X:
                    ecuIdentification.setComponentType(ComponentType.COMP_BUI250);
                    break;
                case BUI270:
                    ecuIdentification.setComponentType(ComponentType.COMP_BUI270);
                    break;
                case BUI275:
                    ecuIdentification.setComponentType(ComponentType.COMP_BUI275);
                    break;
                case BUI330:
                    ecuIdentification.setComponentType(ComponentType.COMP_BUI330);
                    break;
                case BUI350:
                    ecuIdentification.setComponentType(ComponentType.COMP_BUI350);
                    break;
                case COBI:
                    ecuIdentification.setComponentType(ComponentType.COMP_CUI100);
                    break;
                case CLASSIC_DU:
                    ecuIdentification.setComponentType(ComponentType.COMP_BDU100);
                    break;
                // No type is assigned, so a Victor DU keeps its invalid component type and the
                // record's validity is decided by isValid.
                case VICTOR_DU:
                    LOGGER.warn("ComponentType could not be detected successfully, " +
                            "so we recommend the user to remove the hardware!");
                    break;
                case CLASSIC_PP:
                    ecuIdentification.setComponentType(ComponentType.COMP_BBP100);
                    break;
                // Both Victor battery pack types map to the same component type.
                case VICTOR_PP1:
                case VICTOR_PP2:
                    ecuIdentification.setComponentType(ComponentType.COMP_BBP200);
                    break;
                case BCT:
                    ecuIdentification.setComponentType(ComponentType.COMP_BCT100);
                    break;
                case BAS100:
                    ecuIdentification.setComponentType(ComponentType.COMP_BBA100);
                    break;
                case BCS250:
                    ecuIdentification.setComponentType(ComponentType.COMP_BCS250);
                    break;
                // Unlisted ECU types receive NONE explicitly, so a null component type becomes
                // NONE and remains invalid.
                default:
                    ecuIdentification.setComponentType(ComponentType.NONE);
                    break;
            }
        }
    }

}
