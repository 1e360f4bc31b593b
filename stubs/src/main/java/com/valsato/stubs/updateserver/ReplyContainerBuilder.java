/*
 * Part of the update server stand-in: builds the reply container (.cff2 zip: meta.xml plus the
 * flashware files) for a request container. The flashware on offer is listed in
 * <folder>/flashware.properties:
 *   <hw-type>.<sw-type> = <sw-version>,<sw-variant>,<file>        (file format from its extension: hex, bin, tar)
 *   du-parameter = <par-version>,<product-line>,<bike-type>,<ebike-model>,<ebike-model-year>,<ebike-manufacturer>,<file>[,<title>]
 *                     (answers under the requested par-id; the optional title adds an English description with
 *                      that title, shown in the application choice, where a "#n#" in it gives the entry's position)
 *   du-parameter.<par-id> = <same fields as du-parameter>        (a further application for the same DU)
 *   <du-hw-type>.du-parameter = <same fields as du-parameter>    (instead of du-parameter for a DU of that hardware type)
 *   <hw-type>.<sw-type>.oem-parameter.<sequence-no> = <request hex>,<positive-response-id>,<negative-response-id>
 *   bas-variant-info = <par-version>,<file>       (the BAS variant info XML, answering a bike with ABS)
 * Files are encrypted with the stand-in's container key ("Uniform") and signed with its RSA key over
 * the plain data; meta.xml is signed like the request. A "preliminary" request gets the versions
 * without the executable files.
 */
package com.valsato.stubs.updateserver;

