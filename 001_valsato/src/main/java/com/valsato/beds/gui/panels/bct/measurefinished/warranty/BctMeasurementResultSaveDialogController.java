package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for {@link BctMeasurementResultSaveDialog}.
 */
public class BctMeasurementResultSaveDialogController implements WarrantyCaseChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BctMeasurementResultSaveDialogController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Key in the global settings that holds the canonical path of the last folder chosen in the
     * folder chooser.
     */
    private static final String PROPERTY_LAST_OPENED_FOLDER = "last_opened_folder";
    /**
     * Values stored under the document property "title". ButtonEnablement tells the path and date
     * documents apart only by these values.
     */
    private static final String PATH_DOCUMENT_TITLE = "Path";
    private static final String DATE_DOCUMENT_TITLE = "Date";

    private final BctMeasurementResultSaveDialog bctMeasurementResultSaveDialog;
    private final ButtonEnablement buttonEnablement;
    /**
     * Captured from the date field before any validation repaints it, so it is the field's
     * original border. invalidBorder wraps it in a 2-pixel frame.
     */
    private final transient Border validBorder;
    private final transient Border invalidBorder;
    /**
     * Non-null only while the chooser dialog is showing. It is reset to null after showOpenDialog
     * returns.
     */
    private JFileChooser folderChooser;
    /**
     * True only when the warranty case is ENERGY_WITHIN_RANGE. In that case an empty date is
     * accepted.
     */
    private boolean batteryIsNoWarrantyCase;

    /**
     * Creates a new instance.
     * 
     * @param bctMeasurementResultSaveDialog
     *            the view
     * @param currentWarrantyCase
     *            the current warranty case
     */
    public BctMeasurementResultSaveDialogController(final BctMeasurementResultSaveDialog bctMeasurementResultSaveDialog,
            final WarrantyCase currentWarrantyCase) {
        LOGGER.debug("Create BctMeasurementResultSaveDialogController");
        this.bctMeasurementResultSaveDialog = bctMeasurementResultSaveDialog;

        validBorder = this.bctMeasurementResultSaveDialog.getTextFieldDate().getComponentDateTextField().getBorder();
        invalidBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2),
                validBorder);

        final ButtonModel buttonModel = this.bctMeasurementResultSaveDialog.getOKButton().getModel();

        final Document filePath = this.bctMeasurementResultSaveDialog.getTextFieldFile().getDocument();
        // Titles must be set before the documents are registered, since addDocument validates at
        // once and identifies documents by title.
        filePath.putProperty("title", PATH_DOCUMENT_TITLE);
        final Document manufactureDate = this.bctMeasurementResultSaveDialog.getTextFieldDate()
                .getComponentDateTextField().getDocument();
        manufactureDate.putProperty("title", DATE_DOCUMENT_TITLE);

        // Set before ButtonEnablement is built, because registering the date document checks an
        // empty date against this flag.
        updateBatteryIsNoWarrantyFlag(currentWarrantyCase);

        buttonEnablement = new ButtonEnablement(buttonModel);
        buttonEnablement.addDocument(filePath);
        // Each addDocument re-evaluates every registered document. After the second call, the
        // button reflects both fields.
        buttonEnablement.addDocument(manufactureDate);

        // Setting the text fires insertUpdate, so the button state is re-evaluated for the
        // preloaded folder.
        this.bctMeasurementResultSaveDialog.getTextFieldFile().setText(getPathForFile().getPath());

        this.bctMeasurementResultSaveDialog.getOKButton().addActionListener(l -> onOKClicked());
        this.bctMeasurementResultSaveDialog.getShowFileChooserDialogButton()
                .addActionListener(l -> onFileDirectoryClicked());
    }

    /**
     * Takes the path as it stands in the text field. The OK button is enabled only while that path
     * exists and the date is valid.
     */
    private void onOKClicked() {
        bctMeasurementResultSaveDialog
                .setSelectedPath(new File(bctMeasurementResultSaveDialog.getTextFieldFile().getText()));
        bctMeasurementResultSaveDialog.setVisible(false);

    }

    /**
     * Listener for button.
     */
    private void onFileDirectoryClicked() {
        // Prevents a second chooser from opening while one is already showing.
        if (folderChooser == null) {

            prepareFolderChooser();
            // User must choose a folder, but a FileFilter excludes the visibility of files in the browser
            folderChooser.setFileFilter(new FileNameExtensionFilter("Portable Document Format (.pdf)", "pdf"));

            folderChooser.setCurrentDirectory(getPathForFile());

            // Blocks until the user approves or cancels, or until closeFileChooser cancels the
            // selection.
            final int returnValue = folderChooser.showOpenDialog(bctMeasurementResultSaveDialog);
            // User has confirmed the dialog
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                final File selectedFolder = folderChooser.getSelectedFile();
                bctMeasurementResultSaveDialog.getTextFieldFile().setText(selectedFolder.getPath());

                try {
                    // Stores the canonical path so the next chooser starts in this folder. If
                    // storing fails, the error is only logged and the text field keeps the chosen
                    // path.
                    SettingsProxy.getInstance().getGlobalSettings()
                            .setProperty(PROPERTY_LAST_OPENED_FOLDER, selectedFolder.getCanonicalPath());
                } catch (ConfigurationNotFoundException | IOException ex) {
                    LOGGER.error("Error in forceReportSave: ", ex);
                }
                LOGGER.info("Seletected folder from user: {}", selectedFolder);

            }

            // Dropped so the next click builds a fresh chooser and closeFileChooser has nothing to
            // cancel.
            folderChooser = null;
        }
    }

    /**
     * Close FileChooser (only if opened).
     */
    public void closeFileChooser() {
        if (folderChooser != null) {
            folderChooser.cancelSelection();
        }
    }

    /**
     * Some properties for the folderChooser.
     */
    private void prepareFolderChooser() {
        folderChooser = new JFileChooser() {

            @Override
            public void approveSelection() {
                // Approval is ignored unless the selection is an existing directory. A typed name
                // that does not exist leaves the chooser open.
                final File f = getSelectedFile();
                // Only true if the user has selected an existing directory
                if (f.exists() && f.isDirectory()) {
                    super.approveSelection();
                }
            }

        };

        folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        folderChooser.setName("dlgChooseFolderReport");
        folderChooser.setDialogTitle(BUNDLE.getString("MeasurementFinishedPanel.BCT_Report.FolderChooser"));
        // Without the accept-all filter, only the PDF filter is offered.
        folderChooser.setAcceptAllFileFilterUsed(false);
        folderChooser.setApproveButtonText(BUNDLE.getString("EBikeSettingsTab.btnManufactureLogLocation.text"));
        folderChooser.setApproveButtonToolTipText(BUNDLE.getString("MeasurementFinishedPanel.BCT_Report.FolderChooser"));
    }

    /**
     * Return the last folder that was used. Or the default directory, if it is no directory or an error occurs.
     * 
     * @return the last used folder
     */
    private File getPathForFile() {
        File lastSelectedFolder;
        try {
            lastSelectedFolder = new File(SettingsProxy.getInstance().getGlobalSettings()
                    .getProperty(PROPERTY_LAST_OPENED_FOLDER));
            // Falls back to the platform default directory when the stored folder no longer exists
            // or is not a directory.
            if (!lastSelectedFolder.isDirectory()) {
                lastSelectedFolder = new File(FileSystemView.getFileSystemView().getDefaultDirectory().getPath());
            }
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Could not read last selected folder. Using default path. ", ex);
            lastSelectedFolder = new File(FileSystemView.getFileSystemView().getDefaultDirectory().getPath());
        }
        return lastSelectedFolder;
    }

    /**
     * Shows the purchase date border according to the user input.
     * 
     * <p>
     * Invalid entries get a "red frame".
     * 
     * @param valid
     *            true if the border should be valid
     */
    private void paintPurchaseDateBorder(final boolean valid) {
        final JTextField txtField = bctMeasurementResultSaveDialog.getTextFieldDate().getComponentDateTextField();
        txtField.setBorder(valid ? validBorder : invalidBorder);
    }

    // from WarrantyCaseChangedListener
    /**
     * Enables or disables the 'OK' button according to whether the entered warranty data is correct.
     * @param warrantyCase how the battery was used
     */
    @Override
    public void onWarrantyCaseChanged(final WarrantyCase warrantyCase) {
        // The flag must be updated before revalidation, since an empty date is judged by it.
        updateBatteryIsNoWarrantyFlag(warrantyCase);
        buttonEnablement.documentChanged();
    }

    /**
     * Point of change of the state 'batteryIsNoWarrantyCase'.
     * 
     * @param newWarrantyCase new state.
     */
    private synchronized void updateBatteryIsNoWarrantyFlag(final WarrantyCase newWarrantyCase) {

        // Every other case, including UNKNOWN, requires a purchase date.
        batteryIsNoWarrantyCase = newWarrantyCase == WarrantyCase.ENERGY_WITHIN_RANGE;
        LOGGER.debug("Flag 'batteryIsNoWarrantyCase' has been updated to '{}'", batteryIsNoWarrantyCase);
    }

    // from WarrantyCaseChangedListener
    /**
     * Close window "cause of missing warranty configuration". 
     */
    @Override
    public void onWarrantyConditionsMissing() {
        LOGGER.info("Close window 'cause of missing warranty condition parameters.");
        // Closing also cancels any open folder chooser and clears the date.
        bctMeasurementResultSaveDialog.close();
    }

    /**
     * Enables or disables a button depending on the validity of the registered documents.
     */
    private class ButtonEnablement implements DocumentListener {

        private final ButtonModel buttonModel;

        // documents for the file name and the manufacture date.
        private final List<Document> documents;

        /**
         * @param buttonModel model of the button to enable or disable
         */
        public ButtonEnablement(final ButtonModel buttonModel) {
            documents = new ArrayList<>();

            this.buttonModel = buttonModel;
        }

        /**
         * Add Document for the check.
         * 
         * @param document javax.swing.text.Document
         */
        public void addDocument(final Document document) {
            document.addDocumentListener(this);
            documents.add(document);
            documentChanged();
        }

        /**
         * Activate or deactivate button based on valid data. Data is valid, if all {@link #isElementValid(Document) elements} are valid.
         */
        public void documentChanged() {
            // There is no early exit. Every document is checked, so the date field's border is
            // repainted on each change even when the path is already invalid.
            boolean valid = true;
            for (final Document document : documents) {
                if (!isElementValid(document)) {
                    valid = false;
                }
            }
            buttonModel.setEnabled(valid);
        }

        /**
         * Element is valid, if it is a {@link #isManufactureDateTextField(Document) text field} with a {@link #isManufactureDateTextFieldValid(Document) valid date}, or if it is a {@link #isSaveReportPathTextField(Document) save report path text field}
         * with a {@link #isSaveReportPathTextFieldValid(Document) valid path}, or if it is none of both.
         * 
         * @param document
         * @return true element is valid
         */
        private boolean isElementValid(final Document document) {
            if (isManufactureDateTextField(document)) {
                return isManufactureDateTextFieldValid(document);
            } else if (isSaveReportPathTextField(document)) {
                return isSaveReportPathTextFieldValid(document);
            }
            // Documents without a known title never block the button.
            return true;
        }

        /**
         * Checks if the manufacture date text field document is valid.
         * 
         * @param document the manufacture date document
         * @return true if the manufacture date is valid.
         */
        private boolean isManufactureDateTextFieldValid(final Document document) {
            final boolean valid = isDateValid(document);
            // Validation has a side effect: the date field border is repainted on every check.
            paintPurchaseDateBorder(valid);
            return valid;
        }

        /**
         * A valid date is a non blank date which is not in the future or an empty one, if the warrant case flag 'batteryIsNoWarrantyCase'={@code true}.
         * 
         * @param dateDocument document which includes an entered date
         * @return true if the entered date is valid
         */
        private boolean isDateValid(final Document dateDocument) {
            final String date = getDateString(dateDocument);

            // A null text from getDateString counts as blank.
            if (StringUtils.isNotBlank(date)) {
                try {
                    // Today counts as valid; only dates after today are rejected. For example,
                    // today's date passes and tomorrow's fails.
                    return !isDateInTheFuture(date);
                } catch (DateTimeParseException e) {
                    LOGGER.debug("Error parsing purchase date from BctMeasurementResultSaveDialog%n{}", e.getMessage());
                    return false;
                }
            } else {
                /* NOTE: An empty date is only valid if the battery is no warranty case. */
                return batteryIsNoWarrantyCase;
            }
        }

        /**
         * Returns the date as a string from the passed document.
         * 
         * @param dateDocument document which includes an entered date
         * @return string date. Null if an error occurs.
         */
        private String getDateString(final Document dateDocument) {
            String date = null;
            try {
                date = dateDocument.getText(0, dateDocument.getLength());
            } catch (BadLocationException | DateTimeParseException ex) {
                LOGGER.warn("Error parsing purchase date from BctMeasurementResultSaveDialog", ex);
            }

            return date;
        }

        /**
         * Checks if the date in the string is in the future compared to the current date.
         * 
         * @param dateString date string
         * @return true - if a date is in the future. false - if the date is today or in the past.
         */
        private boolean isDateInTheFuture(final String dateString) {
            // Pattern and locale follow the current application locale, so the same text may parse
            // differently after a locale change.
            final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(I18NDateTimesFormats.getDateFormatterByCurrentLocale(), I18NUtil.getLocale());
            final LocalDate purchaseDate = LocalDate.parse(dateString, formatter);
            // Uses the current date of the system clock in the default time zone.
            final LocalDate today = LocalDate.now();

            return purchaseDate.isAfter(today);
        }

        /**
         * Is the document of the manufacture date text field?
         * 
         * @param document the document to check
         * @return whether the document is the document of the manufacture date text field.
         */
        private boolean isManufactureDateTextField(final Document document) {
            // Casts the property to String. StringUtils.equals returns false when the property is
            // null.
            return StringUtils.equals(DATE_DOCUMENT_TITLE, (String) document.getProperty("title"));
        }

        /**
         * Is the document of the save report path text field?
         * 
         * @param document the document to check
         * @return whether the document is the document of the save report path text field.
         */
        private boolean isSaveReportPathTextField(final Document document) {
            return StringUtils.equals(PATH_DOCUMENT_TITLE, (String) document.getProperty("title"));
        }

        /**
         * Check the validity of document containing the path of the report.
         * 
         * @param document the document to check
         * @return whether the document is a valid path.
         */
        private boolean isSaveReportPathTextFieldValid(final Document document) {
            try {
                // Empty text is invalid. Any existing path passes, whether it is a file or a
                // directory.
                return document.getLength() > 0 && new File(document.getText(0, document.getLength())).exists();
            } catch (BadLocationException e) {
                LOGGER.error("Failed to get text from textfield of save path", e);
                return false;
            }
        }

        /**
         * All three event kinds, including attribute changes, trigger a full re-check.
         */
        @Override
        public void insertUpdate(final DocumentEvent e) {
            documentChanged();
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            documentChanged();
        }

        @Override
        public void changedUpdate(final DocumentEvent e) {
            documentChanged();
        }
    }
}
