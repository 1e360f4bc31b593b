package com.valsato.beds.service.standbyprevention;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.valsato.bosch.utils.UtilsFactory;
import com.valsato.bosch.utils.ui.MouseInterface;
import com.valsato.rdc.RemotePluginFacade;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class StandbyPreventionServiceTest {

    @Test
    void mouseIsNudgedUntilARemoteSessionStarts() throws Exception {
        File server = Files.createTempDirectory("rdc").toFile();
        System.setProperty("standin.rdc.dir", server.getPath());
        MouseInterface mouse = UtilsFactory.get().mouseInterface();
        mouse.setMousePosition(new Point(100, 100));

        new StandbyPreventionService(Executors.newSingleThreadScheduledExecutor(), mouse, RemotePluginFacade.getInstance(), 100);
        Point seen = mouse.getMousePosition();
        Thread.sleep(250);
        assertNotEquals(seen, mouse.getMousePosition(), "the mouse moves while no session runs");

        // A session with another client registered at the remote session server stops the nudging.
        RemotePluginFacade.getInstance().connectToServer();
        new File(server, "PEER0001").createNewFile();
        RemotePluginFacade.getInstance().connectToClient("PEER0001");
        Thread.sleep(250);
        Point stopped = mouse.getMousePosition();
        Thread.sleep(300);
        assertEquals(stopped, mouse.getMousePosition(), "no nudging during the session");
        RemotePluginFacade.getInstance().disconnectFromClient();
    }
}
