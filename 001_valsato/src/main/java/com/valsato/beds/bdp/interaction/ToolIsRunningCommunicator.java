/*
 * Writes the current process ID as a "pid" property into a lock file in the logs folder of the
 * home path. It also asks the VM to delete that file on shutdown, so the file exists only while
 * the tool runs.
 */
package com.valsato.beds.bdp.interaction;

import com.valsato.beds.settings.SettingsProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the pid of the running tool to a lock file, which is deleted when the VM shuts down.
 *
 */
public class ToolIsRunningCommunicator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ToolIsRunningCommunicator.class);

    /**
     * The file name and folder are joined to the home path by createPropertyFilePathString, giving
     * "<home>/logs/.lock".
     */
    private static final String PROPERTY_FILE_NAME = ".lock";

    private static final String RELATIVE_DIRECTORY_PATH = "/logs/";

    private static final String PROPERTY_KEY = "pid";

    private SettingsProxy settingsProxy;

    ToolIsRunningCommunicator(SettingsProxy settingsProxy) {
        this.settingsProxy = settingsProxy;
    }

    public void onApplicationStart() {
        LOGGER.trace("onApplicationStart() has been called");
        final String path = createPropertyFilePathString();

        // Opening the stream creates or overwrites the file before the PID is known; if the PID
        // cannot be read, the emptied file stays and is not registered for deletion.
        try (FileOutputStream outStream = new FileOutputStream(path)) {
            createFile(outStream);
            registerFileDeletionOnApplicationTermination(path);
        } catch (IOException | NumberFormatException ex) {
            LOGGER.warn("Writing '{}' failed.", PROPERTY_FILE_NAME, ex);
        }
    }

    private void createFile(FileOutputStream outStream) throws IOException {
        LOGGER.info("Create '{}' file", PROPERTY_FILE_NAME);

        Properties properties = new Properties();
        final int pid = getBes2ToolPid();
        properties.setProperty(PROPERTY_KEY, String.valueOf(pid));
        // The properties are stored without a header comment, with the PID written as a decimal
        // string.
        properties.store(outStream, null);
    }

    private int getBes2ToolPid() throws IOException {
        // The runtime name has the form "<pid>@<host>"
        String nameOfRunningVM = ManagementFactory.getRuntimeMXBean().getName();
        int p = nameOfRunningVM.indexOf('@');
        // The PID is taken as the text before the first '@'; for "1234@host" that gives 1234. A
        // missing '@', or an '@' in the first position, throws IOException.
        if (p > 0) {
            return Integer.parseInt(nameOfRunningVM.substring(0, p));
        } else {
            throw new IOException("Failed to determine BES2 Tool PID");
        }
    }

    private void registerFileDeletionOnApplicationTermination(String filePath) {
        // Deletion happens only on a normal VM shutdown.
        new File(filePath).deleteOnExit();
        LOGGER.trace("Told VM to delete '{}' upon shutdown", filePath);
    }

    private String createPropertyFilePathString() {
        return new StringBuilder()
                .append(settingsProxy.getDart2HomePath().getAbsolutePath())
                .append(RELATIVE_DIRECTORY_PATH)
                .append(PROPERTY_FILE_NAME)
                .toString();
    }

}
