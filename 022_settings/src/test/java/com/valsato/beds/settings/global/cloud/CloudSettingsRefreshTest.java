package com.valsato.beds.settings.global.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.dart2.bosch.updateserver.settings.CloudSettingsDownloader;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.stubs.updateserver.UpdateServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A newer cloud settings version on the server replaces the local file. */
class CloudSettingsRefreshTest {

    @TempDir
    Path dir;

    @Test
    void newerCloudSettingsAreDownloadedAndRead() throws Exception {
        Path served = dir.resolve("cloudSettings");
        Files.createDirectories(served);
        Files.writeString(served.resolve("version.txt"), "2");
        Files.writeString(served.resolve("cloudSettings.properties"), "fileVersion=2\ncloudKey=new\n");
        Path local = Paths.get(CloudSettings.ABSOLUTE_PATH_LOCAL_CLOUD_SETTINGS_FILE);
        Files.createDirectories(local.getParent());
        Files.writeString(local, "fileVersion=1\ncloudKey=old\n");

        UpdateServerStandIn server = new UpdateServerStandIn(0, dir);
        SettingsFactory.getInstance().getGlobalSettings().setProperty("eslos_url", server.getBaseUrl());
        try {
            new CloudSettingsUpdater(new CloudSettingsDownloader()).updateCloudSettings();
        } finally {
            server.stop();
        }
        assertEquals("new", new GlobalSettingsProxy(SettingsFactory.getInstance().getGlobalSettings()).getProperty("cloudKey"));
    }
}
