package com.valsato.diagserver.bosch.impl;

import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.framework.odxparser.OdxDatabase;
import com.valsato.dart2.framework.odxparser.OdxEcu;
import com.valsato.dart2.framework.odxparser.OdxParam;
import com.valsato.dart2.framework.odxparser.OdxService;
import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;
import com.valsato.diagserver.bosch.FlashDataSet;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in (stubs/) for the diagnostic server: connections and ODX database of every ECU name, over the
 * simulated bike ({@link SimulatedBike}, data from the bike file of {@link OdxDatabase}). Service results
 * come as lists: "POSITIVE"/"NEGATIVE", ECU, service, request hex, response hex, then name and value of
 * each response parameter (a negative one: "NEGATIVE" and the response code).
 */
public final class BoschServer implements BoschServerAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger(BoschServer.class);
    private static final BoschServer INSTANCE = new BoschServer();

    private final OdxDatabase database = OdxDatabase.load();
    private final SimulatedBike bike = new SimulatedBike(database);
    private final Map<String, ComCtrl> comCtrls = new ConcurrentHashMap<>();
    private final Map<String, OdxEcu> ecus = new ConcurrentHashMap<>();
    private final Map<String, Integer> flashProgress = new ConcurrentHashMap<>();

    /** The connection to the gateway of the bike. */
    public final class ComLayer {
        /** Connects to the USB device of the bike; NONE if none is plugged. */
        public Constants.HidDevice initDevice() {
            return getDevice();
        }
    }

    private BoschServer() {
    }

    public static BoschServer getInstance() {
        return INSTANCE;
    }

    @Override
    public ComCtrl getComCtrlByName(String name) {
        return comCtrls.computeIfAbsent(name, n -> new ComCtrl(n, bike));
    }

    @Override
    public OdxEcu getEcuByShortName(String name) {
        return ecus.computeIfAbsent(name, database::getEcu);
    }

    /** Plugs a bike profile of the bike file ("default", "bct"); returns its USB device (HidDevice name) or null. */
    public String plugBike(String profile) {
        return bike.plug(profile);
    }

    public void unplugBike() {
        bike.unplug();
    }

    /** Sends a PDU to the gateway ECU of the plugged bike (what its USB device receives). */
    public byte[] transmitToGateway(byte[] pdu) {
        String gateway = bike.getGateway();
        return gateway == null ? null : transmitPdu(gateway, pdu);
    }

    public ComLayer getComLayer() {
        return new ComLayer();
    }

    /** USB device of the plugged bike's gateway. */
    public Constants.HidDevice getDevice() {
        String device = bike.getDevice();
        return Arrays.stream(Constants.HidDevice.values()).filter(d -> d.name().equals(device)).findFirst().orElse(Constants.HidDevice.NONE);
    }

    public byte[] transmitPdu(String ecu, byte[] pdu) {
        return getComCtrlByName(ecu).transmitPdu(pdu);
    }

    public void setRequestParameterValue(String ecu, String service, String parameter, String value) throws DatabaseException {
        OdxService odxService = getEcuByShortName(ecu).getServiceByShortname(service);
        OdxParam param = odxService == null ? null : odxService.getOdxRequest().getParameterByShortnameFromStructure(parameter);
        if (param == null) {
            throw new DatabaseException("No request parameter " + parameter + " in " + ecu + "." + service);
        }
        param.setValue(value);
    }

    public List<String> transmitService(String ecu, String service, boolean unit) {
        OdxService odxService = getEcuByShortName(ecu).getServiceByShortname(service);
        if (odxService == null) {
            return List.of("NEGATIVE", "NEGATIVE");
        }
        byte[] tx = odxService.getRequestPdu();
        byte[] rx = transmitPdu(ecu, tx);
        List<String> result = result(ecu, tx, rx);
        if (Helper.isPositiveResponse(tx, rx)) {
            result.set(2, service);
            try {
                odxService.setResponsePDU(rx);
                for (OdxParam param : odxService.getPositiveResponse().getParameter()) {
                    if (!param.isConstant()) {
                        result.add(param.getShortName());
                        result.add(unit && !param.getPrintableUnit().isEmpty()
                                ? param.getPrintableValue() + " " + param.getPrintableUnit() : param.getPrintableValue());
                    }
                }
            } catch (DatabaseException ex) {
                LOGGER.error("Response of {}.{} does not fit", ecu, service, ex);
                return List.of("NEGATIVE", "NEGATIVE");
            }
        }
        return result;
    }

    public List<String> startDefaultSession(String ecu) {
        return raw(ecu, 0x10, 0x01);
    }

    public List<String> startExtendedSession(String ecu) {
        return raw(ecu, 0x10, 0x03);
    }

    public List<String> startProgrammingSession(String ecu) {
        return raw(ecu, 0x10, 0x02);
    }

    public void hardReset(String ecu) {
        raw(ecu, 0x11, 0x01);
    }

    /** Silent mode on: the ECU stops communicating (communication control). */
    public List<String> silentMode(String ecu, boolean silent) {
        List<String> result = raw(ecu, 0x28, silent ? 0x03 : 0x00);
        bike.setSilent(ecu, silent);
        return result;
    }

    /** Security access of the access level (seed sub-function 2 * level + 1), the key as the ECU's keys give it. */
    public List<String> securityAccess(String ecu, int level) {
        int seedSub = 2 * level + 1;
        byte[] seedRequest = {0x27, (byte) seedSub};
        byte[] seed = transmitPdu(ecu, seedRequest);
        String security = bike.securityOf(ecu, seedSub);
        if (!Helper.isPositiveResponse(seedRequest, seed) || security == null) {
            return result(ecu, seedRequest, seed);
        }
        byte[] seedBytes = Arrays.copyOfRange(seed, 2, seed.length);
        byte[] key = security.startsWith("aes")
                ? (byte[]) TokenPluginProxy.getInstance().decrypt("aes", seedBytes, Map.of("key slot", Integer.decode(security.substring(4))))
                : SimulatedBike.key(security, seedBytes);
        byte[] keyRequest = ArrayUtils.addAll(new byte[]{0x27, (byte) (seedSub + 1)}, key);
        return result(ecu, keyRequest, transmitPdu(ecu, keyRequest));
    }

    /** Downloads boot and application data to the ECU (the simulated ECU applies its flash rule). */
    public List<String> flashStartDownload(String ecu, FlashDataSet boot, FlashDataSet app) {
        flashProgress.put(ecu, 0);
        boolean flashed = bike.flash(ecu);
        flashProgress.put(ecu, 100);
        return new ArrayList<>(List.of(flashed ? "POSITIVE" : "NEGATIVE", flashed ? ecu : "TIMEOUT"));
    }

    public List<String> flashWriteData(String ecu, byte[] data, byte[] checksum) {
        return flashStartDownload(ecu, null, null);
    }

    public int getFlashProgress(String ecu) {
        return flashProgress.getOrDefault(ecu, 0);
    }

    public void resetGeneralFlashProgress() {
        flashProgress.clear();
    }

    /** HID message pacing: each exchange with the simulated bike takes a fixed time, so pacing has no effect. */
    public void setHidMessageInterval(long interval) {
        LOGGER.debug("HID message interval {} (no effect on the simulated bike)", interval);
    }

    public void setHidMessageIntervalDefault() {
        setHidMessageInterval(0);
    }

    /** CAN read timeout: the simulated bike always answers within it, so the timeout has no effect. */
    public void setUserdefinedCanReadTimeout(int timeout) {
        LOGGER.debug("CAN read timeout {} (no effect on the simulated bike)", timeout);
    }

    private List<String> raw(String ecu, int sid, int sub) {
        byte[] tx = {(byte) sid, (byte) sub};
        return result(ecu, tx, transmitPdu(ecu, tx));
    }

    private static List<String> result(String ecu, byte[] tx, byte[] rx) {
        List<String> result = new ArrayList<>();
        if (Helper.isPositiveResponse(tx, rx)) {
            result.addAll(List.of("POSITIVE", ecu, "", Hex.encodeHexString(tx, false), Hex.encodeHexString(rx, false)));
        } else {
            result.add("NEGATIVE");
            result.add(Helper.isTimeoutResponse(rx) ? "TIMEOUT" : String.format("%02X", rx[rx.length - 1]));
        }
        return result;
    }
}
