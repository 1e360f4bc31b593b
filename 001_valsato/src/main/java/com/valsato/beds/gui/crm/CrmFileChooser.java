/*
 * Wraps a JFileChooser that offers only the listed attachment types. It remembers the last
 * approved file in the global settings under LAST_OPENED_CRM_FILE. Each showOpenDialog first moves
 * the chooser to that file's folder; if no setting is stored, it falls back to the Documents
 * folder read from the Windows registry, or to "C:". Saving happens in approveSelection, so a
 * cancelled dialog leaves the stored path unchanged.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrmFileChooser {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrmFileChooser.class);

    private static final String LAST_OPENED_CRM_FILE = "last_opened_crm_file";

    /**
     * Overriding approveSelection stores the path before the dialog closes with the approve
     * result.
     */
    private JFileChooser fileChooser = new JFileChooser() {
        @Override
        public void approveSelection() {
            setLastOpenedFileToCurrentLocation();
            super.approveSelection();
        }
    };
    private static final String[] FILE_NAME_EXTENSIONS = {"JPG", "JPEG", "PNG", "MOV", "MP4", "MPEG", "AVI", "3GP", "PDF", "RTF", "DOC", "DOCX", "XLS", "XLSX", "EML"};

    CrmFileChooser() {
        // Removes the default accept-all filter, so only the extension filter can be picked.
        // FileNameExtensionFilter compares extensions case-insensitively, and its description
        // reads "jpg, jpeg, png, …".
        fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
        fileChooser.setFileFilter(new FileNameExtensionFilter(
                Arrays.stream(FILE_NAME_EXTENSIONS).map(String::toLowerCase).collect(Collectors.joining(", ")), FILE_NAME_EXTENSIONS));
    }


    int showOpenDialog() {
        setCurrentDirectoryToLastOpenedFile();
        // Returns the JFileChooser option, such as APPROVE_OPTION, which the caller checks before
        // calling getSelectedFile.
        return fileChooser.showOpenDialog(TestableJOptionPane.getDefaultParentFrame());
    }

    File getSelectedFile() {
        return fileChooser.getSelectedFile();
    }

    //The dialog box should open at the last visited/selected file.
    private void setCurrentDirectoryToLastOpenedFile() {
        try {
            // If the property is null, the File constructor throws NullPointerException, which
            // takes the same Documents fallback as a missing configuration.
            File lastSelectedFile = new File(SettingsProxy.getInstance().getGlobalSettings().getProperty(LAST_OPENED_CRM_FILE));
            File directoryOfLastSelectedFile = lastSelectedFile.getParentFile();
            // If the folder no longer exists, the chooser keeps its current directory and does not
            // fall back to Documents.
            if (directoryOfLastSelectedFile != null && directoryOfLastSelectedFile.isDirectory()) {
                fileChooser.setCurrentDirectory(directoryOfLastSelectedFile);
            }
        } catch (ConfigurationNotFoundException | NullPointerException e) {
            LOGGER.info("There was no previous directory, setting to MyDocuments");
            fileChooser.setCurrentDirectory(new File(returnMyDocumentsLocationFolder()));
        }
    }

    private void setLastOpenedFileToCurrentLocation() {
        File currentSelectedFile = fileChooser.getSelectedFile();
        try {
            SettingsProxy.getInstance().getGlobalSettings().setProperty(LAST_OPENED_CRM_FILE, currentSelectedFile.getCanonicalPath());
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("The configuration file cannot be located, the last visited folder won't be saved.");
        } catch (IOException e) {
            LOGGER.error("The canonical path of the current selected file cannot be obtained, the last visited folder won't be saved.");
        }
    }

    // WINDOWS ONLY - reads the MyDocuments location from the registry
    String returnMyDocumentsLocationFolder() {
        String myDocuments = null;
        try {
            Process p = Runtime.getRuntime().exec("reg query "
                    + "\"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v personal");
            // Waits for reg to exit, so its whole output is buffered before available() sizes the
            // read.
            p.waitFor();

            InputStream in = p.getInputStream();
            byte[] b = new byte[in.available()];
            if (in.read(b) > 0) {
                myDocuments = new String(b);
                // Splits the output on runs of two or more whitespace characters and takes the
                // fifth piece as the folder path.
                myDocuments = myDocuments.split("\\s\\s+")[4];
            }

            in.close();
        } catch (Exception e) {
            LOGGER.error("Cannot find the MyDocuments location, setting to C:");
        }
        return myDocuments != null ? myDocuments : "C:";
    }

}