import com.valsato.bosch.plugin.unitoken.StandInKeys;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoConstants;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ReplyContainerBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplyContainerBuilder.class);
    private static final String NS = "http://www.bosch-ebike.de/cff/v2";
    private static final String DATA_SIGNATURE_ID = "UniformUpdateServer";

    private final Path folder;
    private final SignatureHelper signatureHelper = new SignatureHelper();

    ReplyContainerBuilder(Path folder) {
        this.folder = folder;
    }

    /**
     * @return the reply container, or null if the request's signature does not check
     */
    byte[] buildReply(String requestXml) throws IOException {
        try {
            Element request = parse(requestXml);
            if (!signatureHelper.checkRsaSignature(CryptoInfo.getCheckString(requestXml), request.getAttribute("signature-salt"),
                    request.getAttribute("signature-value"), CryptoInfo.getX509())) {
                return null;
            }
            Properties offer = new Properties();
            try (InputStream in = Files.newInputStream(folder.resolve("flashware.properties"))) {
                offer.load(in);
            }
            return reply(request, offer);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    private byte[] reply(Element requestEbike, Properties offer) throws Exception {
        Element request = child(requestEbike, "request");
        boolean preliminary = "preliminary".equals(request.getAttribute("desired-reply-type"));
        Map<String, byte[]> files = new LinkedHashMap<>();

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element ebike = doc.createElementNS(NS, "ebike");
        doc.appendChild(ebike);
        ebike.setAttribute("cff-version", "2");
        ebike.setAttribute("signature-id", DATA_SIGNATURE_ID);
        ebike.setAttribute("signature-type", "SHA256withRSA");
        Element reply = doc.createElementNS(NS, "reply");
        reply.setAttribute("vci-version", request.getAttribute("vci-version"));

        Element duRequest = child(request, "du-parameter-request");
        NodeList execRequests = request.getElementsByTagNameNS(NS, "executable-request");
        String duParameter = offer.getProperty("du-parameter");
        for (int i = 0; i < execRequests.getLength(); i++) {
            duParameter = offer.getProperty(((Element) execRequests.item(i)).getAttribute("hw-type") + ".du-parameter", duParameter);
        }
        Map<String, String> duOffers = new LinkedHashMap<>();
        if (duRequest != null && duParameter != null) {
            duOffers.put(duRequest.getAttribute("par-id"), duParameter);
            new TreeSet<>(offer.stringPropertyNames()).stream().filter(key -> key.startsWith("du-parameter."))
                    .forEach(key -> duOffers.put(key.substring("du-parameter.".length()), offer.getProperty(key)));
        }
        for (Map.Entry<String, String> duOffer : duOffers.entrySet()) {
            String[] v = duOffer.getValue().split(",");
            Element duReply = doc.createElementNS(NS, "du-parameter-reply");
            duReply.setAttribute("par-type", duRequest.getAttribute("par-type"));
            duReply.setAttribute("par-id", duOffer.getKey());
            duReply.setAttribute("par-version", v[0].trim());
            duReply.setAttribute("par-variant", duRequest.getAttribute("par-variant"));
            duReply.setAttribute("par-product-line", v[1].trim());
            duReply.setAttribute("par-bike-type", v[2].trim());
            duReply.setAttribute("ebike-model", v[3].trim());
            duReply.setAttribute("ebike-model-year", v[4].trim());
            duReply.setAttribute("ebike-manufacturer", v[5].trim());
            duReply.appendChild(data(doc, v[6].trim(), files));
            if (v.length > 7) {
                Element description = doc.createElementNS(NS, "description");
                description.setAttribute("language", "eng");
                description.setAttribute("title", v[7].trim());
                duReply.appendChild(description);
            }
            reply.appendChild(duReply);
        }

        int executables = 0;
        for (int i = 0; i < execRequests.getLength(); i++) {
            Element exec = (Element) execRequests.item(i);
            String entry = offer.getProperty(exec.getAttribute("hw-type") + "." + exec.getAttribute("sw-type"));
            if (entry == null) {
                continue;
            }
            String[] v = entry.split(",");
            Element execReply = doc.createElementNS(NS, "executable-reply");
            execReply.setAttribute("sw-type", exec.getAttribute("sw-type"));
            execReply.setAttribute("sw-version", v[0].trim());
            execReply.setAttribute("sw-variant", v[1].trim());
            Element compatibility = doc.createElementNS(NS, "component-compatibility");
            compatibility.setAttribute("hw-type", exec.getAttribute("hw-type"));
            compatibility.setAttribute("hw-variant", exec.getAttribute("hw-variant"));
            execReply.appendChild(compatibility);
            String oemKey = exec.getAttribute("hw-type") + "." + exec.getAttribute("sw-type") + ".oem-parameter.";
            for (int seq = 1; offer.containsKey(oemKey + seq); seq++) {
                String[] p = offer.getProperty(oemKey + seq).split(",");
                Element oem = doc.createElementNS(NS, "oem-parameter");
                oem.setAttribute("sequence-no", String.valueOf(seq));
                oem.setAttribute("request", p[0].trim());
                oem.setAttribute("positive-response-id", p[1].trim());
                oem.setAttribute("negative-response-id", p[2].trim());
                oem.setAttribute("ignore-failure", "false");
                execReply.appendChild(oem);
            }
            if (!preliminary) {
                execReply.appendChild(data(doc, v[2].trim(), files));
            }
            reply.appendChild(execReply);
            executables++;
        }

        Element basRequest = child(request, "parameter-request");
        String basOffer = offer.getProperty("bas-variant-info");
        if (basRequest != null && basOffer != null && "bas-variant-info".equals(basRequest.getAttribute("par-type"))) {
            String[] v = basOffer.split(",");
            Element basReply = doc.createElementNS(NS, "parameter-reply");
            basReply.setAttribute("par-type", basRequest.getAttribute("par-type"));
            basReply.setAttribute("par-id", basRequest.getAttribute("par-id"));
            basReply.setAttribute("par-version", v[0].trim());
            basReply.setAttribute("par-variant", basRequest.getAttribute("par-variant"));
            basReply.appendChild(data(doc, v[1].trim(), files));
            reply.appendChild(basReply);
        }

        if (executables > 0 && reply.getFirstChild() != null && "du-parameter-reply".equals(reply.getFirstChild().getLocalName())) {
            ebike.appendChild(reply);
        } else {
            LOGGER.info("No software on offer for this request");
            Element message = doc.createElementNS(NS, "message");
            message.setAttribute("msg-id", "NO_SOFTWARE_AVAILABLE");
            Element text = doc.createElementNS(NS, "text");
            text.setAttribute("language", "eng");
            text.setTextContent("No software is available for this e-bike.");
            message.appendChild(text);
            ebike.appendChild(message);
        }
        return zip(sign(serialize(doc)), files);
    }

    /** Adds the file (encrypted) to the container and returns its data element. */
    private Element data(Document doc, String fileName, Map<String, byte[]> files) throws Exception {
        byte[] plain = Files.readAllBytes(folder.resolve(fileName));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CryptoConstants.getcInstance5());
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(StandInKeys.containerKey(), "AES"), new IvParameterSpec(iv));
        files.put(fileName, cipher.doFinal(plain));

        CRC32 crc = new CRC32();
        crc.update(plain);
        String crc32 = String.format("%08X", crc.getValue());
        Map<String, String> signature = signatureHelper.createRsaSignature(plain, CryptoInfo.getPkcs8());
        String format = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();

        Element data = doc.createElementNS(NS, "data");
        data.setAttribute("signature-id", DATA_SIGNATURE_ID);
        data.setAttribute("signature-type", "SHA256withRSA");
        data.setAttribute("signature-salt", signature.get("Salt"));
        data.setAttribute("signature-value", signature.get("Value"));
        data.setAttribute("crc32", crc32);
        data.setAttribute("content-format", format);
        data.setAttribute("key-id", "Uniform");
        data.setAttribute("key-type", "AES");
        data.setAttribute("key-iv", HexFormat.of().formatHex(iv));
        data.setAttribute("fbl-encryption", "false");
        if ("hex".equals(format)) {
            data.setAttribute("fbl-signature-value", crc32);
        }
        data.setTextContent(fileName);
        return data;
    }

    /** Adds salt and value to the root element, signed over the text without them. */
    private String sign(String xml) {
        Map<String, String> signature = signatureHelper.createRsaSignature(CryptoInfo.getCheckString(xml), CryptoInfo.getPkcs8());
        int rootEnd = xml.indexOf('>', xml.indexOf("<ebike"));
        return xml.substring(0, rootEnd) + " signature-salt=\"" + signature.get("Salt") + "\" signature-value=\"" + signature.get("Value")
                + "\"" + xml.substring(rootEnd);
    }

    private static String serialize(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static byte[] zip(String metaXml, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("meta.xml"));
            zip.write(metaXml.getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
            }
        }
        return bytes.toByteArray();
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private static Element child(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS(NS, name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }
}
