/*
 * Stand-in for the interaction service of the other diagnostic program (BDP). The other program is a
 * folder (system property standin.bdp.home, default ~/.bdp): it is installed when the folder holds an
 * executable "bdp", and running while the pid it wrote into logs/.lock (a properties file, key "pid",
 * as this program writes its own) belongs to a live process. Starting it runs that executable.
 * Device connection events would come from the other program; the stand-in only keeps the listeners.
 */
package com.valsato.dart2.bosch.bdp.interaction.impl;

import com.valsato.dart2.bosch.bdp.interaction.api.BdpConnectionService;
import com.valsato.dart2.bosch.bdp.interaction.api.BdpInteractionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BdpConnectionServiceFactory {

    private static final BdpConnectionService INSTANCE = new FolderBdpConnectionService(
            new File(System.getProperty("standin.bdp.home", new File(System.getProperty("user.home"), ".bdp").getPath())));

    private BdpConnectionServiceFactory() {
    }

    public static BdpConnectionService getInstance() {
        return INSTANCE;
    }

    private static final class FolderBdpConnectionService implements BdpConnectionService {

        private static final Logger LOGGER = LoggerFactory.getLogger(FolderBdpConnectionService.class);

        private final File home;
        private final List<BdpDeviceConnectionListener> listeners = new CopyOnWriteArrayList<>();

        private FolderBdpConnectionService(File home) {
            this.home = home;
        }

        private File executable() {
            return new File(home, "bdp");
        }

        @Override
        public boolean isBdpInstalled() {
            return executable().canExecute();
        }

        @Override
        public boolean isBdpRunning() throws BdpInteractionException {
            File lock = new File(home, "logs/.lock");
            if (!lock.isFile()) {
                return false;
            }
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(lock)) {
                properties.load(in);
                return ProcessHandle.of(Long.parseLong(properties.getProperty("pid", "").trim())).map(ProcessHandle::isAlive).orElse(false);
            } catch (IOException | NumberFormatException ex) {
                throw new BdpInteractionException("Cannot read " + lock, ex);
            }
        }

        @Override
        public void startBdp() throws BdpInteractionException {
            try {
                new ProcessBuilder(executable().getAbsolutePath()).directory(home).start();
                LOGGER.info("Started {}", executable());
            } catch (IOException ex) {
                throw new BdpInteractionException("Cannot start " + executable(), ex);
            }
        }

        @Override
        public void registerForBdpDeviceConnectionEvents(BdpDeviceConnectionListener listener) {
            listeners.add(listener);
        }
    }
}
