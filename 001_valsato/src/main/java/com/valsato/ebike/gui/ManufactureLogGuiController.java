/*
 * Lets the user export the manufacturing log to a CSV file through a save dialog, and decides at
 * exit whether the log needs saving. Both save methods build a chooser, preset a time-stamped file
 * name and hand the chosen file to ManufacturingLog.saveToFile. The normal save starts in the
 * directory stored in the global settings and accepts a cancel. The forced save reopens the dialog
 * until it is no longer cancelled. saveOnExit checks the log path and size first and may call the
 * normal save.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.custom.CustomFileChooser;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ManufactureLogGuiController {

    private static final String MANUFACTURE_LOG_DIRECTORY = "manufacture_log_directory";
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private ManufacturingLog manufacturingLog;

    public ManufactureLogGuiController(ManufacturingLog manufacturingLog) {
        this.manufacturingLog = manufacturingLog;
    }
    
    public void saveManufactureLogToFile() throws ConfigurationNotFoundException {
        JFileChooser fc = CustomFileChooser.getCustomFileChooser();
        fc.setCurrentDirectory(new File(SettingsProxy.getInstance().getGlobalSettings().getProperty(MANUFACTURE_LOG_DIRECTORY)));
        // The pattern gives eight date digits, an underscore and four digits for hour and minute,
        // so the suggested name has the form manufacturing_log_yyyyMMdd_HHmm.csv, filled in with
        // the current local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmm");
        Date date = new Date();
        fc.setSelectedFile(new File("manufacturing_log_" + dateFormat.format(date) + ".csv"));
        int returnValue = fc.showSaveDialog(TestableJOptionPane.getDefaultParentFrame());
        // A cancel or an error return leaves the log unsaved and shows no message.
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            manufacturingLog.saveToFile(fc.getSelectedFile());
        }
    }

    public void saveManufactureLogToFileForced() throws ConfigurationNotFoundException {
        JFileChooser fc = CustomFileChooser.getCustomFileChooser();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmm");
        Date date = new Date();
        fc.setSelectedFile(new File("manufacturing_log_" + dateFormat.format(date) + ".csv"));
        //no escape without approve
        while (fc.showSaveDialog(TestableJOptionPane.getDefaultParentFrame()) == JFileChooser.CANCEL_OPTION) {
            // Reached each time the user cancels: a warning is shown and the loop opens the dialog
            // again. Only CANCEL_OPTION repeats the dialog, so an approve or an error return ends
            // the loop.
            String title = BUNDLE.getString("ManufacturingLog.formatcheck.title");
            String msg = String.format(BUNDLE.getString("ManufacturingLog.formatcheck.message"), 2000);
            TestableJOptionPane.showMessageDialog(msg, title, JOptionPane.WARNING_MESSAGE);
        }
        // Runs with whatever file the chooser holds after the loop, which is at least the preset
        // name.
        manufacturingLog.saveToFile(fc.getSelectedFile());
    }

    /**
     * Returns false only when the log path is invalid, and then nothing is shown or saved. With a
     * valid path it returns true whether or not the user agrees to save, and the save dialog that
     * follows can still be cancelled.
     */
    public boolean saveOnExit() throws ConfigurationNotFoundException {
        if (manufacturingLog.isManufacturerlogPathValid()) {
            if (manufacturingLog.isManufacturingLogTooBig()) {
                String title = BUNDLE.getString("ManufacturingLog.sizecheck.title");
                String msg = String.format(
                        BUNDLE.getString("ManufacturingLog.sizecheck.message"),
                        2000);
                int selection = TestableJOptionPane.showConfirmDialog(msg, title, JOptionPane.YES_NO_OPTION);
                if (selection == JOptionPane.YES_OPTION) {
                    saveManufactureLogToFile();
                    return true;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

}
