/*
 * Reads identification data from the HMI control unit into the inherited ecuIdentification object.
 * It chooses which fields to read by ECU type, and by whether the unit is running its application
 * or its flash bootloader. It overrides hooks of EcuIdentificationController: the session hook
 * starts an HMI diagnostic session, the application and bootloader hooks fill fields, and logging
 * adds two HMI-specific fields. The casts to Hmi and HmiIdentification assume the inherited ecu
 * and ecuIdentification objects are of those types.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.HmiIdentification;

public class HmiIdentificationController extends EcuIdentificationController {
    public HmiIdentificationController(CommunicationManager communicationManager) {
        super(communicationManager);
        // Assigned after super() returns, so the inherited ecu field points at the HMI channel,
        // and every later read in this class goes through it.
        ecu = this.communicationManager.getHmiCom();
    }

    protected boolean setEcuInDiagnosticSession() {
        return this.communicationManager.startHmiDiagnosticSession();
    }

    /**
     * Runs the base class's application read first, then sets the component type, hardware and
     * software versions and variants from direct HMI reads.
     */
    protected void readEcuIdentificationApp(Constants.EcuType type) {
        super.readEcuIdentificationApp(type);
        this.ecuIdentification.setComponentType(ComponentType.parse(this.ecu.readComponentType().toString()));
        this.ecuIdentification.setHwVersion(this.ecu.readHardwareVersion());
        this.ecuIdentification.setHwVariant(this.ecu.readHardwareVariant());
        this.ecuIdentification.setSwVersion(this.ecu.readSoftwareVersion());
        this.ecuIdentification.setSwVariant(this.ecu.readSoftwareVariant());
        // Only BUI270 and BUI275 get both the frontend software version and the required map
        // version. BUI350 gets only the map version. Any other type, for example BUI330, gets
        // neither, so those fields keep whatever HmiIdentification already holds.
        if (type != Constants.EcuType.BUI270 && type != Constants.EcuType.BUI275) {
            if (type == Constants.EcuType.BUI350) {
                ((HmiIdentification)this.ecuIdentification).setMapVersionRequired(((Hmi)this.ecu).readSoftwareVersionMapRequired());
            }
        } else {
            ((HmiIdentification)this.ecuIdentification).setFrontendSwVersion(((Hmi)this.ecu).readSoftwareVersionFrontend());
            ((HmiIdentification)this.ecuIdentification).setMapVersionRequired(((Hmi)this.ecu).readSoftwareVersionMapRequired());
        }
    }

    /**
     * Each bootloader case fills a different set of fields. COBI and BUI21X use the dedicated
     * bootloader reads, including serial and part number. BUI330 and BUI350 use the ordinary reads
     * with a fixed component type. An unmatched type only logs an error and sets nothing.
     */
    protected void readEcuIdentificationFbl(Constants.EcuType type) {
        switch (type) {
            case COBI:
            case BUI21X:
                this.ecuIdentification.setComponentType(ComponentType.parse(((Hmi)this.ecu).readComponentTypeFbl().toString()));
                this.ecuIdentification.setHwVersion(((Hmi)this.ecu).readHardwareVersionFbl());
                this.ecuIdentification.setSwVersion(((Hmi)this.ecu).readSoftwareVersionFbl());
                this.ecuIdentification.setSerialNumber(((Hmi)this.ecu).readSerialNumberFbl());
                this.ecuIdentification.setPartNumber(((Hmi)this.ecu).readPartNumberFbl());
                break;
            // BUI25X is delegated because its reads need fallbacks for negative responses.
            case BUI25X:
                this.readBui25xFblIdentification();
                break;
            case BUI330:
                this.ecuIdentification.setComponentType(ComponentType.COMP_BUI330);
                this.ecuIdentification.setHwVersion(this.ecu.readHardwareVersion());
                this.ecuIdentification.setSwVersion(this.ecu.readSoftwareVersion());
                this.ecuIdentification.setHwVariant(this.ecu.readHardwareVariant());
                this.ecuIdentification.setSwVariant(this.ecu.readSoftwareVariant());
                break;
            case BUI350:
                this.ecuIdentification.setComponentType(ComponentType.COMP_BUI350);
                this.ecuIdentification.setHwVersion(this.ecu.readHardwareVersion());
                this.ecuIdentification.setSwVersion(this.ecu.readSoftwareVersion());
                this.ecuIdentification.setHwVariant(this.ecu.readHardwareVariant());
                this.ecuIdentification.setSwVariant(this.ecu.readSoftwareVariant());
                ((HmiIdentification)this.ecuIdentification).setMapVersionRequired(((Hmi)this.ecu).readSoftwareVersionMapRequired());
                break;
            default:
                this.logger.error("Problem with the EcuType, it's not recognised as any Board Computer.");
        }

    }

    /**
     * Sets only the software version, software variant and serial number. Component type and
     * hardware version stay untouched for BUI25X.
     */
    private void readBui25xFblIdentification() {
        ComplexResponse swVersionResponse = ((Hmi)this.ecu).readSoftwareVersionFbl();
        this.ecuIdentification.setSwVersion(swVersionResponse.isPositive() ? swVersionResponse : new ComplexResponse(new Version(new Integer[]{0, 0, 0, 0})));
        ComplexResponse swVariantResponse = ((Hmi)this.ecu).readSoftwareVariantFbl();
        // A negative variant response likewise falls back to a fixed default string. The serial
        // number below is stored as returned, with no fallback.
        this.ecuIdentification.setSwVariant(swVariantResponse.isPositive() ? swVariantResponse : new ComplexResponse("HMI_SW_VAR_DEFAULT"));
        this.ecuIdentification.setSerialNumber(((Hmi)this.ecu).readSerialNumberFbl());
    }

    /**
     * Logs the base fields, then the two HMI-only fields. These show default values for types
     * whose read paths never set them.
     */
    public void logEcuIdentification() {
        super.logEcuIdentification();
        this.logger.info("FrontendSoftwareVersion = '{}' (Nyon only)", ((HmiIdentification)this.ecuIdentification).getFrontendSwVersion());
        this.logger.info("MapVersionRequired = '{}' (Nyon only)", ((HmiIdentification)this.ecuIdentification).getMapVersionRequired());
    }
}
