/*
 * Stand-in for the update server (the "eslos_url" setting points the program at it). A small HTTP
 * server on localhost serving a folder:
 *  - GET <path>: the file <folder>/<path> (version files, cloud settings, maps, setups); in .xml files
 *    the text ${server} becomes this server's base URL. Blacklist and warranty files are never served.
 *  - POST container/: a request container (.cff2 zip with a signed meta.xml) is answered with a reply
 *    container built from the request's components and the flashware listed in
 *    <folder>/container/flashware.properties, signed with the stand-in's RSA key (StandInKeys).
 *  - POST to any other path: the body is stored under <folder>/uploads/<path>/ (data mining uploads).
 * Start: java ... com.valsato.stubs.updateserver.UpdateServerStandIn <port> <folder>
 */
package com.valsato.stubs.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateServerStandIn {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateServerStandIn.class);
    /** The dongle blacklist and the warranty data: never served (the licence check stays in force). */
    private static final Set<String> NEVER_SERVED = Set.of("eb.bl", "ebo.bl", "bat.wd", "new_bat.wd");
    private static final String CONTAINER_PATH = "/container/";

    private final HttpServer server;
    private final Path folder;
    private final ReplyContainerBuilder replyBuilder;
    private final AtomicInteger uploadCount = new AtomicInteger();

    /**
     * Starts the server on localhost.
     *
     * @param port the port, 0 for a free one
     * @param folder the served folder
     */
    public UpdateServerStandIn(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath();
        this.replyBuilder = new ReplyContainerBuilder(this.folder.resolve("container"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        LOGGER.info("Update server stand-in on {} serving {}", getBaseUrl(), this.folder);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/updateserver");
        new UpdateServerStandIn(port, folder);
    }

    /** @return the base URL, e.g. http://localhost:8090/ */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (CONTAINER_PATH.equals(path)) {
                    answerRequestContainer(exchange, body);
                } else {
                    storeUpload(exchange, path, body);
                }
            } else if ("/".equals(path)) {
                send(exchange, 200, "update server stand-in".getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(exchange, path);
            }
        } catch (RuntimeException ex) {
            LOGGER.error("Request {} failed", path, ex);
            send(exchange, 500, new byte[0]);
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = folder.resolve(path.substring(1)).normalize();
        String name = file.getFileName() == null ? "" : file.getFileName().toString().toLowerCase();
        if (!file.startsWith(folder) || !Files.isRegularFile(file) || NEVER_SERVED.contains(name)) {
            LOGGER.info("GET {}: not found", path);
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file);
        if (name.endsWith(".xml")) {
            content = new String(content, StandardCharsets.UTF_8).replace("${server}", getBaseUrl().substring(0, getBaseUrl().length() - 1))
                    .getBytes(StandardCharsets.UTF_8);
        }
        LOGGER.info("GET {}: {} bytes", path, content.length);
        send(exchange, 200, content);
    }

    private void answerRequestContainer(HttpExchange exchange, byte[] body) throws IOException {
        String requestXml = readMetaXml(body);
        if (requestXml == null) {
            send(exchange, 400, new byte[0]);
            return;
        }
        byte[] reply = replyBuilder.buildReply(requestXml);
        if (reply == null) {
            LOGGER.warn("Request container refused");
            send(exchange, 403, new byte[0]);
            return;
        }
        send(exchange, 200, reply);
    }

    private static String readMetaXml(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if ("meta.xml".equals(entry.getName())) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private void storeUpload(HttpExchange exchange, String path, byte[] body) throws IOException {
        Path target = folder.resolve("uploads").resolve(path.substring(1)).normalize();
        if (!target.startsWith(folder.resolve("uploads"))) {
            send(exchange, 400, new byte[0]);
            return;
        }
        Files.createDirectories(target);
        String name = fileName(exchange.getRequestHeaders().getFirst("Content-Disposition"));
        Path file = target.resolve(System.currentTimeMillis() + "_" + uploadCount.incrementAndGet() + "_" + name);
        Files.write(file, body);
        LOGGER.info("POST {}: stored {} ({} bytes)", path, file, body.length);
        send(exchange, 200, new byte[0]);
    }

    private static String fileName(String contentDisposition) {
        if (contentDisposition != null && contentDisposition.contains("filename=\"")) {
            String name = contentDisposition.substring(contentDisposition.indexOf("filename=\"") + 10).replace("\"", "");
            return new File(name).getName();
        }
        return "upload";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
