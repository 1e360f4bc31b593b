/*
 * Stand-in for the MfgTool library wrapper (the NXP manufacturing tool that runs a UCL script to
 * write firmware to an i.MX display over USB). It reads the UCL script, picks the named LIST and
 * works through its CMD steps in a background thread: a step that sends a file fails when that file
 * is not beside the script, else the file lands on the display's drive (a folder: system property
 * standin.display.drive, by default simulated-display in the temp folder). Operation status: 3 running,
 * 1 finished, 2 failed.
 */
package com.mfgtool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MfgToolLibCtrl {

    private static final Logger LOGGER = LoggerFactory.getLogger(MfgToolLibCtrl.class);
    private static final int STATUS_FINISHED = 1;
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_RUNNING = 3;
    private static final long STEP_MS = 50;

    private final List<Element> commands = new ArrayList<>();
    private File scriptFolder;
    private volatile int status;
    private volatile int progress;
    private volatile int intermediateProgress;
    private volatile String infoText = "";
    private volatile String errorString = "";
    private volatile boolean stopped;
    private Thread worker;

    public MfgLibError initializeOperation(String uclFilePath, String listName) {
        File script = new File(uclFilePath);
        if (!script.isFile()) {
            return MfgLibError.SCRIPT_NOT_FOUND;
        }
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(script);
        } catch (Exception ex) {
            LOGGER.error("UCL script {} not readable", uclFilePath, ex);
            return MfgLibError.INVALID_SCRIPT;
        }
        NodeList lists = document.getElementsByTagName("LIST");
        for (int i = 0; i < lists.getLength(); i++) {
            Element list = (Element) lists.item(i);
            if (listName.equals(list.getAttribute("name"))) {
                NodeList cmds = list.getElementsByTagName("CMD");
                commands.clear();
                for (int c = 0; c < cmds.getLength(); c++) {
                    commands.add((Element) cmds.item(c));
                }
                scriptFolder = script.getParentFile();
                return MfgLibError.SUCCESS;
            }
        }
        return MfgLibError.LIST_NOT_FOUND;
    }

    public MfgLibError startOperation() {
        if (scriptFolder == null) {
            return MfgLibError.NOT_INITIALIZED;
        }
        status = STATUS_RUNNING;
        worker = new Thread(this::run, "MfgTool stand-in");
        worker.setDaemon(true);
        worker.start();
        return MfgLibError.SUCCESS;
    }

    private void run() {
        for (int i = 0; i < commands.size() && !stopped; i++) {
            Element command = commands.get(i);
            infoText = command.getTextContent().trim();
            String file = command.getAttribute("file");
            if (!file.isEmpty() && !new File(scriptFolder, file).isFile()) {
                errorString = "File not found: " + file;
                status = STATUS_FAILED;
                return;
            }
            try {
                if (!file.isEmpty()) {
                    FileUtils.copyFileToDirectory(new File(scriptFolder, file), new File(System.getProperty("standin.display.drive",
                            new File(System.getProperty("java.io.tmpdir"), "simulated-display").getPath())));
                }
            } catch (IOException ex) {
                errorString = "Sending " + file + " failed: " + ex.getMessage();
                status = STATUS_FAILED;
                return;
            }
            intermediateProgress = 100;
            progress = (i + 1) * 100 / commands.size();
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        status = stopped && progress < 100 ? STATUS_FAILED : STATUS_FINISHED;
        if (status == STATUS_FAILED) {
            errorString = "Operation stopped";
        }
    }

    public int getOperationStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getIntermediateProgress() {
        return intermediateProgress;
    }

    public String getInfoText() {
        return infoText;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Ends the operation; a running one is stopped. The argument is the wrapper's timeout and is not
     * needed here.
     */
    public void stopOperation(int timeout) {
        stopped = true;
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
