package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BUI210 reached over USB. Adds button, coin cell and distance unit services, plus reads taken
 * directly from EEPROM records.
 */
public class Bui21xImpl extends AbstractBui {
    private static final Logger LOGGER = LoggerFactory.getLogger(Bui21xImpl.class);

    private static final int EEPROM_REC_NR_SOFTWARE_VERSION = 0x4B;
    private static final int EEPROM_REC_NR_COMPONENT_TYPE = 0x4C;
    private static final int EEPROM_REC_NR_HARDWARE_VERSION = 0x45;
    private static final int EEPROM_REC_NR_SERIAL_NUMBER = 0x35;
    private static final int EEPROM_REC_NR_PART_NUMBER = 0x5B;

    Bui21xImpl(final BoschServerAPI boschServer) {
        super(boschServer, "BUI210", ComCtrl.PROTOCOL.USB, (short) 0x3A, (short) 0x3D, (short) 0x0);
    }

    /**
     * Read buttons states
     *
     * @return the buttons state
     */
    Map<String, ComplexResponse> readButtonStates() {
        // The map is never null. A service that fails leaves its keys absent. If a parameter is
        // missing in the remote button read, entries put before it stay and later ones are absent.
        Map<String, ComplexResponse> buttonStates = new HashMap<>();
        ComplexResponse response = executeDiagService("OnboardButtons_Read");
        if (response.isPositive()) {
            try {
                buttonStates.put("Button_onboard_power", new ComplexResponse(response.getParameterByName("Button_power").getValue()));
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }

        response = executeDiagService("RemoteButtonStates_Read");
        if (response.isPositive()) {
            try {
                buttonStates.put("Button_onboard_plus", new ComplexResponse(response.getParameterByName("key_plus").getValue()));
                buttonStates.put("Button_onboard_minus", new ComplexResponse(response.getParameterByName("key_minus").getValue()));
                buttonStates.put("Button_onboard_walk_assist", new ComplexResponse(response.getParameterByName("key_walk_assist").getValue()));
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
            return buttonStates;
        }
        return buttonStates;
    }

    /**
     * Reads the state of the primary battery.
     *
     * @return "ok" if the battery is ok, "not ok" if it is not, otherwise the raw response
     */
    ComplexResponse readPurionBatteryState() {
        final ComplexResponse state = readSingleParameter("HMI_CoinCellChargeOk_Read", "CoinCellChargeOk");
        if (state.isPositive()) {
            // The comparison is exact and case-sensitive. Any other positive text is returned
            // unchanged.
            if (StringUtils.equals(state.toString(), "CoinCell ok")) {
                return new ComplexResponse("ok");
            } else if (StringUtils.equals(state.toString(), "CoinCell not ok")) {
                return new ComplexResponse("not ok");
            }
        }
        return state;
    }

    /**
     * Read distance unit
     *
     * @return the distance unit
     */
    ComplexResponse readDistanceUnit() {
        return readSingleParameter("DistanceUnit_Read", "DistanceUnit");
    }

    /**
     * Update distance unit
     *
     * @param value the new distance unit
     * @return the response
     */
    ComplexResponse writeDistanceUnit(final String value) {
        return writeSingleParameter("DistanceUnit_Write", "DistanceUnit", value);
    }

    /**
     * Read component type data from Flash/EEPROM
     *
     * @return componentType
     */
    ComplexResponse readComponentTypeFbl() {
        return readParameterFbl(EEPROM_REC_NR_COMPONENT_TYPE, "ComponentType_Read", "ComponentType", null);
    }

    /**
     * Read software version data from Flash/EEPROM
     *
     * @return software version
     */
    ComplexResponse readSoftwareVersionFbl() {
        return readVersionFromEeprom(EEPROM_REC_NR_SOFTWARE_VERSION);
    }

    /**
     * Read hardware version data from Flash/EEPROM
     *
     * @return hardware version
     */
    ComplexResponse readHardwareVersionFbl() {
        return readVersionFromEeprom(EEPROM_REC_NR_HARDWARE_VERSION);
    }

    /**
     * Read serial number data from Flash/EEPROM
     *
     * @return ComplexResponse containing the serial number (if successful)
     */
    ComplexResponse readSerialNumberFbl() {
        byte[] pdu = readEEPROM(EEPROM_REC_NR_SERIAL_NUMBER);
        // A null PDU and a negative PDU are both converted by
        // complexResponseFromNegativeResponsePdu.
        if ((pdu == null) || (Helper.isNegativeResponse(pdu))) {
            return complexResponseFromNegativeResponsePdu(pdu);
        }
        // The serial number is decoded as UTF-8, while the part number below uses ASCII
        // conversion. Both are trimmed of padding.
        return new ComplexResponse(new String(pdu, Charset.forName("UTF-8")).trim());
    }

    /**
     * Read part number data from EEPROM
     *
     * @return Complex response containing part number
     */
    ComplexResponse readPartNumberFbl() {
        byte[] pdu = readEEPROM(EEPROM_REC_NR_PART_NUMBER);
        if ((pdu == null) || (Helper.isNegativeResponse(pdu))) {
            return complexResponseFromNegativeResponsePdu(pdu);
        }
        return new ComplexResponse(ByteArrayConverterUtil.byteArrayToASCII(pdu).trim());
    }
}
