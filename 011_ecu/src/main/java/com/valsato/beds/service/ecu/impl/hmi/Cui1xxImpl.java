/*
 * Reads identification data of a CUI100 HMI over USB from numbered EEPROM records: component type,
 * software and hardware version, serial number and part number. Component type and versions are
 * delegated to inherited helpers with a record number. Serial and part number read the raw record
 * through readEEPROM and decode it here. A null or negative PDU is passed to
 * complexResponseFromNegativeResponsePdu instead of being decoded.
 */
package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Purpose class for CUI1xx HMI variants
 */
public class Cui1xxImpl extends AbstractBui {

    private static final Logger LOGGER = LoggerFactory.getLogger(Cui1xxImpl.class);

    /**
     * Record numbers selecting which EEPROM record each read method fetches; each constant is used
     * by one method.
     */
    private final static int EEPROM_REC_NR_SOFTWARE_VERSION = 0x4B;
    private final static int EEPROM_REC_NR_COMPONENT_TYPE = 0x4C;
    private final static int EEPROM_REC_NR_HARDWARE_VERSION = 0x45;
    private final static int EEPROM_REC_NR_SERIAL_NUMBER = 0x35;
    private final static int EEPROM_REC_NR_PART_NUMBER = 0x5B;

    Cui1xxImpl(BoschServerAPI boschServer) {
        super(
                boschServer,
                "CUI100", //NON-NLS
                ComCtrl.PROTOCOL.USB,
                (short) 0x3A,
                (short) 0x3D,
                (short) 0x00
        );
    }

    ComplexResponse readComponentTypeFbl() {

        return this.readParameterFbl(
                EEPROM_REC_NR_COMPONENT_TYPE,
                "ComponentType_Read",
                "ComponentType",
                null);             //NON-NLS
    }

    ComplexResponse readSoftwareVersionFbl() {

        return this.readVersionFromEeprom(EEPROM_REC_NR_SOFTWARE_VERSION);
    }

    ComplexResponse readHardwareVersionFbl() {

        return this.readVersionFromEeprom(EEPROM_REC_NR_HARDWARE_VERSION);
    }

    ComplexResponse readSerialNumberFbl() {

        byte[] pdu = readEEPROM(EEPROM_REC_NR_SERIAL_NUMBER);
        // A null PDU also takes the else branch, so complexResponseFromNegativeResponsePdu
        // receives null as well as real negative responses.
        if (pdu != null && !Helper.isNegativeResponse(pdu)) {

            // Serial bytes are decoded as UTF-8, while the part number uses byteArrayToASCII. In
            // both cases trim removes leading and trailing characters up to U+0020, such as space
            // or NUL padding in the record.
            String serialNumber = new String(pdu, Charset.forName("UTF-8")).trim(); //NON-NLS
            return new ComplexResponse(serialNumber);
        }
        else {
            return complexResponseFromNegativeResponsePdu(pdu);
        }

    }

    ComplexResponse readPartNumberFbl() {

        byte[] pdu = readEEPROM(EEPROM_REC_NR_PART_NUMBER);
        if (pdu != null && !Helper.isNegativeResponse(pdu)) {

            String partNumber = ByteArrayConverterUtil.byteArrayToASCII(pdu).trim(); //NON-NLS
            return new ComplexResponse(partNumber);
        }
        else {
            return complexResponseFromNegativeResponsePdu(pdu);
        }
    }
}
