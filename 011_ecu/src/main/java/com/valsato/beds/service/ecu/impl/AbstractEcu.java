package com.valsato.beds.service.ecu.impl;

import com.valsato.beds.service.ecu.data.Dtc;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.ecu.data.Response;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.framework.odxparser.OdxEcu;
import com.valsato.dart2.framework.odxparser.OdxParam;
import com.valsato.dart2.framework.odxparser.OdxService;
import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;
import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.bosch.reboot.EcuRebootHandler;
import com.valsato.diagserver.bosch.reboot.EcuRebootHandlerFactory;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract ECU class provides generic diag service and status functions.
 *
 */
public abstract class AbstractEcu {

    static final Logger LOGGER = LoggerFactory.getLogger(AbstractEcu.class);
    /**
     * ISO date format
     */
    protected static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Communication Controller
     */
    protected final ComCtrl comCtrl;
    private final OdxEcu odxEcu;
    /**
     * EcuRebootHandler service package
     */
    protected final EcuRebootHandler ecuRebootHandler;

    /**
     * Create new Object for ECU communication and define the IDs.
     *
     * @param boschServer server object with connection to ComCtrl and ODX
     * @param name ECU name
     * @param protocol KWP2000 or UDS
     * @param txCanId ID for transmit CAN frame
     * @param rxCanId ID for receive CAN frame
     * @param txFunctional ID for functional transmit CAN frame
     */
    public AbstractEcu(BoschServerAPI boschServer, String name, ComCtrl.PROTOCOL protocol, short txCanId, short rxCanId, short txFunctional) {
        // Both lookups use the same name and are done before the check. The reboot handler is only
        // created once the check has passed, so the factory never gets a null ComCtrl.
        comCtrl = boschServer.getComCtrlByName(name);
        odxEcu = boschServer.getEcuByShortName(name);
        checkForValidInitialisationOfOdxEcuContext(name);

        ecuRebootHandler = EcuRebootHandlerFactory.getInstance(comCtrl);
    }

    /**
     * odxEcu is checked before comCtrl, so if both are missing the message names the ODX context.
     */
    private void checkForValidInitialisationOfOdxEcuContext(String name) {
        if (odxEcu == null) {
            throw new IllegalArgumentException("OdxEcu for ecu short name " + name + " is null");
        }
        if (comCtrl == null) {
            throw new IllegalArgumentException("ComCtrl for ecu short name " + name + " is null");
        }
    }

    /**
     * Send Tester Present Message to ECU.
     *
     * @return response code
     */
    public ComplexResponse sendTesterPresent() {
        // Sub-function 0x00 asks the ECU for a positive response.
        return executeRawRequest(new byte[]{0x3E, 0x00});
    }

    /**
     * Start default session of ECU.
     *
     * @return response
     */
    public EcuRebootServiceResponse startDefaultSession(boolean waitForReconnect) {
        // Session changes go through the reboot handler, so the caller can choose to wait until
        // the ECU is reachable again.
        return ecuRebootHandler.executeSessionService(new byte[]{0x10, 0x01}, waitForReconnect);
    }

    /**
     * Start programming session of ECU.
     *
     * @param waitForReconnect wait until the ECU is reachable again
     * @return response
     */
    public EcuRebootServiceResponse startProgrammingSession(boolean waitForReconnect) {
        return ecuRebootHandler.executeSessionService(new byte[]{0x10, 0x02}, waitForReconnect);
    }

    /**
     * Start extended session of ECU.
     *
     * @return response
     */
    public ComplexResponse startExtendedSession() {
        // The extended session is sent as a raw request, without the reboot handler, and returns
        // immediately.
        return executeRawRequest(new byte[]{0x10, 0x03});
    }

    /**
     * Executes a hard reset of the ECU.
     *
     * @return response of the reset service
     */
    public EcuRebootServiceResponse executeHardReset(boolean waitForReconnect) {
        // 0x11 0x01 is the hard reset sub-function, handled by the reboot handler like the session
        // changes.
        return ecuRebootHandler.executeResetService(new byte[]{0x11, 0x01}, waitForReconnect);
    }

    /**
     * Execute Diag Service without parameters and check ECU response.
     *
     * @param service service name
     * @return response
     */
    public ComplexResponse executeDiagService(String service) {
        List<Parameter> parameters = new ArrayList<>();
        return executeDiagService(service, parameters);
    }

