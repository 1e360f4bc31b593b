package com.valsato.beds.service.flashcontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.download.AbstractContainerDownloadStateHandler;
import com.valsato.beds.service.flashcontainer.impl.BoschContainerControllerImpl;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.stubs.updateserver.UpdateServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Containers from a file and from the update server. */
class ContainerJobsTest {

    private static final String META = "<ebike xmlns=\"http://www.bosch-ebike.de/cff/v%d\" cff-version=\"%d\" signature-id=\"UniformVCI\" signature-type=\"SHA256withRSA\">"
            + "<reply vci-version=\"1.0.0.0\"><du-parameter-reply par-type=\"app-param\" par-id=\"P1\" par-version=\"1.0.0.0\" par-variant=\"V\" par-min-required-version=\"1.0.0.0\""
            + " par-product-line=\"GEN2\" par-bike-type=\"EBIKE\" ebike-model=\"Model X\" ebike-model-year=\"2024\" ebike-manufacturer=\"Maker\">"
            + "<data content-format=\"bin\">p.bin</data></du-parameter-reply>"
            + "<executable-reply sw-type=\"app\" sw-version=\"%s\" sw-variant=\"S\"><component-compatibility hw-type=\"COMP_BDU250\" hw-variant=\"H\"/>"
            + "</executable-reply></reply></ebike>";

    @TempDir
    Path dir;

    @Test
    void containerFromFileIsSignatureCheckedAndQueried() throws IOException {
        BoschContainerControllerImpl controller = new BoschContainerControllerImpl();

        assertTrue(controller.getContainerFromFileSystem(container("a.cff2", sign(String.format(META, 2, 2, "2.1.0.0"))), false));
        assertEquals("2.1.0.0", controller.getSwVersion(ComponentType.COMP_BDU250).toString());
        assertEquals("Model X", controller.getBoschContainerCommonInterface().getEbikeModel("P1"));

        assertTrue(controller.getContainerFromFileSystem(container("b.cff3", sign(String.format(META, 3, 3, "3.2.0.0"))), false));
        assertEquals("3.2.0.0", controller.getSwVersion(ComponentType.COMP_BDU250).toString());

        // signed for 2.1.0.0, changed to 9.9.0.0 afterwards
        String forged = sign(String.format(META, 2, 2, "2.1.0.0")).replace("2.1.0.0", "9.9.0.0");
        assertFalse(controller.getContainerFromFileSystem(container("c.cff2", forged), false));
    }

    @Test
    void containerDownloadFromUpdateServer() throws Exception {
        Path served = dir.resolve("served/container");
        Files.createDirectories(served);
        Files.writeString(served.resolve("flashware.properties"),
                "du-parameter = 1.0.0.0,GEN2,EBIKE,Model Y,2024,Maker,param.bin\nCOMP_BDU250.app = 2.0.0.0,DUSWVAR_STANDARD,du_app.bin\n");
        Files.write(served.resolve("param.bin"), new byte[] {1, 2, 3});
        Files.write(served.resolve("du_app.bin"), new byte[] {4, 5, 6, 7});
        UpdateServerStandIn server = new UpdateServerStandIn(0, dir.resolve("served"));
        SettingsFactory.getInstance().getGlobalSettings().setProperty("eslos_url", server.getBaseUrl());

        BoschContainerControllerImpl controller = new BoschContainerControllerImpl();
        List<String> calls = new ArrayList<>();
        try {
            assertTrue(download(controller, calls));
            assertEquals("2.0.0.0", controller.getSwVersion(ComponentType.COMP_BDU250).toString());
            assertEquals("Model Y", controller.getBoschContainerCommonInterface().getEbikeModel("P1"));
        } finally {
            server.stop();
        }
        assertFalse(download(controller, calls));
        assertEquals(List.of("successful", "invalidUrl"), calls);
    }

    private boolean download(BoschContainerControllerImpl controller, List<String> calls) {
        DuIdentification du = new DuIdentification();
        du.setComponentType(ComponentType.COMP_BDU250);
        du.setMode(Constants.EcuMode.APP);
        du.setSwVersion(new ComplexResponse("1.0.0.0"));
        AbstractContainerDownloadStateHandler handler = new AbstractContainerDownloadStateHandler(controller) {
            @Override
            protected void onRequestError() {
                calls.add("requestError");
            }

            @Override
            public void onDownloadError(ContainerDownloadDataset resultData) {
                calls.add("downloadError");
            }

            @Override
            public void onConnectionProblem() {
                calls.add("connectionProblem");
            }

            @Override
            public void onCffError(List<String[]> errorMessages) {
                calls.add("cffError");
            }

            @Override
            public void onDownloadSuccessful(ContainerDownloadDataset resultData) {
                calls.add("successful");
                cffController.setCff2Container(resultData);
            }

            @Override
            public void onInvalidUrl() {
                calls.add("invalidUrl");
            }
        };
        return controller.getCff2ContainerFromInternet("1.0.0.0", Cff2_DesiredReply.FULL, Constants.SystemType.VICTOR, "P1",
                new EcuIdentification(), du, new EcuIdentification(), new HmiIdentification(), new EcuIdentification(),
                new EcuIdentification(), false, handler);
    }

    /** Signs meta.xml as the update server stand-in does, with the stand-in key. */
    private static String sign(String xml) {
        Map<String, String> signature = new SignatureHelper().createRsaSignature(CryptoInfo.getCheckString(xml), CryptoInfo.getPkcs8());
        return xml.replaceFirst("signature-type=\"SHA256withRSA\"",
                "signature-type=\"SHA256withRSA\" signature-salt=\"" + signature.get("Salt") + "\" signature-value=\"" + signature.get("Value") + "\"");
    }

    private File container(String name, String metaXml) throws IOException {
        File file = dir.resolve(name).toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("meta.xml"));
            zip.write(metaXml.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("p.bin"));
            zip.write(new byte[] {1});
        }
        return file;
    }
}
