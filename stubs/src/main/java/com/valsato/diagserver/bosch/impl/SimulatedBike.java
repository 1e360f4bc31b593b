package com.valsato.diagserver.bosch.impl;

import com.valsato.bosch.plugin.unitoken.StandInKeys;
import com.valsato.dart2.framework.odxparser.OdxDatabase;
import com.valsato.dart2.framework.odxparser.OdxParam;
import com.valsato.dart2.framework.odxparser.OdxService;
import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;
import com.valsato.diagserver.utils.Helper;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in (stubs/): the simulated e-bike behind the diagnostic server. Its ECUs are the ones of the plugged
 * profile of the bike file ({@link OdxDatabase}); each answers raw UDS from its data: tester present,
 * sessions, reset, DTCs (read 19 02, clear 14), security access (seed and key with the token's slot keys or
 * TEA), EEPROM records (2E 01 87 / 22 01 88), reads and writes by identifier, routines and every other
 * request whose id the file holds. The file's rules change values when a request arrives, its countdowns
 * run values down once a second, a flash applies the ECU's flash rule, and a profile can set its own values
 * when plugged. An ECU with an alias also answers under the aliased names (one drive unit that the program
 * reaches through two ODX names), and its "require" lines refuse requests with other parameter values.
 */
class SimulatedBike {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimulatedBike.class);
    private static final byte NRC_SERVICE_NOT_SUPPORTED = 0x11;
    private static final byte NRC_SUBFUNCTION_NOT_SUPPORTED = 0x12;
    private static final byte NRC_REQUEST_OUT_OF_RANGE = 0x31;
    private static final byte NRC_INVALID_KEY = 0x35;

    private final OdxDatabase database;
    private final Map<String, Ecu> ecus = new ConcurrentHashMap<>();
    /** Aliased ECU name -> name of the plugged ECU that answers for it. */
    private final Map<String, String> aliases = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    SimulatedBike(OdxDatabase database) {
        this.database = database;
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "SimulatedBike-countdown");
            thread.setDaemon(true);
            return thread;
        });
        ticker.scheduleAtFixedRate(this::countDown, 1, 1, TimeUnit.SECONDS);
    }

    /** Connects the ECUs of a profile; returns the USB device (HidDevice name) of its gateway, or null. */
    synchronized String plug(String profile) {
        unplug();
        for (String name : database.getProfile(profile)) {
            ecus.put(name, new Ecu(name));
            ecus.get(name).aliases.forEach(alias -> aliases.put(alias, name));
        }
        // "plug.PROFILE = Service:Param=Value, ..." sets the values an ECU has in that profile
        for (Ecu ecu : ecus.values()) {
            for (String actions : ecu.settings.getOrDefault("plug." + profile, List.of())) {
                Arrays.stream(actions.split(",")).forEach(action -> apply(ecu, action.trim()));
            }
        }
        LOGGER.info("Simulated bike '{}' plugged: {}", profile, ecus.keySet());
        return getDevice();
    }

    synchronized void unplug() {
        ecus.clear();
        aliases.clear();
    }

    /** The plugged ECU that answers under the name (directly or as an alias), or null. */
    private Ecu ecu(String name) {
        return ecus.get(aliases.getOrDefault(name, name));
    }

    /** USB device of the plugged gateway ECU, or null. */
    synchronized String getDevice() {
        String gateway = getGateway();
        return gateway == null ? null : first(ecus.get(gateway).settings.get("device"));
    }

    /** The plugged ECU with a USB device (the gateway), or null. */
    synchronized String getGateway() {
        return ecus.values().stream().filter(e -> first(e.settings.get("device")) != null).map(e -> e.name).findFirst().orElse(null);
    }

    /** The answer of an ECU, or null if it does not answer (not on the bike); communication control silences normal messages only, diagnostics still answer. */
    synchronized byte[] answer(String name, byte[] pdu) {
        Ecu ecu = ecu(name);
        if (ecu == null || pdu == null || pdu.length == 0) {
            return null;
        }
        byte sid = pdu[0];
        byte sub = pdu.length > 1 ? pdu[1] : 0;
        switch (sid) {
            case 0x3E:
                return new byte[]{0x7E, 0x00};
            case 0x10:
                ecu.session = sub;
                return new byte[]{0x50, sub, 0x00, 0x32, 0x01, (byte) 0xF4};
            case 0x11:
                ecu.session = 1;
                ecu.expectedKey = null;
                return new byte[]{0x51, sub};
            case 0x14:
                ecu.dtcs.clear();
                return new byte[]{0x54};
            case 0x19:
                return readDtcs(ecu, pdu);
            case 0x27:
                return securityAccess(ecu, pdu);
            case 0x28:
            case (byte) 0x85:
                return new byte[]{(byte) (sid + 0x40), sub};
            default:
                break;
        }
        if (startsWith(pdu, 0x2E, 0x01, 0x87) && pdu.length >= 5) {
            ecu.eepromRecord = ((pdu[3] & 0xFF) << 8) | (pdu[4] & 0xFF);
            return new byte[]{0x6E, 0x01, (byte) 0x87};
        }
        if (startsWith(pdu, 0x22, 0x01, (byte) 0x88)) {
            byte[] record = ecu.eeprom.get(ecu.eepromRecord);
            return record == null ? negative(sid, NRC_REQUEST_OUT_OF_RANGE)
                    : ArrayUtils.addAll(new byte[]{0x62, 0x01, (byte) 0x88, (byte) record.length}, record);
        }
        OdxService service = database.findService(name, pdu);
        if (service != null && refused(ecu, service)) {
            return negative(sid, NRC_INVALID_KEY);
        }
        if (sid == 0x2E && pdu.length >= 3) {
            String key = OdxDatabase.key(Arrays.copyOf(pdu, 3));
            if (!ecu.data.containsKey(key) && service == null) {
                return negative(sid, NRC_REQUEST_OUT_OF_RANGE);
            }
            ecu.data.put(key, Arrays.copyOfRange(pdu, 3, pdu.length));
            applyRules(ecu, service);
            return new byte[]{0x6E, pdu[1], pdu[2]};
        }
        String key = longestDataKey(ecu, pdu);
        if (key == null && service == null) {
            return negative(sid, sid == 0x22 || sid == 0x31 || sid == 0x2F ? NRC_REQUEST_OUT_OF_RANGE : NRC_SERVICE_NOT_SUPPORTED);
        }
        applyRules(ecu, service);
        byte[] id = key != null ? OdxDatabase.hex(key) : Arrays.copyOf(pdu, requestIdLength(service));
        id[0] = (byte) (sid + 0x40);
        return ArrayUtils.addAll(id, key != null ? ecu.data.get(key) : new byte[0]);
    }

    /** A flash of the ECU: applies its flash rules (for example a new software version). */
    synchronized boolean flash(String name) {
        Ecu ecu = ecu(name);
        if (ecu != null) {
            ecu.settings.getOrDefault("flash", List.of()).forEach(action -> apply(ecu, action));
        }
        return ecu != null;
    }

    synchronized void setSilent(String name, boolean silent) {
        Ecu ecu = ecu(name);
        if (ecu != null) {
            ecu.silent = silent;
        }
    }

    /** Security configuration of a seed sub-function: "aes:SLOT" or "tea:DELTA(hex)", or null. */
    synchronized String securityOf(String name, int seedSubFunction) {
        Ecu ecu = ecu(name);
        return ecu == null ? null : ecu.security.get(seedSubFunction);
    }

    private byte[] readDtcs(Ecu ecu, byte[] pdu) {
        if (pdu.length < 3 || pdu[1] != 0x02) {
            return negative(pdu[0], NRC_SUBFUNCTION_NOT_SUPPORTED);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x59, 0x02, (byte) 0xFF});
        for (int[] dtc : ecu.dtcs) {
            if ((dtc[1] & pdu[2]) != 0) {
                out.writeBytes(new byte[]{(byte) (dtc[0] >> 16), (byte) (dtc[0] >> 8), (byte) dtc[0], (byte) dtc[1]});
            }
        }
        return out.toByteArray();
    }

    private byte[] securityAccess(Ecu ecu, byte[] pdu) {
        int sub = pdu.length > 1 ? pdu[1] & 0xFF : 0;
        if (sub % 2 == 1) {
            String config = ecu.security.get(sub);
            if (config == null) {
                return negative(pdu[0], NRC_SUBFUNCTION_NOT_SUPPORTED);
            }
            byte[] seed = new byte[config.startsWith("aes") ? 16 : 4];
            random.nextBytes(seed);
            ecu.expectedKey = key(config, seed);
            ecu.seedSubFunction = sub;
            return ArrayUtils.addAll(new byte[]{0x67, (byte) sub}, seed);
        }
        byte[] key = Arrays.copyOfRange(pdu, 2, pdu.length);
        boolean granted = ecu.expectedKey != null && ecu.seedSubFunction == sub - 1 && Arrays.equals(ecu.expectedKey, key);
        ecu.expectedKey = null;
        return granted ? new byte[]{0x67, (byte) sub} : negative(pdu[0], NRC_INVALID_KEY);
    }

    /** Key of a seed: the AES decryption with the slot key (what the token computes), or TEA with the delta. */
    static byte[] key(String config, byte[] seed) {
        String[] parts = config.split(":");
        if (parts[0].equals("tea")) {
            return Helper.calculateKeyByTea(seed, (int) Long.parseLong(parts[1], 16));
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StandInKeys.slotKey(Integer.decode(parts[1])), "AES"));
            return cipher.doFinal(seed);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** "rule = Service[:Param=Value|*] -> Service:Param=Value, ..." fire when a request of that service arrives. */
    private void applyRules(Ecu ecu, OdxService service) {
        if (service == null) {
            return;
        }
        for (String rule : ecu.settings.getOrDefault("rule", List.of())) {
            if (matches(StringUtils.substringBefore(rule, "->").trim(), service)) {
                for (String action : StringUtils.substringAfter(rule, "->").split(",")) {
                    apply(ecu, action.trim());
                }
            }
        }
    }

    /** "Service[:Param=Value|*]": the request is one of that service (with that printable parameter value). */
    private static boolean matches(String condition, OdxService service) {
        String param = StringUtils.substringBetween(condition, ":", "=");
        String expected = StringUtils.substringAfter(condition, "=").trim();
        OdxParam requested = param == null ? null : service.getOdxRequest().getParameterByShortnameFromStructure(param.trim());
        return StringUtils.substringBefore(condition, ":").trim().equals(service.getShortName())
                && (param == null || expected.equals("*") || (requested != null && expected.equals(requested.getPrintableValue())));
    }

    /** "require = Service:Param=Value": a request of that service with another value is refused (e.g. a wrong PIN). */
    private static boolean refused(Ecu ecu, OdxService service) {
        return ecu.settings.getOrDefault("require", List.of()).stream()
                .anyMatch(required -> StringUtils.substringBefore(required, ":").trim().equals(service.getShortName()) && !matches(required, service));
    }

    /** "Service:Param=Value" sets a response value ("+N" adds). */
    private void apply(Ecu ecu, String action) {
        String service = StringUtils.substringBefore(action, ":").trim();
        String param = StringUtils.substringBetween(action, ":", "=").trim();
        String key = database.keyOf(ecu.name, service);
        try {
            byte[] updated = key == null ? null : database.update(ecu.name, service, param, StringUtils.substringAfter(action, "=").trim(),
                    ecu.data.getOrDefault(key, new byte[0]));
            if (updated != null) {
                ecu.data.put(key, updated);
            }
        } catch (DatabaseException | NumberFormatException ex) {
            LOGGER.warn("Simulated bike: action '{}' of {} failed", action, ecu.name, ex);
        }
    }

    /** "countdown = Service:Param -> actions": the value goes down by one a second; at 0 the actions apply. */
    private synchronized void countDown() {
        for (Ecu ecu : ecus.values()) {
            for (String countdown : ecu.settings.getOrDefault("countdown", List.of())) {
                String target = StringUtils.substringBefore(countdown, "->").trim();
                String service = StringUtils.substringBefore(target, ":");
                String key = database.keyOf(ecu.name, service);
                String value = key == null ? null : database.read(ecu.name, service, StringUtils.substringAfter(target, ":"), ecu.data.get(key));
                if (StringUtils.isNumeric(value) && Long.parseLong(value) > 0) {
                    apply(ecu, target + "=+-1");
                    if (Long.parseLong(value) == 1) {
                        for (String action : StringUtils.substringAfter(countdown, "->").split(",")) {
                            apply(ecu, action.trim());
                        }
                    }
                }
            }
        }
    }

    private String longestDataKey(Ecu ecu, byte[] pdu) {
        String request = OdxDatabase.key(pdu);
        return ecu.data.keySet().stream().filter(request::startsWith).filter(k -> k.length() % 2 == 0)
                .max((a, b) -> a.length() - b.length()).orElse(null);
    }

    private static int requestIdLength(OdxService service) {
        return service.getPositiveResponse().getParameter()[0].getByteLength();
    }

    private static boolean startsWith(byte[] pdu, int... prefix) {
        if (pdu.length < prefix.length) {
            return false;
        }
        for (int n = 0; n < prefix.length; n++) {
            if (pdu[n] != (byte) prefix[n]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] negative(byte sid, byte nrc) {
        return new byte[]{0x7F, sid, nrc};
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** State of one simulated ECU. */
    private final class Ecu {
        final String name;
        final Map<String, List<String>> settings;
        final Map<String, byte[]> data;
        final Map<Integer, byte[]> eeprom = new HashMap<>();
        final Map<Integer, String> security = new HashMap<>();
        final List<int[]> dtcs = new ArrayList<>();
        final List<String> aliases = new ArrayList<>();
        int session = 1;
        int eepromRecord;
        int seedSubFunction;
        byte[] expectedKey;
        boolean silent;

        Ecu(String name) {
            this.name = name;
            this.settings = database.getSettings(name);
            this.data = new ConcurrentHashMap<>();
            // "alias = NAME, ...": the ECU also answers as NAME and starts with NAME's values beneath its own
            for (String alias : String.join(",", settings.getOrDefault("alias", List.of())).split(",")) {
                if (!alias.isBlank()) {
                    aliases.add(alias.trim());
                    data.putAll(database.getInitialData(alias.trim()));
                }
            }
            data.putAll(database.getInitialData(name));
            settings.forEach((key, values) -> {
                if (key.startsWith("eeprom.")) {
                    eeprom.put(Integer.decode(key.substring(7)), OdxDatabase.hex(values.get(0)));
                }
            });
            for (String entry : String.join(",", settings.getOrDefault("security", List.of())).split(",")) {
                if (entry.contains(":")) {
                    security.put(Integer.parseInt(StringUtils.substringBefore(entry, ":").trim(), 16), StringUtils.substringAfter(entry, ":").trim());
                }
            }
            for (String entry : String.join(",", settings.getOrDefault("dtc", List.of())).split(",")) {
                if (entry.contains(":")) {
                    dtcs.add(new int[]{Integer.decode(StringUtils.substringBefore(entry, ":").trim()),
                            Integer.decode(StringUtils.substringAfter(entry, ":").trim())});
                }
            }
        }
    }
}