    /**
     * Execute Diag Service with parameters and check ECU response.
     *
     * @param service service name
     * @param parameters list of parameters
     * @return response
     */
    public ComplexResponse executeDiagService(String service, List<Parameter> parameters) {
        ComplexResponse response = new ComplexResponse(NegativeResponse.UNSPECIFIED);
        // An unknown service name sends nothing and returns UNSPECIFIED.
        OdxService odxService = odxEcu.getServiceByShortname(service);
        if (odxService != null) {
            if (parameters != null) {
                try {
                    for (Parameter parameter : parameters) {
                        // Parameter names not found in the request structure are skipped without
                        // error. A DatabaseException while setting values aborts before anything
                        // is transmitted.
                        OdxParam odxParam = odxService.getOdxRequest().getParameterByShortnameFromStructure(parameter.getName());
                        if (odxParam != null) {
                            odxParam.setValue(parameter.getValue());
                        }
                    }
                } catch (DatabaseException ex) {
                    LOGGER.error("executeDiagService {}.{}.{} failed (error setting request parameters)", odxEcu, service, parameters, ex);
                    return response;
                }
            }
            byte[] txPdu = odxService.getRequestPdu();
            byte[] rxPdu = comCtrl.transmitRequest(txPdu);

            response = getServiceResponse(odxService, rxPdu);
        }
        LOGGER.info("executeDiagService {}.{}.{} = {}", odxEcu, service, parameters, response);
        return response;
    }

    /**
     * 0x19 Read DTC by Status Mask.
     *
     * @return list of all structured DTCs
     */
    public DtcResponse readErrorMemory() {
        List<Dtc> dtcs = new ArrayList<>();
        // 0x19 0x02 reads DTCs by status mask; the third byte is the status mask sent to the ECU.
        byte[] txPdu = {0x19, 0x02, 0x08};
        byte[] rxPdu = comCtrl.transmitRequest(txPdu);

        Response.Type type;

        if (Helper.isPositiveResponse(txPdu, rxPdu)) {
            type = Response.Type.POSITIVE;
            // Each DTC record is four bytes: three code bytes followed by one status byte, which
            // is skipped. Records start after the three-byte header (response SID, sub-function,
            // availability mask). The bound n < length - 3 keeps only complete records: for an
            // 11-byte response, n takes 3 and 7 (bytes 3-5 and 7-9), and a trailing partial record
            // is ignored.
            for (int n = 3; n < rxPdu.length - 3; n += 4) {
                byte[] dtcPdu = ArrayUtils.subarray(rxPdu, n, n + 3);
                int dtcCode = ByteArrayConverterUtil.byteArrayToInteger(dtcPdu);
                dtcs.add(new Dtc(dtcCode, ""));
            }
        } else {
            type = Response.Type.NEGATIVE;
        }

        return new DtcResponse(type, dtcs);
    }

