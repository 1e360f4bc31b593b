package com.valsato.beds.service.ecuflash;

import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.download.AbstractContainerDownloadStateHandler;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.stubs.updateserver.UpdateServerStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Test wiring: the update server stand-in serving a temp folder (the eslos_url setting points at it), offering the
 * given flashware (lines of container/flashware.properties; each named file is made), and the download of a container
 * for the bench's bike as the configuration tab does it (FULL reply, loaded directly).
 */
public final class UpdateServerBench {

    public final Path folder;
    public UpdateServerStandIn server;

    public UpdateServerBench(Path folder, String... flashware) throws Exception {
        this.folder = folder;
        Path container = Files.createDirectories(folder.resolve("container"));
        Files.write(container.resolve("flashware.properties"), List.of(flashware));
        for (String line : flashware) {
            String file = line.substring(line.lastIndexOf(',') + 1).trim();
            if (file.endsWith(".bin")) {
                Files.writeString(container.resolve(file), line, StandardCharsets.UTF_8);
            }
        }
        start(0);
    }

    /** Starts the server (again) on the port, 0 for a free one, and points the eslos_url setting at it. */
    public void start(int port) throws Exception {
        server = new UpdateServerStandIn(port, folder);
        SettingsFactory.getInstance().getGlobalSettings().setProperty("eslos_url", server.getBaseUrl());
    }

    public int port() {
        return Integer.parseInt(server.getBaseUrl().replaceAll("\\D", ""));
    }

    /** Downloads the container for the bench's bike and loads it into the configuration manager. */
    public static boolean loadContainerForBike(SimulatedBikeBench bench) {
        BikeIdentification bike = bench.cfg.getBikeIdentification();
        AbstractContainerDownloadStateHandler handler = new AbstractContainerDownloadStateHandler(
                bench.cfg.getContainerConfiguration().getContainerController()) {
            @Override
            protected void onRequestError() {
            }

            @Override
            public void onDownloadError(ContainerDownloadDataset resultData) {
            }

            @Override
            public void onConnectionProblem() {
            }

            @Override
            public void onCffError(List<String[]> errorMessages) {
            }

            @Override
            public void onInvalidUrl() {
            }

            @Override
            public void onDownloadSuccessful(ContainerDownloadDataset resultData) {
                bench.cfg.loadContainer(new File(resultData.getReplyCffPath()), true);
            }
        };
        return bench.cfg.getContainerConfiguration().getContainerController().getCff2ContainerFromInternet("1.0.0.0",
                Cff2_DesiredReply.FULL, bike.getSystemType(), bike.getApplicationId(), bike.getBctIdentification(),
                bike.getDuIdentification(), bike.getBms1Identification(), bike.getHmiIdentification(),
                bike.getAbsIdentification(), bike.getBcsIdentification(), true, handler)
                && bench.cfg.isContainerLoaded();
    }
}
