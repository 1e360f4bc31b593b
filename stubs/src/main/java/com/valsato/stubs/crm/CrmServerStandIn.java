/*
 * STAND-IN for the dealer CRM server (the eBike CRM "pc-tool" REST service) and for the Azure blob
 * storage the attachments are uploaded to. Not the real service: a small HTTP server on this machine
 * that answers the endpoints the 007 crmclient calls and keeps what it receives in a folder.
 *
 *   GET   /alive                          {"alive":"true"}; {"alive":"false","scheduled":...} while
 *                                         the file "maintenance" (holding the scheduled end) exists
 *   POST  /report                         multipart form -> {"caseNumber":"EB-nnnnnn-XXXX"} for a new
 *                                         case, {"existingCase":...} when the form names a stored case
 *   POST  /attachment                     JSON attachment -> the attachment with its attachmentKey
 *   GET   /attachment/{key}/getToken      {"attachmentKey":...,"sasToken":"?sv=...&sig=..."}
 *   PATCH /attachment                     JSON attachment -> its stored status is updated
 *   GET   /case/{caseNumber}              <pctoolmessage> with the fields and the last report of the case
 *   PUT   /blob/{key}?comp=block&blockid= one block of an attachment (Azure Put Block)
 *   PUT   /blob/{key}?comp=blocklist      joins the listed blocks into blobs/{key} (Azure Put Block List)
 *
 * Errors come as non-2xx {"errorCode","errorMessage"} (XML ErrorResponse for /case) with the codes
 * of ModelErrorResponse.ErrorCodeEnum. The settings point the program at it: crm_server =
 * http://localhost:PORT, azure_server = http://localhost:PORT/blob/ (a hostname, so the Azure SDK
 * uses the URL as given). Start: java ... com.valsato.stubs.crm.CrmServerStandIn PORT FOLDER
 */
