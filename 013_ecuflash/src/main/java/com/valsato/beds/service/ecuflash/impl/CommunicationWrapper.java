/*
 * Wraps the BoschServer singleton to run diagnostic sessions, security access, hard resets, DTC
 * control and communication control against the ECUs listed in a BikeIdentification. The
 * constructor resolves one name for each connected component. The functional... methods then act
 * on every non-empty name in a fixed order, and individual results only steer retries. Single-ECU
 * methods reduce the server's string lists to a boolean by testing for "NEGATIVE" or "POSITIVE",
 * and they retry with a fixed 500 ms pause. The most recently built wrapper is kept in a static
 * field for getInstance.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.configuration.Constants.SystemType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunicationWrapper {
	private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationWrapper.class);

    /**
     * Default for deviceReconnectionTimeout: divided by the 500 ms handshake interval, it gives 10
     * reconnection polls in executeHardReset.
     */
    private static final int DEVICE_RECONNECTION_TIMEOUT = 5000;

    private static final int WAITING_TIME_BETWEEN_HANDSHAKE_TRIES = 500;
    
    /**
     * Also the divisor that turns a duration into a try count in checkProgrammingPreConditions.
     */
    final static int WAITING_TIME_BETWEEN_SERVICE_REEXECUTION_UPON_FAILURE_MS = 500;
    
    private static final int RETRY_SLEEPING_TIME = 500;
    
    /**
     * Outcome of a hard reset as classified by handleResponse, which tests for a timeout before it
     * tests for a negative reply.
     */
    enum Response {
        POSITIVE,
        NEGATIVE,
        TIMEOUT
    }

    /**
     * Static and non-final, so one value is shared by all instances; executeHardReset divides it
     * by the handshake interval to get its poll count.
     */
    private static int deviceReconnectionTimeout = DEVICE_RECONNECTION_TIMEOUT;
    
    /**
     * Names passed to the server as ECU identifiers; getContext switches on them and
     * controlDtcSettings tests the DU and BMS prefixes.
     */
    public static final String DU = "DU";
    public static final String BMS = "BMS";
    public static final String BDU = "BDU";
    public static final String BBP1 = "BBP1";
    public static final String BBP2 = "BBP2";
    public static final String ABS = "ABS";
    public static final String BCS = "BCS";
    public static final String BCT = "BCT";
    
    private final BoschServer boschServer;
    private final BikeIdentification bikeIdentification;
    
    /**
     * Overwritten by every constructor, so getInstance returns the last wrapper built, or null
     * before any is built.
     */
    private static CommunicationWrapper instance;
    
    /**
     * Each name stays null when its component is not connected; every functional method skips a
     * name that fails StringUtils.isNotEmpty.
     */
    private String buiFunctionalName = null;
    private String duFunctionalName = null;
    private String pp1FunctionalName = null;
    private String pp2FunctionalName = null;
    private String absFunctionalName = null;
    private String bcsFunctionalName = null;
    
    /**
     * Registers this object as the static instance, then resolves the names once; they do not
     * follow later changes to the bike identification.
     */
    public CommunicationWrapper(BikeIdentification bikeIdentification) {
        boschServer = BoschServer.getInstance();
        this.bikeIdentification = bikeIdentification;
        instance = this;
        initializeFunctionalEcuName();
    }
    
    public static CommunicationWrapper getInstance() {
        return instance;
    }
    
    /**
     * The UI name comes from the HMI's ODX name, or is BCT when only a BCT is connected. A BBP1xx
     * first battery is named BMS and a BBP2xx one BBP1. A BDU1xx drive unit is named DU and a
     * Victor one BDU. Component types outside these cases leave the name null, so that ECU is left
     * out of all functional calls.
     */
    private void initializeFunctionalEcuName() {
        if (bikeIdentification.isHmiConnected()) {
            buiFunctionalName = bikeIdentification.getHmiIdentification().getComponentType().getOdxEcuName();
        } else if (bikeIdentification.isBctConnected()) {
            buiFunctionalName = BCT;
        }
        if (bikeIdentification.isBms1Connected()) {
            if (bikeIdentification.getBms1Identification().getComponentType().isBBP1xx()) {
                pp1FunctionalName = BMS;
            } else if (bikeIdentification.getBms1Identification().getComponentType().isBBP2xx()) {
                pp1FunctionalName = BBP1;
            }
        }
        if (bikeIdentification.isBms2Connected()) {
            // A second battery is always named BBP2, whatever its component type.
            pp2FunctionalName = BBP2;
        }
        if (bikeIdentification.isDuConnected()) {
            if (bikeIdentification.getDuIdentification().getComponentType().isBDU1xx()) {
                duFunctionalName = DU;
            } else if (bikeIdentification.getDuIdentification().getComponentType().isBDUVictor()) {
                duFunctionalName = BDU;
            }
        }
        if (bikeIdentification.isAbsConnected()) {
            absFunctionalName = ABS;
        }
        if (bikeIdentification.isBcsConnected()) {
            bcsFunctionalName = BCS;
        }
    }

    public void resetFlashProgress() {
        boschServer.resetGeneralFlashProgress();
    }
    
    public byte[] transmitPdu(String ecu, byte[] pdu) {
        return boschServer.transmitPdu(ecu, pdu);
    }
    
    /**
     * Returns true at the first reply without "NEGATIVE". Before each retry it drops the ECU to
     * the default session and waits 500 ms. Example: with maxTry 3 and every attempt failing,
     * there are 3 extended-session requests and 2 default-session requests, and the log shows 3
     * attempts. A maxTry of 1 or less makes exactly one attempt.
     */
    protected boolean startExtendedSession(String ecu, int maxTry) {
        boolean response = !boschServer.startExtendedSession(ecu).contains("NEGATIVE");
        int tries = (maxTry - 1);
        while (tries > 0 && !response) {
            boschServer.startDefaultSession(ecu);
            sleep(RETRY_SLEEPING_TIME);
            response = !boschServer.startExtendedSession(ecu).contains("NEGATIVE");
            tries--;
        }
        LOGGER.debug("{} status in extended session: {}, number of attempts: {}", ecu, response, maxTry-tries);
        return response;
    }
    
    protected boolean startExtendedSession(String ecu) {
        return startExtendedSession(ecu, 1);
    }
   
    /**
     * Returns the list from the last attempt. A maxTry of 0 or less returns an empty list without
     * sending anything. When maxTry is above 1, a 500 ms pause follows every failure, including
     * the last one.
     */
    protected List<String> startProgrammingSession(String ecu, int maxTry) {
        boolean success = false;
        int numTry;
        List<String> result = new ArrayList<>();
        for (numTry = 0; !success && numTry < maxTry; numTry++) {
            result = boschServer.startProgrammingSession(ecu);
            success = !result.contains("NEGATIVE");
            if (success) {
            	LOGGER.debug("{} in programming session", ecu);
            } else {  
            	LOGGER.error("Failed to set {} in programming session.", ecu);
            	if (maxTry > 1) {
            		sleep(RETRY_SLEEPING_TIME);
            	}
            }
        }
        return result;
    }

    /**
     * Executing security access, retry up to maxTry times
     *
     * @param ecu name of the component
     * @param accessLevel Security level
     * @param maxTry number of retries to perform the security access
     * @return true if the security access was successful
     */
    protected boolean securityAccess(String ecu, int accessLevel, int maxTry) {
        // numTry counts failures only. A 500 ms pause follows each failure, including the final
        // one. A maxTry of 0 returns false without sending a request.
        int numTry = 0;
        boolean success = false;
        while (!success && numTry < maxTry) {
            List<String> result = boschServer.securityAccess(ecu, accessLevel);
            success = !result.contains("NEGATIVE");
            if (!success) {
                sleep(RETRY_SLEEPING_TIME);
                numTry++;
            }
        }
        return success;
    }
    
    protected List<String> startProgrammingSession(String ecu) {
        return startProgrammingSession(ecu, 1);
    }
    
    /**
     * Makes a single attempt.
     */
    protected boolean startProgrammingSessionBoolean(String ecu) {
        return !startProgrammingSession(ecu, 1).contains("NEGATIVE");
    }
    
    /**
     * Uses access level 0 with up to three tries. The list is either ["POSITIVE"] or ["NEGATIVE",
     * "Security access failed."].
     */
    protected List<String> securityAccessFlash(String ecu) {
    	List<String> rslt = new ArrayList<>();
    	if (securityAccess(ecu, 0, 3)) {
    		rslt.add("POSITIVE");    		
    	} else {
    		rslt.add("NEGATIVE");
    		rslt.add("Security access failed.");
    	}
    	return rslt;
    }
    
    protected boolean securityAccessFlashBoolean(String ecu) {
        return !securityAccessFlash(ecu).contains("NEGATIVE");
    }
    
    /**
     * Gives the same answer as securityAccessFlashBoolean, because the list always holds exactly
     * one of the two markers.
     */
    protected boolean securityAccessFlashing(String ecu) {
    	List<String> result = securityAccessFlash(ecu);
    	return result.contains("POSITIVE");
    }
    
    protected boolean checkProgrammingPreConditions(String ecu, int maxDurationTime) {
        // Integer division sets the try count: 3000 ms gives 6 tries, each followed by a 500 ms
        // pause on failure. Anything under 500 gives 0 tries and returns false without
        // transmitting.
        int maxTry = maxDurationTime / WAITING_TIME_BETWEEN_SERVICE_REEXECUTION_UPON_FAILURE_MS;
        boolean success = false;
        for (int numTry = 0; !success && numTry < maxTry; numTry++) {
            // No request parameter is set, because the parameter name is null.
            List<String> arrayresult = transmitService(ecu, "CheckProgrammingPreconditions_Start", null, null, false);
            success = !arrayresult.contains("NEGATIVE");
            if (success) {
                return true;
            }
            sleep(WAITING_TIME_BETWEEN_SERVICE_REEXECUTION_UPON_FAILURE_MS);
        }
        return false;
    }
    
    /**
     * Sends the reset frame. Without waiting, the method classifies the reset reply itself. With
     * waiting, that reply is discarded, and the result comes from a tester-present request sent
     * once the device handshake succeeds.
     */
    protected Response executeHardReset(String ecu, boolean waitForReconnectionAndDoHandshake) {
        byte[] hardResetPdu = { 0x11, 0x01};
        byte[] response = transmitPdu(ecu, hardResetPdu);
        if (waitForReconnectionAndDoHandshake) {
            byte[] testerPresentPdu = { 0x3E, 0x00 };
            Constants.HidDevice handshakeResponse;
            // Example: 5000 / 500 gives 10 polls, each after a 500 ms sleep, so about 5 s in
            // total. The first handshake other than NONE ends the loop. If no handshake succeeds,
            // the method returns NEGATIVE without sending the tester-present frame.
            for (int i = 0; i < deviceReconnectionTimeout / WAITING_TIME_BETWEEN_HANDSHAKE_TRIES; i++) {
                sleep(WAITING_TIME_BETWEEN_HANDSHAKE_TRIES);
                handshakeResponse = boschServer.getComLayer().initDevice();
                if (handshakeResponse != Constants.HidDevice.NONE) {
                    response = transmitPdu(ecu, testerPresentPdu);
                    return handleResponse(response);
                }
            }
            return Response.NEGATIVE;
        } else {
            return handleResponse(response);
        }
    }
    
    private Response handleResponse(byte[] response) {
        if (Helper.isTimeoutResponse(response)) {
            return Response.TIMEOUT;
        } else if (Helper.isNegativeResponse(response)) {
            return Response.NEGATIVE;
        }
        return Response.POSITIVE;
    }
    
    /**
     * The request parameter is set only when both its name and its value are non-empty.
     */
    protected List<String> transmitService(String ecu, String service, String parameterName, String parameterValue, boolean unit) {
        List<String> parameterList = new ArrayList<>();
        try {
            if ((parameterName != null && !parameterName.isEmpty()) && (parameterValue != null && !parameterValue.isEmpty())) {
                boschServer.setRequestParameterValue(ecu, service, parameterName , parameterValue);
            }
            List<String> result = boschServer.transmitService(ecu, service, unit);
            
            if (!result.isEmpty()) {
                // Server-side negatives and DatabaseException both produce the same two-entry
                // ["NEGATIVE", "NEGATIVE"] list.
                if (StringUtils.equals(result.get(0), "NEGATIVE")) {
                    parameterList.add("NEGATIVE");
                    parameterList.add("NEGATIVE");
                } else if (result.size() > 5) {
                    // Drops the first five elements of the result. Example: a 7-element result
                    // yields elements 5 and 6. A result of 5 or fewer elements yields an empty
                    // list, the same as an empty result.
                    parameterList.addAll(result.subList(5, result.size()));
                }
            } else {
                LOGGER.warn("transmitService {}.{} - ResultSet is empty!", ecu, service);
            }
        } catch (DatabaseException e) {
            LOGGER.error("transmitService {}.{} - Error transmitting service", ecu, service, e);
            parameterList.add("NEGATIVE");
            parameterList.add("NEGATIVE");
        }
        return parameterList;
    }
   
    /**
     * DU and BDU share one read service, and the three battery names share another. An unknown
     * name sends nothing, and its empty list maps to NONE.
     */
    public EcuMode getContext(String ecu) {
        List<String> result = new ArrayList<>();
        switch (ecu) {
            case DU: case BDU:
                result = boschServer.transmitService(ecu, "DU_getContext_Read", false);
                break;
            case ABS:
                result = boschServer.transmitService(ecu, "ABS_getContext_Read", false);
                break;
            case BCS:
                result = boschServer.transmitService(ecu, "BCS_getContext_Read", false);
                break;
            case BMS: case BBP1: case BBP2:
                result = boschServer.transmitService(ecu, "BMS_getContext_Read", false);
                break;
            default:
                LOGGER.warn("The ecuName doesn't correspond to any Ecu: {}", ecu);
                break;
        }
        return parseResponseToEcuMode(result);
    }
    
    /**
     * Scans for the "active_context" marker and maps the element after it. Any other text after
     * the marker, or no marker at all, gives NONE.
     */
    private EcuMode parseResponseToEcuMode(List<String> response) {
        if (response.isEmpty()) {
            return EcuMode.NONE;
        }
        for (int i = 0; i < response.size(); i++) {
            if (response.get(i).equals("active_context") && response.get(i + 1) != null) {
                switch (response.get(i + 1)) {
                    case "Application running":
                        return EcuMode.APP;
                    case "Bootloader running":
                        return EcuMode.FBL;
                    default:
                        return EcuMode.NONE;
                }
            }
        }
        return EcuMode.NONE;
    }
    
    public void functionalExtendedSession() {
        functionalExtendedSession(1);
    }
    
    /**
     * In each round the UI ECU and the batteries are tried first. If they fail, DU, ABS and BCS
     * are not tried that round. Once they pass, the flag is true, so the DU result simply replaces
     * it, and the ABS and BCS results are ANDed in. A pause happens only when another round
     * remains. A retry of 0 or less sends nothing, and no result is returned.
     */
    public void functionalExtendedSession(int retry) {
        boolean expectedResponse = false;
        int attemptsCount = retry;
        while (attemptsCount > 0 && !expectedResponse) {
            expectedResponse = true;
            if (StringUtils.isNotEmpty(buiFunctionalName)) {
                expectedResponse = startExtendedSession(buiFunctionalName);
            }
            expectedResponse = startBatteriesExtendedSession(expectedResponse);
            if (!expectedResponse) {
                if (attemptsCount > 1) {
                    sleep(RETRY_SLEEPING_TIME);
                }
            } else {
                if (StringUtils.isNotEmpty(duFunctionalName)) {
                    expectedResponse = startExtendedSession(duFunctionalName);
                }
                if (StringUtils.isNotEmpty(absFunctionalName)) {
                    expectedResponse &= startExtendedSession(absFunctionalName);
                }
                if (StringUtils.isNotEmpty(bcsFunctionalName)) {
                    expectedResponse &= startExtendedSession(bcsFunctionalName);
                }
                if (!expectedResponse && attemptsCount > 1) {
                    sleep(RETRY_SLEEPING_TIME);
                }
            }
            attemptsCount--;
        }
    }
    
    /**
     * Compound &= still evaluates its right side when the flag is already false, so the second
     * battery is always tried.
     */
    private boolean startBatteriesExtendedSession(boolean expectedResponse) {
        if (StringUtils.isNotEmpty(pp1FunctionalName)) {
            expectedResponse &= startExtendedSession(pp1FunctionalName);
        }
        if (StringUtils.isNotEmpty(pp2FunctionalName)) {
            expectedResponse &= startExtendedSession(pp2FunctionalName);
        }
        return expectedResponse;
    }
    
    /**
     * The level comes from the token proxy. The UI ECU is included only when its name equals the
     * BUI330 ODX name. The batteries and DU get three tries and ABS gets one. BCS is not included,
     * and all results are discarded.
     */
    public void functionalSecurityAccess() {
        int level = TokenPluginProxy.getInstance().getAccessLevel();
        if (StringUtils.equals(buiFunctionalName, ComponentType.COMP_BUI330.getOdxEcuName())) {
            securityAccess(buiFunctionalName, level, 1);
        }
        if (StringUtils.isNotEmpty(pp1FunctionalName)) {
            securityAccess(pp1FunctionalName, level, 3);
        }
        if (StringUtils.isNotEmpty(pp2FunctionalName)) {
            securityAccess(pp2FunctionalName, level, 3);
        }
        if (StringUtils.isNotEmpty(duFunctionalName)) {
            securityAccess(duFunctionalName, level, 3);
        }
        if (StringUtils.isNotEmpty(absFunctionalName)) {
            securityAccess(absFunctionalName, level, 1);
        }
    }
    
    void functionalConfigureDtcSetting(boolean setting) {
        // true maps to 0x01 and false to 0x02. CLASSIC_PLUS systems get the two-byte frame and all
        // others the five-byte frame. The frame is sent to each named ECU separately, and the
        // replies are ignored.
        byte dtcSetting = setting ? (byte) 0x01 : (byte) 0x02;
        final byte[] pduTx;
        if (bikeIdentification.getSystemType() == SystemType.CLASSIC_PLUS) {
            pduTx = new byte[] {(byte) 0x85, dtcSetting};
        } else {
            pduTx = new byte[] {(byte) 0x85, dtcSetting, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
        }
        transmitFunctionalPdu(pduTx);
    }

    /**
     * Returns true at the first success and pauses only between tries. A maxTries of 0 or less
     * returns false without sending anything.
     */
    boolean controlDtcSettings(String ecu, boolean on, int maxTries) {
        for (int currentTry = 1; currentTry <= maxTries; currentTry++) {
            if (controlDtcSettings(ecu, on)) {
                return true;
            }
            if (currentTry < maxTries) {
                // no need to wait if no retry will be performed
                sleep(RETRY_SLEEPING_TIME);
            }
        }
        return false;
    }

    boolean controlDtcSettings(String ecu, boolean on) {
        byte[] rxPdu;
        byte[] txPdu;
        byte dtcSetting = on ? (byte) 0x01 : (byte) 0x02;
        // Frame length follows the name prefix: DU and BMS get two bytes, while BDU, BBP1, BBP2,
        // ABS and others get five, since they do not start with either prefix.
        if (StringUtils.startsWith(ecu, DU) || StringUtils.startsWith(ecu, BMS)) {
            txPdu = new byte[] {(byte) 0x85, dtcSetting};
        } else {
            txPdu = new byte[] {(byte) 0x85, dtcSetting, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
        }
        rxPdu = boschServer.transmitPdu(ecu, txPdu);
        // The outcome is decided by Helper.isPositiveResponse from both the request and the reply.
        return Helper.isPositiveResponse(txPdu, rxPdu);
    }

    boolean enableRxTx(String ecu, boolean on, int maxTries) {
        for (int currentTry = 1; currentTry <= maxTries; currentTry++) {
            // on is inverted into the silent-mode flag, so enabling Rx/Tx asks for silentMode
            // false. Only a list containing "POSITIVE" counts as success.
            List<String> response = boschServer.silentMode(ecu, !on);
            if (response.contains("POSITIVE")) {
                return true;
            }
            if (currentTry < maxTries) {
                // no need to wait if no retry will be performed
                sleep(RETRY_SLEEPING_TIME);
            }
        }
        return false;
    }

    /**
     * Applies the same inversion to every named ECU in the order UI, batteries, DU, ABS, BCS, and
     * discards every reply.
     */
    void functionalConfigureEcuInternalCommunicationSetting(boolean setting) {
        if (StringUtils.isNotEmpty(buiFunctionalName)) {
            boschServer.silentMode(buiFunctionalName, !setting);
        }
        if (StringUtils.isNotEmpty(pp1FunctionalName)) {
            boschServer.silentMode(pp1FunctionalName, !setting);
        }
        if (StringUtils.isNotEmpty(pp2FunctionalName)) {
            boschServer.silentMode(pp2FunctionalName, !setting);
        }
        if (StringUtils.isNotEmpty(duFunctionalName)) {
            boschServer.silentMode(duFunctionalName, !setting);
        }
        if (StringUtils.isNotEmpty(absFunctionalName)) {
            boschServer.silentMode(absFunctionalName, !setting);
        }
        if (StringUtils.isNotEmpty(bcsFunctionalName)) {
            boschServer.silentMode(bcsFunctionalName, !setting);
        }
    }
    
    /**
     * Sends a separate transmission to each named ECU in the order UI, batteries, DU, ABS, BCS,
     * and discards the replies.
     */
    private void transmitFunctionalPdu(byte[] pduTx) {
        if (StringUtils.isNotEmpty(buiFunctionalName)) {
            boschServer.transmitPdu(buiFunctionalName, pduTx);
        }
        if (StringUtils.isNotEmpty(pp1FunctionalName)) {
            boschServer.transmitPdu(pp1FunctionalName, pduTx);
        }
        if (StringUtils.isNotEmpty(pp2FunctionalName)) {
            boschServer.transmitPdu(pp2FunctionalName, pduTx);
        }
        if (StringUtils.isNotEmpty(duFunctionalName)) {
            boschServer.transmitPdu(duFunctionalName, pduTx);
        }
        if (StringUtils.isNotEmpty(absFunctionalName)) {
            boschServer.transmitPdu(absFunctionalName, pduTx);
        }
        if (StringUtils.isNotEmpty(bcsFunctionalName)) {
            boschServer.transmitPdu(bcsFunctionalName, pduTx);
        }
    }
    
    /**
     * Put a thread to sleep for a number of milliseconds.
     * 
     * @param ms The number of milliseconds the thread won't execute code.
     */
    protected void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            LOGGER.error("Sleep interrupted", e);
            // Restore the interrupted status of current thread.
            Thread.currentThread().interrupt();
        }
    }
    
}
