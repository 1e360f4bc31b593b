package com.valsato.dart2.framework.odxparser;

import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in (stubs/) for the ODX diagnostic database: reads the simulated bike file, which holds both the
 * services of each ECU (request bytes, request and response parameters) and the ECU's values. The file is
 * {@code simulated-bike.txt} on the classpath, or the file named by the system property
 * {@code standin.bike.file} / the environment variable {@code STANDIN_BIKE_FILE}. Its syntax is described at
 * the top of {@code simulated-bike.txt}.
 */
public final class OdxDatabase {

    private final Map<String, List<String[]>> serviceLines = new HashMap<>();
    private final Map<String, Map<String, List<String>>> settings = new HashMap<>();
    private final Map<String, List<String>> profiles = new LinkedHashMap<>();

    private OdxDatabase(List<String> lines) {
        String ecu = "";
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                ecu = line.substring(1, line.length() - 1).trim();
                serviceLines.computeIfAbsent(ecu, k -> new ArrayList<>());
                continue;
            }
            String key = StringUtils.substringBefore(line, "=").trim();
            String value = StringUtils.substringAfter(line, "=").trim();
            if (key.startsWith("profile.")) {
                profiles.put(key.substring(8), Arrays.asList(value.split("\\s*,\\s*")));
            } else if (key.contains(".") || key.matches("device|security|dtc|rule|countdown|flash|alias|require")) {
                settings.computeIfAbsent(ecu, k -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            } else {
                serviceLines.computeIfAbsent(ecu, k -> new ArrayList<>()).add(new String[]{key, value});
            }
        }
    }

    /** Reads the bike file the settings name, or the default one. */
    public static OdxDatabase load() {
        String file = System.getProperty("standin.bike.file", System.getenv("STANDIN_BIKE_FILE"));
        try {
            if (StringUtils.isNotBlank(file)) {
                return new OdxDatabase(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
            }
            try (InputStream in = OdxDatabase.class.getClassLoader().getResourceAsStream("simulated-bike.txt")) {
                return new OdxDatabase(IOUtils.readLines(in, StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** A fresh ECU of the database (no services if the file has none for it). */
    public OdxEcu getEcu(String name) {
        OdxEcu ecu = new OdxEcu(name);
        for (String[] service : serviceLines.getOrDefault(name, List.of())) {
            ecu.services.put(service[0], parseService(service[0], service[1]));
        }
        return ecu;
    }

    /** ECU names of a profile (a bike, or the battery tester). */
    public List<String> getProfile(String name) {
        return profiles.getOrDefault(name, List.of());
    }

    /** Values of a setting line of an ECU ("device", "security", "dtc", "rule", "countdown", "flash", "alias", "require", "eeprom.N", "raw.X"). */
    public Map<String, List<String>> getSettings(String ecu) {
        return settings.getOrDefault(ecu, Map.of());
    }

    /**
     * Initial data of the ECU: per request id (hex; a write id 2E is stored under its read id 22) the data
     * that follows the echoed id in the positive response, from the services' values and the raw lines.
     */
    public Map<String, byte[]> getInitialData(String ecu) {
        Map<String, byte[]> data = new TreeMap<>();
        for (OdxService service : getEcu(ecu).services.values()) {
            byte[] response = service.getPositiveResponse().encode();
            if (response.length > service.getRequestId().length && service.getRequestId()[0] != 0x2E) {
                data.putIfAbsent(key(service.getRequestId()), Arrays.copyOfRange(response, service.getRequestId().length, response.length));
            }
        }
        getSettings(ecu).forEach((key, values) -> {
            if (key.startsWith("raw.")) {
                data.put(key(hex(key.substring(4))), hex(values.get(0)));
            }
        });
        return data;
    }

    /** The service whose request id starts the PDU (longest match), decoded from it; null if none. */
    public OdxService findService(String ecu, byte[] pdu) {
        OdxService found = null;
        for (OdxService service : getEcu(ecu).services.values()) {
            byte[] id = service.getRequestId();
            if (pdu.length >= id.length && Arrays.equals(id, Arrays.copyOf(pdu, id.length))
                    && (found == null || id.length > found.getRequestId().length)) {
                found = service;
            }
        }
        if (found != null) {
            try {
                found.getOdxRequest().decode(pdu, found.getRequestId().length);
            } catch (DatabaseException ex) {
                return null;
            }
        }
        return found;
    }

    /** The data key of a request: its id in hex, write (2E) ids under the read (22) id. */
    public static String key(byte[] requestId) {
        byte[] id = requestId.clone();
        if (id.length > 0 && id[0] == 0x2E) {
            id[0] = 0x22;
        }
        return HexFormat.of().withUpperCase().formatHex(id);
    }

    /**
     * Data of a service with one response parameter changed ("+N" adds N to a number).
     *
     * @return the new data, or null if the service or parameter is unknown
     */
    public byte[] update(String ecu, String serviceName, String param, String value, byte[] data) throws DatabaseException {
        OdxService service = getEcu(ecu).getServiceByShortname(serviceName);
        if (service == null || service.getPositiveResponse().getParameterByShortnameFromStructure(param) == null) {
            return null;
        }
        byte[] id = service.getRequestId();
        byte[] pdu = new byte[id.length + data.length];
        System.arraycopy(data, 0, pdu, id.length, data.length);
        pdu[0] = (byte) (id[0] + 0x40);
        service.setResponsePDU(pdu);
        OdxParam target = service.getPositiveResponse().getParameterByShortnameFromStructure(param);
        target.setValue(value.startsWith("+")
                ? Long.toString(Long.parseLong(target.getPrintableValue()) + Long.parseLong(value.substring(1))) : value);
        byte[] response = service.getPositiveResponse().encode();
        return Arrays.copyOfRange(response, id.length, response.length);
    }

    /** Printable value of a response parameter in the data of a service; null if unknown. */
    public String read(String ecu, String serviceName, String param, byte[] data) {
        OdxService service = getEcu(ecu).getServiceByShortname(serviceName);
        try {
            if (service != null && data != null) {
                byte[] pdu = new byte[service.getRequestId().length + data.length];
                System.arraycopy(data, 0, pdu, service.getRequestId().length, data.length);
                pdu[0] = (byte) (service.getRequestId()[0] + 0x40);
                service.setResponsePDU(pdu);
                OdxParam target = service.getPositiveResponse().getParameterByShortnameFromStructure(param);
                return target == null ? null : target.getPrintableValue();
            }
        } catch (DatabaseException ex) {
            return null;
        }
        return null;
    }

    /** The data key of a service by name; null if unknown. */
    public String keyOf(String ecu, String serviceName) {
        OdxService service = getEcu(ecu).getServiceByShortname(serviceName);
        return service == null ? null : key(service.getRequestId());
    }

    public static byte[] hex(String text) {
        return HexFormat.of().parseHex(text.replaceAll("\\s|0x", ""));
    }

    /** "REQUEST-HEX [| request params] [> response params]" */
    private static OdxService parseService(String name, String definition) {
        String request = StringUtils.substringBefore(definition, ">");
        byte[] id = hex(StringUtils.substringBefore(request, "|"));
        List<OdxParam> echo = new ArrayList<>();
        byte[] echoed = id.clone();
        echoed[0] = (byte) (echoed[0] + 0x40);
        echo.add(new OdxParam("SID_PR", 'c', id.length, null, null, null));
        try {
            echo.get(0).setValue(HexFormat.of().formatHex(echoed));
        } catch (DatabaseException ex) {
            throw new IllegalArgumentException(ex);
        }
        echo.addAll(parseParams(StringUtils.substringAfter(definition, ">")));
        return new OdxService(name, id, new OdxStructure(parseParams(StringUtils.substringAfter(request, "|"))), new OdxStructure(echo));
    }

    /** "Name:coding[/divisor][:unit][{raw=text,...}][=value]; ..." with coding uN sN aN hN (N or *) or struct(...) */
    private static List<OdxParam> parseParams(String text) {
        List<OdxParam> params = new ArrayList<>();
        for (String item : split(text, ';')) {
            if (item.isBlank()) {
                continue;
            }
            String name = StringUtils.substringBefore(item, ":").trim();
            String rest = StringUtils.substringAfter(item, ":");
            String coding = rest.replaceAll("^(\\w+\\*?)(\\(.*\\))?.*$", "$1").trim();
            OdxStructure structure = null;
            long divisor = 1;
            if (coding.equals("struct")) {
                String inner = rest.substring(rest.indexOf('(') + 1, rest.lastIndexOf(')'));
                structure = new OdxStructure(parseParams(inner));
                rest = rest.substring(rest.lastIndexOf(')') + 1);
            } else {
                rest = rest.substring(rest.indexOf(coding) + coding.length());
                if (rest.startsWith("/")) {
                    String digits = rest.substring(1).replaceAll("^(\\d+).*$", "$1");
                    divisor = Long.parseLong(digits);
                    rest = rest.substring(1 + digits.length());
                }
            }
            Map<Integer, String> table = new LinkedHashMap<>();
            if (rest.contains("{")) {
                for (String entry : StringUtils.substringBetween(rest, "{", "}").split(",")) {
                    table.put(Integer.decode(StringUtils.substringBefore(entry, "=").trim()), StringUtils.substringAfter(entry, "=").trim());
                }
                rest = rest.replaceAll("\\{.*}", "");
            }
            String unit = rest.startsWith(":") ? StringUtils.substringBefore(rest.substring(1), "=").trim() : null;
            String value = rest.contains("=") ? StringUtils.substringAfter(rest, "=").trim() : null;
            OdxParam param = new OdxParam(name, structure != null ? 'x' : coding.charAt(0),
                    coding.endsWith("*") ? -1 : structure != null ? 0 : Integer.parseInt(coding.substring(1)), unit, table, structure);
            param.divisor = divisor;
            try {
                if (value != null) {
                    param.setValue(value);
                } else if (structure == null) {
                    param.setValue(coding.charAt(0) == 'u' || coding.charAt(0) == 's' ? "0" : "");
                }
            } catch (DatabaseException ex) {
                throw new IllegalArgumentException("Bad value in '" + item + "'", ex);
            }
            params.add(param);
        }
        return params;
    }

    /** Splits at the separator outside (), {}. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        StringBuilder part = new StringBuilder();
        for (char c : text.toCharArray()) {
            depth += c == '(' || c == '{' ? 1 : c == ')' || c == '}' ? -1 : 0;
            if (c == separator && depth == 0) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }
}