package com.valsato.stubs.crm;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrmServerStandIn {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrmServerStandIn.class);

    private static final String[] REQUIRED_REPORT_FIELDS = {"pcToolVersion", "dongleId", "reportFile", "accountCountry",
            "accountNumber", "contactName", "contactEmail", "purchaseDate", "productFamily"};
    private static final Pattern BLOCK_PATTERN = Pattern.compile("<(Latest|Committed|Uncommitted)>([^<]*)</\\1>");
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final HttpServer server;
    private final Path folder;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    public CrmServerStandIn(int port, Path folder) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder.resolve("cases"));
        Files.createDirectories(folder.resolve("attachments"));
        Files.createDirectories(folder.resolve("blobs"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CrmServerStandIn standIn = new CrmServerStandIn(Integer.parseInt(args[0]), Paths.get(args[1]));
        standIn.start();
        LOGGER.info("CRM stand-in serving http://localhost:{} from {}", standIn.getPort(), args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        LOGGER.info("{} {}", method, exchange.getRequestURI());
        try {
            if ("GET".equals(method) && "/alive".equals(path)) {
                alive(exchange);
            } else if ("POST".equals(method) && "/report".equals(path)) {
                report(exchange);
            } else if ("POST".equals(method) && "/attachment".equals(path)) {
                createAttachment(exchange);
            } else if ("PATCH".equals(method) && "/attachment".equals(path)) {
                updateAttachment(exchange);
            } else if ("GET".equals(method) && path.matches("/attachment/[^/]+/getToken")) {
                token(exchange, path.split("/")[2]);
            } else if ("GET".equals(method) && path.startsWith("/case/")) {
                retrieveCase(exchange, path.substring("/case/".length()), query.get("accountNumber"));
            } else if ("PUT".equals(method) && path.startsWith("/blob/")) {
                blob(exchange, path.substring(path.lastIndexOf('/') + 1), query);
            } else {
                sendError(exchange, 404, "INVALID_INPUT", "No such endpoint: " + method + " " + path);
            }
        } catch (RuntimeException ex) {
            LOGGER.error("Request failed", ex);
            sendError(exchange, 500, "MISC_UNKNOWNERROR", String.valueOf(ex));
        }
    }

    private void alive(HttpExchange exchange) throws IOException {
        JsonObject alive = new JsonObject();
        Path maintenance = folder.resolve("maintenance");
        alive.addProperty("alive", Boolean.toString(!Files.exists(maintenance)));
        if (Files.exists(maintenance)) {
            alive.addProperty("scheduled", Files.readString(maintenance).trim());
        }
        send(exchange, 200, "application/json", alive.toString());
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, byte[]> form = parseMultipart(exchange);
        for (String field : REQUIRED_REPORT_FIELDS) {
            if (!form.containsKey(field)) {
                sendError(exchange, 400, "MISC_ATTRIBUTE_MISSING", field);
                return;
            }
        }
        try {
            if (LocalDate.parse(text(form, "purchaseDate")).isAfter(LocalDate.now())) {
                sendError(exchange, 400, "CASE_PURCHASEDATE_NOTVALID", "The purchase date lies in the future.");
                return;
            }
        } catch (DateTimeParseException ex) {
            sendError(exchange, 400, "CASE_PURCHASEDATE_NOTVALID", "No date: " + text(form, "purchaseDate"));
            return;
        }
        String caseNumber = text(form, "caseNumber");
        JsonObject answer = new JsonObject();
        if (caseNumber != null && !caseNumber.isBlank()) {
            Properties stored = load(caseFile(caseNumber));
            if (stored == null) {
                sendError(exchange, 404, "CASE_NOTFOUND", "The case " + caseNumber + " does not exist.");
                return;
            }
            if (!stored.getProperty("accountNumber").equals(text(form, "accountNumber"))) {
                sendError(exchange, 403, "CASE_ACCOUNT_MISMATCH", "The case belongs to another account.");
                return;
            }
            answer.addProperty("existingCase", caseNumber);
        } else {
            caseNumber = newCaseNumber();
            answer.addProperty("caseNumber", caseNumber);
        }
        Properties fields = new Properties();
        for (Map.Entry<String, byte[]> entry : form.entrySet()) {
            if (!"reportFile".equals(entry.getKey())) {
                fields.setProperty(entry.getKey(), new String(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        fields.setProperty("caseNumber", caseNumber);
        Files.createDirectories(caseFile(caseNumber).getParent());
        Files.write(caseFile(caseNumber).resolveSibling("report.xml"), form.get("reportFile"));
        store(fields, caseFile(caseNumber));
        send(exchange, 200, "application/json", answer.toString());
    }

    private void createAttachment(HttpExchange exchange) throws IOException {
        JsonObject attachment = readJson(exchange);
        String caseNumber = attachment.has("caseNumber") ? attachment.get("caseNumber").getAsString() : null;
        if (caseNumber == null || load(caseFile(caseNumber)) == null) {
            sendError(exchange, 404, "CASE_OF_ATTACHMENT_NOTFOUND", "No case " + caseNumber + " for the attachment.");
            return;
        }
        String fileName = attachment.has("fileName") ? attachment.get("fileName").getAsString() : "";
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).replaceAll("\\W", "") : "";
        String key = System.currentTimeMillis() / 1000 + extension + "-" + randomText(12).toLowerCase();
        attachment.addProperty("attachmentKey", key);
        attachment.addProperty("status", "uploadpending");
        storeAttachment(key, attachment);
        send(exchange, 201, "application/json", attachment.toString());
    }

    private void updateAttachment(HttpExchange exchange) throws IOException {
        JsonObject update = readJson(exchange);
        String key = update.has("attachmentKey") ? update.get("attachmentKey").getAsString() : "";
        JsonObject attachment = loadAttachment(key);
        if (attachment == null) {
            sendError(exchange, 404, "ATTACHMENT_NOTFOUND", "Attachment with given key does not exist.");
            return;
        }
        attachment.add("status", update.get("status"));
        storeAttachment(key, attachment);
        send(exchange, 200, "application/json", attachment.toString());
    }

    private void token(HttpExchange exchange, String key) throws IOException {
        JsonObject attachment = loadAttachment(key);
        if (attachment == null) {
            sendError(exchange, 404, "ATTACHMENT_NOTFOUND", "Attachment with given key does not exist.");
            return;
        }
        String sig = randomText(32);
        Files.writeString(folder.resolve("attachments").resolve(key + ".sig"), sig);
        JsonObject token = new JsonObject();
        token.addProperty("attachmentKey", key);
        token.addProperty("sasToken", "?sv=2019-02-02&sr=b&sp=w&se=" + LocalDate.now().plusDays(1) + "&sig=" + sig);
        send(exchange, 200, "application/json", token.toString());
    }

    private void retrieveCase(HttpExchange exchange, String caseNumber, String accountNumber) throws IOException {
        Properties fields = load(caseFile(caseNumber));
        if (fields == null) {
            sendXmlError(exchange, 404, "CASE_NOTFOUND", "The case " + caseNumber + " does not exist.");
            return;
        }
        if (accountNumber != null && !accountNumber.equals(fields.getProperty("accountNumber"))) {
            sendXmlError(exchange, 403, "CASE_ACCOUNT_MISMATCH", "The case belongs to another account.");
            return;
        }
        String report = new String(Files.readAllBytes(caseFile(caseNumber).resolveSibling("report.xml")), StandardCharsets.UTF_8);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><pctoolmessage>");
        String[][] elements = {{"casenumber", "caseNumber"}, {"accountnumber", "accountNumber"}, {"contactname", "contactName"},
                {"email", "contactEmail"}, {"language", "pc-toolLanguage"}, {"country", "accountCountry"},
                {"productfamily", "productFamily"}, {"purchasedate", "purchaseDate"}, {"version", "pcToolVersion"},
                {"dongleid", "dongleId"}};
        for (String[] element : elements) {
            xml.append(element(element[0], fields.getProperty(element[1], "")));
        }
        xml.append(element("reportfile", report)).append("</pctoolmessage>");
        send(exchange, 200, "application/xml", xml.toString());
    }

    /**
     * Azure Put Block / Put Block List on blobs/{key}; the sig of the SAS token must be the one handed out.
     */
    private void blob(HttpExchange exchange, String key, Map<String, String> query) throws IOException {
        Path sig = folder.resolve("attachments").resolve(key.replaceAll("[^\\w-]", "_") + ".sig");
        byte[] body = readBody(exchange);
        if (!Files.exists(sig) || !Files.readString(sig).equals(query.get("sig"))) {
            send(exchange, 403, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>AuthenticationFailed</Code>"
                    + "<Message>Signature did not match</Message></Error>");
            return;
        }
        Path blocks = folder.resolve("blobs").resolve(key + ".blocks");
        if ("block".equals(query.get("comp"))) {
            Files.createDirectories(blocks);
            Files.write(blocks.resolve(hex(query.get("blockid"))), body);
        } else if ("blocklist".equals(query.get("comp"))) {
            Matcher matcher = BLOCK_PATTERN.matcher(new String(body, StandardCharsets.UTF_8));
            try (OutputStream out = Files.newOutputStream(folder.resolve("blobs").resolve(key))) {
                while (matcher.find()) {
                    out.write(Files.readAllBytes(blocks.resolve(hex(matcher.group(2)))));
                }
            }
            // like Azure, the blocks not in the list are dropped with the commit
            try (Stream<Path> staged = Files.list(blocks)) {
                for (Path block : (Iterable<Path>) staged::iterator) {
                    Files.delete(block);
                }
            }
            Files.delete(blocks);
        } else {
            send(exchange, 400, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>UnsupportedQueryParameter</Code></Error>");
            return;
        }
        exchange.getResponseHeaders().add("ETag", "\"0x" + Long.toHexString(System.nanoTime()) + "\"");
        exchange.getResponseHeaders().add("x-ms-request-server-encrypted", "false");
        send(exchange, 201, null, "");
    }

    private String newCaseNumber() throws IOException {
        String caseNumber;
        do {
            caseNumber = String.format("EB-%06d-%s", random.nextInt(1_000_000), randomText(4));
        } while (Files.exists(caseFile(caseNumber)));
        return caseNumber;
    }

    private Path caseFile(String caseNumber) {
        return folder.resolve("cases").resolve(caseNumber.replaceAll("[^\\w-]", "_")).resolve("case.properties");
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return text.toString();
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private JsonObject loadAttachment(String key) throws IOException {
        Path file = folder.resolve("attachments").resolve(key.replaceAll("[^\\w-]", "_") + ".json");
        if (!Files.exists(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return gson.fromJson(reader, JsonObject.class);
        }
    }

    private void storeAttachment(String key, JsonObject attachment) throws IOException {
        Files.writeString(folder.resolve("attachments").resolve(key.replaceAll("[^\\w-]", "_") + ".json"), attachment.toString());
    }

    private static Properties load(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    private static void store(Properties properties, Path file) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, "CRM stand-in case");
        }
    }

    private static String text(Map<String, byte[]> form, String name) {
        return form.containsKey(name) ? new String(form.get(name), StandardCharsets.UTF_8) : null;
    }

    private JsonObject readJson(HttpExchange exchange) throws IOException {
        return gson.fromJson(new String(readBody(exchange), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /**
     * Splits a multipart/form-data body into its fields (name to raw bytes).
     */
    private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> fields = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return fields;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps every byte to one char, so the parts can be cut out as text and turned back into bytes
        String body = new String(readBody(exchange), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void sendError(HttpExchange exchange, int status, String errorCode, String errorMessage) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", errorCode);
        error.addProperty("errorMessage", errorMessage);
        send(exchange, status, "application/json", error.toString());
    }

    private void sendXmlError(HttpExchange exchange, int status, String errorCode, String errorMessage) throws IOException {
        send(exchange, status, "application/xml", "<ErrorResponse xmlns=\"http://schemas.datacontract.org/2004/07/PcToolService.Models\">"
                + element("ErrorCode", errorCode) + element("ErrorMessage", errorMessage) + "</ErrorResponse>");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType + "; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
