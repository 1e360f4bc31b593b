/*
 * Fills a DuIdentification record for a drive unit by first settling the component type,
 * configuring the Du with it, and then reading application or bootloader (FBL) parameters chosen
 * by ECU type and mode. The base class's populateEcuIdentification stores the shared
 * ecuIdentification record and calls readEcuIdentification, which delegates through
 * readEcuIdentificationAccordingStatus to the APP or FBL reader here. For VICTOR_DU the component
 * type is read from the unit, and an invalid answer triggers a hard reset, a second read and then
 * a derivation from the product line. When a product line read is negative, the product line is
 * instead mapped back from the component type series.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.ProductLine;

public class DuIdentificationController extends EcuIdentificationController {

    public DuIdentificationController(CommunicationManager communicationManager) {
        super(communicationManager);
        // The casts to Du throughout this class assume the object returned here is a Du; any other
        // Ecu would make them throw ClassCastException.
        this.ecu = communicationManager.getDuCom();
    }

    @Override
    protected boolean setEcuInDiagnosticSession() {
        // Called by the base retry logic to reopen a session after a failed first read.
        return communicationManager.startDuDiagnosticSession();
    }

    @Override
    protected boolean readEcuIdentification(Constants.EcuType type, Constants.EcuMode mode) {
        ecuIdentification.setMode(mode);
        // The component type must be stored before the parameter reads, because the serial number
        // read and the product line fallback in readEcuIdentificationApp both take it from the
        // record.
        ComponentType compType = determineComponentTypeDu(type, mode);
        ecuIdentification.setComponentType(compType);

        ((Du) ecu).configureInstance(compType);

        // Dispatches on mode; modes other than APP and FBL read nothing here.
        readEcuIdentificationAccordingStatus(type, mode);
        // Runs after the reads so that an invalid type can be replaced by one approximated from
        // the ECU type; for VICTOR_DU that step only logs, so the type stays invalid.
        EcuIdentificationUtils.mapEcuTypeToComponentTypeIfNecessary(ecuIdentification, type);
        // A false result makes populateEcuIdentification attempt one retry.
        return ecuIdentification.isValid();
    }

    @Override
    protected void readEcuIdentificationApp(Constants.EcuType type) {
        // These reads apply to every DU type in APP mode; the switch below adds the type-specific
        // fields.
        ecuIdentification.setSwVersion(ecu.readSoftwareVersion());
        ecuIdentification.setHwVersion(ecu.readHardwareVersion());
        ecuIdentification.setPartNumber(ecu.readPartNumber());
        ((DuIdentification) ecuIdentification).setMaxAssistanceSpeed(((Du) ecu).readMaxSpeedForAssistance());
        ((DuIdentification) ecuIdentification).setWalkAssistState(((Du) ecu).readWalkAssistEnable());
        ((DuIdentification) ecuIdentification).setBikeId(((Du) ecu).readBikeId());
        ((DuIdentification) ecuIdentification).setApplicationId(((Du) ecu).readApplicationId());

        switch (type) {
            case VICTOR_DU:
                // Read first so that a negative response can fall back to mapToPerformanceLine,
                // e.g. a BDU3xx component type then yields GEN3_PERFORMANCE.
                ComplexResponse prodLine = ((Du) ecu).readProductLine();
                ecuIdentification.setSwVariant(ecu.readSoftwareVariant());
                ecuIdentification.setHwVariant(ecu.readHardwareVariant());
                ecuIdentification.setProductCode(ecu.readProductCode());
                ((DuIdentification) ecuIdentification).setIbdConfigurationRights(((Du) ecu).readIbdConfigurationRights());
                ((DuIdentification) ecuIdentification).setBikeType(BikeType.getValueByXmlAttribute(((Du) ecu).readBikeType().toString()));
                ((DuIdentification) ecuIdentification).setProductLine(prodLine.isPositive() ? ProductLine.fromOdxName(prodLine.toString()) : mapToPerformanceLine(ecuIdentification.getComponentType()));
                ((DuIdentification) ecuIdentification).setHmiLessSystem(((Du) ecu).readAssistanceWithoutHmiPossible());
                ecuIdentification.setSampleSoftware(ecu.readIsSampleSoftware());
                break;
            // Classic units report no product line or bike type, so both are fixed to
            // CLASSIC_PLUS.
            case CLASSIC_DU:
                ((DuIdentification) ecuIdentification).setGkType(((Du) ecu).readEndOfLineConfiguration());
                ((DuIdentification) ecuIdentification).setBikeType(BikeType.CLASSIC_PLUS);
                ((DuIdentification) ecuIdentification).setProductLine(ProductLine.CLASSIC_PLUS);
                break;
            default:
                logger.error("Problem with the EcuType, it's not recognised as any Drive Unit.");
                break;
        }
        // getVersion throws DataAccessException when the software version response holds no usable
        // value, in which case the plain serial number read without version or component type is
        // used instead.
        try {
            Version duSwVersion = ecuIdentification.getSwVersionResponse().getVersion();
            ecuIdentification.setSerialNumber(((Du) ecu).readSerialNumber(duSwVersion, ecuIdentification.getComponentType()));
        } catch (ComplexResponse.DataAccessException ex) {
            logger.warn("Software version of DU is n/a", ex);
            ecuIdentification.setSerialNumber(ecu.readSerialNumber());
        }
    }

    @Override
    protected void readEcuIdentificationFbl(Constants.EcuType type) {
        switch (type) {
            case VICTOR_DU:
                // A valid component type means readComponentType already opened the FBL
                // identification session in this pass; otherwise the session is started here
                // before the FBL reads.
                if (isFblParameterReadingPreparationNecessary()) {
                    ((Du) ecu).startFblIdentificationSession();
                }
                ecuIdentification.setSwVariant(((Du) ecu).readSoftwareVariantFbl());
                ecuIdentification.setSwVersion(((Du) ecu).readSoftwareVersionFbl());
                ecuIdentification.setHwVariant(((Du) ecu).readHardwareVariantFbl());
                ecuIdentification.setHwVersion(((Du) ecu).readHardwareVersionFbl());
                ((DuIdentification) ecuIdentification).setBikeType(BikeType.getValueByXmlAttribute(((Du) ecu).readBikeTypeFbl().toString()));
                ComplexResponse prodLine = ((Du) ecu).readProductLineFbl();
                ((DuIdentification) ecuIdentification).setProductLine(prodLine.isPositive() ? ProductLine.fromOdxName(prodLine.toString()) : mapToPerformanceLine(ecuIdentification.getComponentType()));
                ((DuIdentification) ecuIdentification).setApplicationId(((Du) ecu).readApplicationIdFbl());
                break;
            case CLASSIC_DU:
                // Classic units in FBL mode are read through the ordinary version services, not
                // FBL-specific ones.
                ecuIdentification.setSwVersion(ecu.readSoftwareVersion());
                ecuIdentification.setHwVersion(ecu.readHardwareVersion());
                ((DuIdentification) ecuIdentification).setBikeType(BikeType.CLASSIC_PLUS);
                ((DuIdentification) ecuIdentification).setProductLine(ProductLine.CLASSIC_PLUS);
                break;
            default:
                logger.error("Problem with the EcuType, it's not recognised as any Drive Unit.");
                break;
        }
    }

    private boolean isFblParameterReadingPreparationNecessary() {
        return isCompTypeInvalid(ecuIdentification.getComponentType());
    }

    /**
     * Only VICTOR_DU asks the unit; every other type is taken to be COMP_BDU100 without any read.
     */
    private ComponentType determineComponentTypeDu(Constants.EcuType type, Constants.EcuMode mode) {
        if (type != Constants.EcuType.VICTOR_DU) {
            return ComponentType.COMP_BDU100;
        }
        final ComplexResponse compTypeResponse = readComponentType(mode);
        // A negative response becomes NONE, which isCompTypeInvalid treats as invalid.
        ComponentType compType = compTypeResponse.isPositive() ? ComponentType.parse(compTypeResponse.toString()) : ComponentType.NONE;

        // When the thread is interrupted the reset fallback is skipped and the invalid value is
        // returned as is.
        if (isCompTypeInvalid(compType) && !isInterrupted()) {
            compType = fallbackForCorruptVictorDuComponentType();
        }
        return compType;
    }

    /**
     * Null is not counted as invalid here, unlike the check inside the fallback.
     */
    private boolean isCompTypeInvalid(ComponentType compType) {
        return compType == ComponentType.COMP_UNSPECIFIED || compType == ComponentType.NONE;
    }

    private ComplexResponse readComponentType(Constants.EcuMode mode) {
        // In FBL mode the identification session must be started before the component type service
        // can be read.
        if (mode == Constants.EcuMode.FBL) {
            ((Du) ecu).startFblIdentificationSession();
            return ((Du) ecu).readComponentTypeFbl();
        } else {
            return ecu.readComponentType();
        }
    }

    // resets the DU and reads the component type again; if still invalid, derives it from the product line
    private ComponentType fallbackForCorruptVictorDuComponentType() {
        logger.warn("Preparing the DU for accessing the requested service parameter 'component type' & 'product line'");
        // If the unit no longer answers after the reset, NONE is returned and no further reads
        // happen.
        if (!ecu.executeHardReset(true).isEcuStillConnected()) {
            return ComponentType.NONE;
        }
        // The mode is read from the unit again rather than taken from the caller, and the matching
        // session is opened before reading.
        boolean fblMode = ecu.readEcuState() == Constants.EcuMode.FBL;
        if (fblMode) {
            ((Du) ecu).startFblIdentificationSession();
        } else {
            communicationManager.startDuDiagnosticSession();
        }
        // The second read is parsed without checking for a negative response, so the result may be
        // null, NONE or COMP_UNSPECIFIED; the next check covers all three.
        ComponentType duCompType = ComponentType.parse((fblMode ? ((Du) ecu).readComponentTypeFbl() : ecu.readComponentType()).toString());
        if (duCompType != null && duCompType != ComponentType.NONE && duCompType != ComponentType.COMP_UNSPECIFIED) {
            logger.info("Reading the component type a second time helped retrieving the actual value '{}'", duCompType);
            return duCompType;
        }
        // The product line is used only when the second component type read failed. Example:
        // ACTIVE_PLUS maps to COMP_BDU350, GEN4_PERFORMANCE to COMP_BDU490. A null or NONE line
        // returns the failed second-read value unchanged.
        ProductLine productLine = ProductLine.fromOdxName((fblMode ? ((Du) ecu).readProductLineFbl() : ((Du) ecu).readProductLine()).toString());
        if (productLine != null && productLine != ProductLine.NONE) {
            logger.info("ComponentType of DU could be mapped via the productLine");
            switch (productLine) {
                case ACTIVE:
                case PERFORMANCE:
                case X_LINE:
                    duCompType = ComponentType.COMP_BDU250;
                    break;
                case ACTIVE2:
                    duCompType = ComponentType.COMP_BDU310;
                    break;
                case ACTIVE_PLUS:
                    duCompType = ComponentType.COMP_BDU350;
                    break;
                case GEN3_PERFORMANCE:
                    duCompType = ComponentType.COMP_BDU365;
                    break;
                case GEN4_PERFORMANCE_CX:
                    duCompType = ComponentType.COMP_BDU450;
                    break;
                case GEN4_PERFORMANCE:
                    duCompType = ComponentType.COMP_BDU490;
                    break;
                // Any other recognised product line is treated as corrupt and marked
                // COMP_UNSPECIFIED, which stays invalid.
                default:
                    logger.error("Akward productLine detected, handle this as corrupt value");
                    duCompType = ComponentType.COMP_UNSPECIFIED;
                    break;
            }
        }
        return duCompType;
    }

    /**
     * Maps by BDU series: 1xx to CLASSIC_PLUS, 2xx to PERFORMANCE, 3xx to GEN3_PERFORMANCE, 4xx to
     * GEN4_PERFORMANCE. Null, NONE and types in no series all end at ProductLine.NONE.
     */
    private ProductLine mapToPerformanceLine(ComponentType comType) {
        if (comType != null) {
            if (comType == ComponentType.NONE) {
                logger.error("Mapping unknown product line by component type not possible. Also component type is unknown.");
            } else if (comType.isBDU1xx()) {
                return ProductLine.CLASSIC_PLUS;
            } else if (comType.isBDU2xx()) {
                return ProductLine.PERFORMANCE;
            } else if (comType.isBDU3xx()) {
                return ProductLine.GEN3_PERFORMANCE;
            } else if (comType.isBDU4xx()) {
                return ProductLine.GEN4_PERFORMANCE;
            }
        }
        logger.error("Failed to map product line by component type.");
        return ProductLine.NONE;
    }

    @Override
    public void logEcuIdentification() {
        // Logs the common fields first, then the DU-specific ones kept in the DuIdentification
        // record.
        super.logEcuIdentification();
        logger.info("GlockenkernType = '{}' (Classic+ only)", ((DuIdentification) ecuIdentification).getGkType());
        logger.info("IbdConfigurationRights = '{}' (Victor only)", ((DuIdentification) ecuIdentification).getIbdConfigurationRights());
        logger.info("WalkAssistState = '{}'", ((DuIdentification) ecuIdentification).getWalkAssistState());
        logger.info("MaxAssistenceSpeed = '{}'", ((DuIdentification) ecuIdentification).getMaxAssistanceSpeed());
        logger.info("BikeId = '{}'", ((DuIdentification) ecuIdentification).getBikeId());
        logger.info("BikeType = '{}'", ((DuIdentification) ecuIdentification).getBikeType());
        logger.info("ProductLine = '{}'", ((DuIdentification) ecuIdentification).getProductLine());
        logger.info("ApplicationId = '{}'", ((DuIdentification) ecuIdentification).getApplicationId());
        logger.info("HmiLessSystem = '{}' (Victor only)", ((DuIdentification) ecuIdentification).getHmiLessSystem());
    }
}