    /**
     * 0x14 Clear all Diagnostic Information.
     *
     * @return response of the clear request
     */
    public ComplexResponse clearErrorMemory() {
        // The group 0xFFFFFF selects all DTC groups.
        return executeRawRequest(new byte[]{0x14, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
    }

    /**
     * Execute security access for victor ecu.
     *
     * @param level access level
     * @param keySlot key slot used to calculate the key
     * @return "Success" if access is granted, otherwise a negative response
     */
    public ComplexResponse executeSecurityAccessVictor(Constants.AccessLevel level, int keySlot) {
        String seedService = null;
        String seedParameter = "SecuritySeed";
        String keyService = null;
        String keyParameter = "SecurityKey";
        switch (level) {
            case LEVEL_0:
                seedService = "RequestSeed_Level_0_Request";
                keyService = "SendKey_Level_0_Send";
                break;
            case IBD:
                seedService = "RequestSeed_Level_1_Request";
                keyService = "SendKey_Level_1_Send";
                break;
            case OEM:
                seedService = "RequestSeed_Level_2_Request";
                keyService = "SendKey_Level_2_Send";
                break;
            case BOSCH:
                seedService = "RequestSeed_Level_3_Request";
                keyService = "SendKey_Level_3_Send";
                break;
            case LEVEL_4:
                seedService = "RequestSeed_Level_4_Request";
                keyService = "SendKey_Level_4_Send";
                break;
            case LEVEL_6:
                seedService = "RequestSeed_Level_6_Request";
                keyService = "SendKey_Level_6_Send";
                break;
            default:
                // Victor only supports level 0, 1, 2, 3, 4 and 6
                break;
        }

        // check if security access is supported
        if (StringUtils.isNotBlank(seedService) && StringUtils.isNotBlank(keyParameter)) {

            ComplexResponse response = securityAccessVictor(seedService, seedParameter, keyService, keyParameter, keySlot);

            // Every non-positive result, including a failed seed request or a missing key, is
            // reported as SECURITY_ACCES_DENIED. The ECU's own negative code is not passed
            // through.
            return response.isPositive()
                    ? new ComplexResponse("Success")
                    : new ComplexResponse(NegativeResponse.SECURITY_ACCES_DENIED);
        } else {
            LOGGER.warn("Called with not supported userlevel '{}'", level);
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Generic Victor security Access Function. Parameter according to ecu
     * ODX/ECUDEM files.
     *
     * @param seedServiceName first sub service (challenge service name)
     * @param seedParameterName challenge parameter name
     * @param keyServiceName second sub service (key / response service name)
     * @param keyParameterName key / response parameter name
     * @param keySlot key slot used to calculate the key
     * @return response of the key service, or the seed response if access is
     * already granted
     */
    protected ComplexResponse securityAccessVictor(String seedServiceName, String seedParameterName, String keyServiceName, String keyParameterName, int keySlot) {
        String key = "";
        ComplexResponse seedResponse = executeDiagService(seedServiceName);
        if (!seedResponse.isPositive()) {
            return seedResponse;
        }

        try {

            Parameter seedParameter = seedResponse.getParameterByName(seedParameterName);
            byte[] seedPdu = ByteArrayConverterUtil.hexStringToByteArray(seedParameter.getValue());

            // An all-zero seed means the ECU is already unlocked, so no key is sent. The positive
            // seed response is returned, and the caller reports it as "Success".
            if (isSecurityAccessGranted(seedPdu)) {
                return seedResponse;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("key slot", keySlot);
            // The key comes from the token plugin's "aes" decrypt of the seed, with the key slot
            // passed as an option. A null result leaves key empty and is handled as a failure
            // below.
            byte[] keyPdu = (byte[]) TokenPluginProxy.getInstance().decrypt("aes", seedPdu, map);

            if (keyPdu != null) {
                key = ByteArrayConverterUtil.byteArrayToHexString(keyPdu);
            }

            if (StringUtils.isBlank(key)) {
                LOGGER.error("Error calculating key from seed {}", seedParameter);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            } else {
                List<Parameter> keyParameters = new ArrayList<>();
                keyParameters.add(new Parameter(keyParameterName, key));
                return executeDiagService(keyServiceName, keyParameters);
            }
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error getting seed from {}", seedResponse, ex);
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Retrieve positive response data and check response PDU for negative.
     *
     * @param odxService ODX service context
     * @param rxPdu received response
     * @return complex response object
     */
    private ComplexResponse getServiceResponse(OdxService odxService, byte[] rxPdu) {
        // A null response PDU falls through to UNSPECIFIED.
        if (rxPdu != null) {
            if (Helper.isNegativeResponse(rxPdu)) {
                return complexResponseFromNegativeResponsePdu(rxPdu);
            } else {
                try {
                    // If parsing fails, the response is not rejected. Instead it is cut or padded
                    // to the length the ODX layout expects and parsed again. Only a second failure
                    // gives PARAMETER_OUT_OF_RANGE.
                    odxService.setResponsePDU(rxPdu);
                } catch (DatabaseException ex) {
                    LOGGER.error("Failed to parse response pdu. Ignore the error and try to continue, it may be an ecu firmware bug", ex);
                    try {
                        forcePositiveResponsePdu(odxService, rxPdu);
                    } catch (DatabaseException ex1) {
                        LOGGER.error("Failed to trim and set the response pdu", ex1);
                        return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
                    }
                }
                OdxParam[] arrResponse = odxService.getPositiveResponse().getParameter();
                List<Parameter> parameters = new ArrayList<>();
                if (arrResponse != null) {
                    for (OdxParam odxParam : arrResponse) {
                        // Constant parameters are skipped, so the result holds only values the ECU
                        // actually supplied.
                        if (!odxParam.isConstant()) {
                            parameters.addAll(getNestedParameters(odxParam));
                        }
                    }
                }
                ComplexResponse response = new ComplexResponse(parameters);
                return response;
            }
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    private void forcePositiveResponsePdu(OdxService service, byte[] pdu) throws DatabaseException {
        int minLen = 0;
        int maxLen = 0;
        for (OdxParam param : service.getPositiveResponse().getParameter()) {
            int len = param.getBytePosition() + param.getByteLength();
            if (len > minLen) {
                minLen = len;
            }
            if (param.hasEndOfPduField()) {
                maxLen = Integer.MAX_VALUE;
            }
        }
        if (maxLen == 0) {
            maxLen = minLen;
        }
        // Fallback for responses the ODX layout cannot parse. minLen is the end of the furthest
        // parameter; maxLen equals minLen unless some parameter runs to end of PDU. Example
        // without an end-of-PDU field and the last parameter ending at byte 6: an 8-byte PDU is
        // cut to 6 bytes, and a 4-byte PDU is padded with zeros to 6 bytes.
        byte[] trimmedPdu = pdu.length > maxLen ? new byte[maxLen] : new byte[minLen];
        // Copies only bytes present in both arrays; any remaining tail of trimmedPdu stays zero.
        for (int n = 0; n < trimmedPdu.length && n < pdu.length; n++) {
            trimmedPdu[n] = pdu[n];
        }
        service.setResponsePDU(trimmedPdu);
    }

    /**
     * Flattens depth-first. A structure contributes its own entry first, then each member,
     * recursively, so callers find nested values by short name.
     */
    private List<Parameter> getNestedParameters(OdxParam odxParameter) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(odxParameter.getShortName(), odxParameter.getPrintableValue(), odxParameter.getPrintableUnit()));
        if (odxParameter.isStructure()) {
            OdxParam[] structParameters = odxParameter.getOdxStructure().getParameter();

            for (OdxParam structParameter : structParameters) {
                parameters.addAll(getNestedParameters(structParameter));
            }
        }
        return parameters;
    }

    /**
     * Read a single response parameter from ECU.
     *
     * @param service service name
     * @param parameter parameter name
     * @return complex response
     */
    public ComplexResponse readSingleParameter(String service, String parameter) {
        if (StringUtils.isNotBlank(service) && StringUtils.isNotBlank(parameter)) {
            ComplexResponse response = executeDiagService(service);

            if (response.isPositive()) {
                try {
                    // Only the value of the named parameter is kept; name and unit are dropped.
                    return new ComplexResponse(response.getParameterByName(parameter).getValue());
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error getting response parameter value {} from {}", parameter, response, ex);
                    return new ComplexResponse(NegativeResponse.UNSPECIFIED);
                }
            } else {
                return response;
            }
        } else {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Read multiple response parameter from ECU.
     *
     * @param serviceName diag service name
     * @param parameterNames parameter name(s)
     * @return complex data response
     */
    protected ComplexResponse readMultipleParameter(String serviceName, String... parameterNames) {
        if (StringUtils.isNotBlank(serviceName) && parameterNames != null && parameterNames.length > 0) {
            ComplexResponse response = executeDiagService(serviceName);
            if (!response.isPositive()) {
                return response;
            }
            List<Parameter> list = packParametersIntoList(response, parameterNames);
            // Any requested name missing from the response makes the whole call UNSPECIFIED, since
            // the pack step skips missing names and returns a shorter list.
            if (list.size() == parameterNames.length) {
                return new ComplexResponse(list);
            }
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    /**
     * Write single response parameter from ECU.
     *
     * @param service service name
     * @param parameter parameter name
     * @param value write value
     * @return response of the write service
     */
    public ComplexResponse writeSingleParameter(String service, String parameter, String value) {
        // A blank value is rejected before anything is sent.
        if (StringUtils.isNotBlank(service) && StringUtils.isNotBlank(parameter) && StringUtils.isNotBlank(value)) {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter(parameter, value));
            return executeDiagService(service, parameters);
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    /**
     * Write multiple response parameter from ECU.
     *
     * @param serviceName service name
     * @param parameterNames parameter name(s)
     * @param parameterValues write values
     * @return response of the write service
     */
    protected ComplexResponse writeMultipleParameter(String serviceName, String[] parameterNames, String[] parameterValues) {

        // Names and values are paired by index, so both arrays must have the same non-zero length.
        if (StringUtils.isNotBlank(serviceName) && parameterNames != null && parameterValues != null && parameterNames.length == parameterValues.length && parameterNames.length > 0) {
            List<Parameter> list = new ArrayList<>();

            for (int i = 0; i < parameterNames.length; i++) {
                list.add(new Parameter(parameterNames[i], parameterValues[i]));
            }
            return executeDiagService(serviceName, list);
        } else {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Parse parameters for version value.
     *
     * @param response ecu response to parse
     * @param paramMajor name of major parameter inside response data
     * @param paramMinor name of minor parameter inside response data
     * @param paramBugfix name of bugfix parameter inside response data
     * @param paramInternal name of internal parameter inside response data
     * @return version value
     */
    protected Version parseVersion(ComplexResponse response, String paramMajor, String paramMinor, String paramBugfix, String paramInternal) {

        if (response.isPositive()) {
            // Fields start at zero. If a parameter is missing, the fields parsed up to that point
            // are kept and the rest stay zero. A non-numeric value throws NumberFormatException
            // out of this method.
            Version version = new Version(new Integer[]{0, 0, 0, 0});

            try {
                Parameter major = response.getParameterByName(paramMajor);
                version.setMajor(Integer.parseInt(major.getValue()));

                Parameter minor = response.getParameterByName(paramMinor);
                version.setMinor(Integer.parseInt(minor.getValue()));

                Parameter bugfix = response.getParameterByName(paramBugfix);
                version.setBuild(Integer.parseInt(bugfix.getValue()));

                Parameter internal = response.getParameterByName(paramInternal);
                version.setInternal(Integer.parseInt(internal.getValue()));
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error parsing version from {}", response, ex);
            }
            return version;
        } else {
            // Callers must handle null for a negative response. readVersionVictor only calls this
            // after a positive response.
            return null;
        }
    }

    /**
     * Read EEPROM data. Function based on service "0x22 Read Data By
     * Identifier" and "0x2E Write Data By Identifier" with "RecordNumber".
     *
     * @param recordNr Number address of EEPROM
     * @return byte array of EEPROM data
     */
    protected byte[] readEEPROM(int recordNr) {

        // EEPROM access takes two steps. The record number is first written to identifier 0x0187,
        // then the data is read from identifier 0x0188. Bytes 3 and 4 of the write are filled from
        // the record number below.
        byte[] pduTxWrite = {0x2E, 1, (byte) 0x87, 0, 0};
        byte[] pduTxRead = {0x22, 1, (byte) 0x88};

        byte[] pduRecordNr = ByteArrayConverterUtil.integerToByteArray(recordNr, 2);

        pduTxWrite[3] = pduRecordNr[0];
        pduTxWrite[4] = pduRecordNr[1];

        // If either step fails, the raw response is returned unchanged so callers can recognise it
        // with Helper.isNegativeResponse. That raw response may be null.
        byte[] pduRx = comCtrl.transmitPdu(pduTxWrite);
        if (!Helper.isPositiveResponse(pduTxWrite, pduRx)) {
            return pduRx;
        }

        pduRx = comCtrl.transmitPdu(pduTxRead);

        if (!Helper.isPositiveResponse(pduTxRead, pduRx)) {
            return pduRx;
        }

        // The read response is SID, two identifier bytes, a length byte, then data. Example:
        // {0x62, 0x01, 0x88, 0x02, 0xAA, 0xBB} yields {0xAA, 0xBB}. copyOfRange pads with zeros if
        // the length byte exceeds the bytes received.
        return Arrays.copyOfRange(pduRx, 4, 4 + pduRx[3]);
    }

    /**
     * If response is positive trim whitespaces from response string.
     *
     * @param response complex response
     * @return trimmed complex response
     */
    protected ComplexResponse trimStringResponse(ComplexResponse response) {
        if (response.isPositive()) {
            // Only positive responses are rebuilt; negative ones are returned unchanged.
            return new ComplexResponse(response.toString().trim());
        } else {
            return response;
        }
    }

    /**
     * Create complex response with negative data.
     *
     * @param response input raw response pdu
     * @return negative complex response
     */
    protected ComplexResponse complexResponseFromNegativeResponsePdu(byte[] response) {
        // A two-byte PDU is treated as a timeout. For longer PDUs the last byte is the negative
        // response code, e.g. {0x7F, 0x22, 0x31} maps code 0x31. Null or shorter input gives
        // UNSPECIFIED.
        if (response != null && response.length >= 2) {
            if (response.length == 2) {
                return new ComplexResponse(NegativeResponse.TIMEOUT);
            } else {
                return new ComplexResponse(NegativeResponse.getNegativeResponseByErrorCode(response[response.length - 1]));
            }
        } else {
            LOGGER.warn("Corrupt response object '{}' handled", response);
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Read ECU date value with given service.
     *
     * @param serviceName diag service name
     * @param parameterYearName year parameter name
     * @param parameterMonthName month parameter name
     * @param parameterDayName day parameter name
     * @return complex data response
     */
    protected ComplexResponse readDate(String serviceName, String parameterYearName, String parameterMonthName, String parameterDayName) {
        ComplexResponse response = executeDiagService(serviceName);

        if (response.isPositive()) {
            try {
                Parameter parameterYear = response.getParameterByName(parameterYearName);
                Parameter parameterMonth = response.getParameterByName(parameterMonthName);
                Parameter parameterDay = response.getParameterByName(parameterDayName);
                return complexResponseFromDate(parameterYear.getValue(), parameterMonth.getValue(), parameterDay.getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error parsing date from {}", response, ex);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
        } else {
            return response;
        }
    }

    /**
     * Generic write date service.
     *
     * @param serviceName diag service name
     * @param parameterYearName year parameter name
     * @param parameterMonthName month parameter name
     * @param parameterDayName day parameter name
     * @param value write value
     * @return complex data response
     */
    protected ComplexResponse writeDate(String serviceName, String parameterYearName, String parameterMonthName, String parameterDayName, String value) {

        if (StringUtils.isNotBlank(serviceName) && StringUtils.isNotBlank(parameterYearName) && StringUtils.isNotBlank(parameterMonthName) && StringUtils.isNotBlank(value)) {
            String[] date = ConverterUtil.dateStringToDateArray(value);

            // The value must split into exactly three parts, written in year, month, day order.
            if (date != null && date.length == 3) {
                List<Parameter> list = new ArrayList<>();

                list.add(new Parameter(parameterYearName, date[0]));
                list.add(new Parameter(parameterMonthName, date[1]));
                list.add(new Parameter(parameterDayName, date[2]));

                ComplexResponse response = executeDiagService(serviceName, list);

                // Success is reported as "success", in lowercase, unlike the security access
                // methods.
                if (response.isPositive()) {
                    return new ComplexResponse("success");
                } else {
                    return response;
                }
            } else {
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
        } else {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Create date response from year, month, day.
     *
     * @param year year string
     * @param month month string
     * @param day day string
     * @return date response
     */
    protected ComplexResponse complexResponseFromDate(String year, String month, String day) {
        String[] respStr = {year, month, day};

        String result = ConverterUtil.dateArrayToDateString(respStr);

        if (StringUtils.isNotBlank(result)) {
            return new ComplexResponse(result);
        } else {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Victor specific version read with the given diag service.
     *
     * @param service diag service name
     * @return version value
     */
    protected ComplexResponse readVersionVictor(String service) {

        ComplexResponse response = executeDiagService(service);

        if (response.isPositive()) {
            return new ComplexResponse(parseVersion(response, "Major", "Minor", "Bugfix", "Internal"));
        } else {
            return response;
        }
    }

    /**
     * Read a version from an EEPROM record.
     *
     * @param id EEPROM record number
     * @return version response
     */
    protected ComplexResponse readVersionFromEeprom(int id) {

        byte[] pduVersion = readEEPROM(id);

        if (pduVersion != null && !Helper.isNegativeResponse(pduVersion)) {
            // The first four payload bytes become the version fields. Bytes are widened with sign,
            // so 0x80 gives -128. The payload must hold at least four bytes.
            return new ComplexResponse(new Version(new Integer[]{(int) pduVersion[0], (int) pduVersion[1], (int) pduVersion[2], (int) pduVersion[3]}));
        } else {
            // Also covers a null PDU, which becomes UNSPECIFIED.
            return complexResponseFromNegativeResponsePdu(pduVersion);
        }
    }

    /**
     * Victor Service to read FBL parameter.
     *
     * @param dataRecordNumber record number of EEPROM to read
     * @param serviceName diag service name
     * @param paramName parameter name to identify correct text table
     * @param fallbackValue fallback value
     * @return parameter text
     */
    protected ComplexResponse readParameterFbl(int dataRecordNumber, String serviceName, String paramName, String fallbackValue) {

        String result = null;

        byte[] pduRX = readEEPROM(dataRecordNumber);

        if (pduRX != null && !Helper.isNegativeResponse(pduRX)) {
            // The whole EEPROM payload is converted to one integer and looked up in the
            // parameter's text table.
            int intPduRX = ByteArrayConverterUtil.byteArrayToInteger(pduRX);
            result = getTextTableEntryFromValue(serviceName, paramName, intPduRX);
        } else if (fallbackValue != null) {
            result = getTextTableEntryFromValue(serviceName, paramName, Integer.parseInt(fallbackValue));
        }

        if (result != null) {
            return new ComplexResponse(result);
        } else {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Get text table entry for a raw parameter value.
     *
     * @param serviceName diag service name
     * @param paramName parameter name
     * @param value raw value
     * @return table entry
     */
    private String getTextTableEntryFromValue(String serviceName, String paramName, int value) {

        String sText = null;
        OdxService myService = odxEcu.getServiceByShortname(serviceName);

        if (myService != null) {

            // Returns null if the service, the parameter or the table entry is missing. The caller
            // turns null into UNSPECIFIED.
            OdxParam myParam = myService.getPositiveResponse().getParameterByShortnameFromStructure(paramName);
            if (myParam != null) {
                sText = myParam.getTextTableTextFromValue(value);
            }
        }

        return sText;
    }

    /**
     * Read one or more parameter from an ECU response.
     *
     * @param ecuResponse ecu response to read the parameter(s) from
     * @param parameterNames parameter name(s)
     * @return list of parameter(s)
     */
    protected List<Parameter> packParametersIntoList(ComplexResponse ecuResponse, String... parameterNames) {
        // Names that cannot be read are logged and left out. The list can therefore be shorter
        // than parameterNames, and it keeps the order of the names given.
        List<Parameter> list = new ArrayList<>();
        Parameter currentParameter;
        if (parameterNames.length > 0) {
            for (String currentParameterName : parameterNames) {
                try {
                    currentParameter = ecuResponse.getParameterByName(currentParameterName);
                    list.add(currentParameter);
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error getting parameter {} from {}", currentParameterName, ecuResponse, ex);
                }
            }
        }
        return list;
    }

    /**
     * Read current ECU state (Application or Bootloader).
     *
     * @param serviceName service name
     * @return ECU mode
     */
    protected final Constants.EcuMode readEcuStateVictor(String serviceName) {

        ComplexResponse response = readSingleParameter(serviceName, "active_context");

        // Only these exact texts are recognised. Any other text, or a negative response, yields
        // NONE.
        switch (response.toString()) {
            case "Application running":
                return Constants.EcuMode.APP;
            case "Bootloader running":
                return Constants.EcuMode.FBL;
            default:
                return Constants.EcuMode.NONE;
        }
    }

    /**
     * Execute security access with given service (Classic and Classic Plus).
     *
     * @param level access level
     * @return "Success" if access is granted, otherwise a negative response
     */
    protected ComplexResponse executeSecurityAccessClassicPlus(Constants.AccessLevel level) {

        String seedService = null;
        String seedParameter = "SecuritySeed";
        String keyService = null;
        String keyParameter = "SecurityKey";
        int seedDelta = 0;
        switch (level) {
            case IBD:
                seedService = "Seed_Level_1_Request";
                keyService = "Key_Level_1_Send";
                // Each level has its own delta for the TEA key calculation. The delta is paired
                // with the seed service of the same level.
                seedDelta = 0x27A1FC89;
                break;
            case OEM:
                seedService = "Seed_Level_2_Request";
                keyService = "Key_Level_2_Send";
                seedDelta = 0x810C77D3;
                break;
            default:
                // Classic only supports level 1 and 2
                break;
        }

        // check if security access is supported
        if (StringUtils.isNotBlank(seedService) && StringUtils.isNotBlank(keyParameter)) {

            ComplexResponse response = securityAccessClassicPlus(seedService, seedParameter, keyService, keyParameter, seedDelta);

            return response.isPositive()
                    ? new ComplexResponse("Success")
                    : new ComplexResponse(NegativeResponse.SECURITY_ACCES_DENIED);
        } else {
            LOGGER.warn("Called with not supported userlevel '{}'", level);
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Generic Classic / Classic Plus Security Access Function.
     *
     * @param seedServiceName seed request service name
     * @param seedParameterName seed parameter name
     * @param keyServiceName key send service name
     * @param keyParameterName key parameter name
     * @param seedDelta delta used for the TEA key calculation
     * @return response of the key service
     */
    private ComplexResponse securityAccessClassicPlus(String seedServiceName, String seedParameterName, String keyServiceName, String keyParameterName, int seedDelta) {

        String key = "";

        ComplexResponse seedResponse = executeDiagService(seedServiceName);

        if (!seedResponse.isPositive()) {
            return seedResponse;
        }

        try {
            Parameter seedParameter = seedResponse.getParameterByName(seedParameterName);
            String seed = seedParameter.getValue();

            byte[] seedPdu = ByteArrayConverterUtil.hexStringToByteArray(seed);

            // The TEA key calculation is only done for a seed of exactly four bytes. Any other
            // length leaves key empty and ends in UNSPECIFIED.
            if (seedPdu.length == 4) {
                byte[] pduKey = Helper.calculateKeyByTea(seedPdu, seedDelta);
                key = ByteArrayConverterUtil.byteArrayToHexString(pduKey);
            }

            if (StringUtils.isBlank(key)) {
                LOGGER.error("Error calculating key from {}", seed);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }

        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error getting seed from {}", seedResponse, ex);
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }

        List<Parameter> keyParameters = new ArrayList<>();
        keyParameters.add(new Parameter(keyParameterName, key));

        return executeDiagService(keyServiceName, keyParameters);
    }

    /**
     * Application or Bootloader ECU version readout (Classic and Classic Plus).
     *
     * @param serviceName diag service name
     * @param parameterName version parameter name
     * @return SW Version String for application or version for bootloader
     */
    protected ComplexResponse readVersionClassic(String serviceName, String parameterName) {

        ComplexResponse response = readSingleParameter(serviceName, parameterName);
        if (response.isPositive()) {
            // The hex version from the ECU is converted to a version string; a failed read is
            // passed through.
            return new ComplexResponse(ConverterUtil.versionHexToVersionString(response.toString()));
        } else {
            return response;
        }
    }

    /**
     * ECU Serialnumber ASCII String (Classic and Classic Plus).
     *
     * @return Serial Number
     */
    protected ComplexResponse readSerialNumberClassic() {

        ComplexResponse response = executeDiagService("SerialNumber_Read");
        if (response.isPositive()) {
            try {
                // The names must match the ODX short names exactly as written. Any missing field
                // fails the whole read with PARAMETER_OUT_OF_RANGE.
                String factoryCode = response.getParameterByName("Factory_code").getValue();
                String testerNumber = response.getParameterByName("Tester_number").getValue();
                String incrementalNumber = response.getParameterByName("Iincremental_number_daily_resetted").getValue();
                String day = response.getParameterByName("Day").getValue();
                String month = response.getParameterByName("Month").getValue();
                String year = response.getParameterByName("Year").getValue();
                String hour = response.getParameterByName("Hour").getValue();
                String minutes = response.getParameterByName("Minutes").getValue();
                String seconds = response.getParameterByName("Seconds").getValue();

                // The nine fields are joined in this fixed order with no separators. trim only
                // removes outer whitespace.
                String serialNumber = String.format("%s%s%s%s%s%s%s%s%s", factoryCode, testerNumber, incrementalNumber, day, month, year, hour, minutes, seconds).trim();

                return new ComplexResponse(serialNumber);
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        } else {
            return response;
        }
    }

    /**
     * Read current ECU state (Application or Bootloader) (Classic and Classic
     * Plus) from the software version.
     *
     * @return EcuMode.NONE = unknown state, EcuMode.APP = Application running,
     * EcuMode.FBL = Bootloader Running
     */
    protected Constants.EcuMode readEcuStateClassic() {

        Constants.EcuMode mode = Constants.EcuMode.NONE;

        ComplexResponse swVersionEcuResponse = readSoftwareVersion();

        if (swVersionEcuResponse.isPositive()) {
            // A software version starting with "1" is taken as bootloader and any other positive
            // version as application. A failed read yields NONE.
            if (StringUtils.startsWith(swVersionEcuResponse.toString(), "1")) {
                mode = Constants.EcuMode.FBL;
            } else {
                mode = Constants.EcuMode.APP;
            }
        }

        return mode;
    }

    /**
     * Application or Bootloader ECU version readout.
     * 
     *
     * @return SW Version String for application or version for bootloader
     */
    public abstract ComplexResponse readSoftwareVersion();

    /**
     * Control DTC Setting.
     *
     * @param on true=ON / false=OFF
     * @return response of the service
     */
    public ComplexResponse configureDtcSetting(boolean on) {
        return executeDiagService(on ? "ControlDTCSetting_On" : "ControlDTCSetting_Off");
    }

    /**
     * Routine Control Start. Prepare Programming procedure.
     *
     * @return response of the service
     */
    public ComplexResponse prepareProgramming() {
        return executeDiagService("PrepareProgramming_Start");
    }

    /**
     * Routine Control Start. Check Programming Preconditions.
     *
     * @return response of the service
     */
    public ComplexResponse checkProgrammingPreconditions() {
        return executeDiagService("CheckProgrammingPreconditions_Start");
    }

    /**
     * Converts and PDU into a complex response
     *
     * @param txPdu transmitted Pdu
     * @param rxPdu received pdu
     * @return complex response for the passed pdus
     */
    ComplexResponse complexResponseFromPdu(byte[] txPdu, byte[] rxPdu) {
        if (Helper.isPositiveResponse(txPdu, rxPdu)) {
            // A positive response is returned as the hex string of the whole received PDU,
            // including the response SID.
            return new ComplexResponse(ByteArrayConverterUtil.byteArrayToHexString(rxPdu));
        } else {
            return complexResponseFromNegativeResponsePdu(rxPdu);
        }
    }

    /**
     * Victor FBL start.
     *
     * @return response of the security access
     */
    public ComplexResponse startVictorFblIdentificationSession(int slot) {
        // The results of the first four steps are ignored; only the security access result is
        // returned. The order matters: extended session, DTC setting off, precondition check,
        // programming session without waiting for reconnect, then level 0 seed and key.
        startExtendedSession();
        configureDtcSetting(false);
        checkProgrammingPreconditions();
        startProgrammingSession(false);
        return executeSecurityAccessVictor(Constants.AccessLevel.LEVEL_0, slot);
    }

    /**
     * Check if Security Access is already granted.
     *
     * @param rxSeed input seed
     * @return true = seed is zero (security access granted)
     */
    private boolean isSecurityAccessGranted(byte[] rxSeed) {
        // Any non-zero byte means access is still locked. An array with no bytes also returns
        // true.
        for (byte b : rxSeed) {
            if (b != (byte) 0x00) {
                return false;
            }
        }
        return true;
    }

    /**
     * Executes a raw diagnostic frame. This method always returns a response
     * (no timeout), see {@link ComplexResponse#isPositive()} in order to check
     * for success.
     *
     * @param txPdu PDU to be transmitted
     * @return ECU response data
     */
    public ComplexResponse executeRawRequest(byte[] txPdu) {
        byte[] rxPdu = comCtrl.transmitPdu(txPdu);
        return complexResponseFromPdu(txPdu, rxPdu);
    }

    /**
     * Checks if part number is valid based on certain criteria. For example,
     * all zero or null values are singled out as invalid.
     *
     * @param partNumber the part number to check
     * @return A value specifying whether the part number is deemed to be valid
     * or not
     */
    protected boolean check12DigitPartNumberValid(String partNumber) {
        // Only part numbers longer than 10 characters are considered
        if (partNumber != null && partNumber.length() > 10) {
            // Strip null characters and zeros; nothing left means invalid
            partNumber = StringUtils.replaceEach(partNumber,
                    new String[]{"\0", "0"},
                    new String[]{"", ""});
            // Only values longer than 10 characters are checked. Removing every NUL and '0' must
            // leave something: "000000000000" is invalid, "000000000012" is valid.
            return !StringUtils.isEmpty(partNumber);
        }

        return false;
    }
}
