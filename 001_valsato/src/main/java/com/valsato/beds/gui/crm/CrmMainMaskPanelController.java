/*
 * Drives a Swing form for CRM service cases. It builds the panel through the factory, puts
 * listeners on each field and keeps the send button enabled only while every field check passes.
 * Most fields count as valid when CrmHelper.isBorderValid accepts their border, while the contact
 * mail uses a flag set through the TextFieldListener callbacks. validateBtnSend runs again
 * whenever a listener, the checkbox, the manual configuration model or the mail state changes.
 * Choosing a case number loads a stored report, which comes back through onLoadingServiceCase and
 * is copied into the fields on the event queue. resetFormularToInitValues clears the form back to
 * defaults taken from global settings.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.DocumentSizeFilter;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.crmclient.report.api.RetrievedReportData;
import com.valsato.beds.service.crmclient.report.impl.CrmAttachmentControllerImpl;
import com.valsato.beds.service.crmclient.xml.DUxxxManualType;
import com.valsato.beds.service.crmclient.xml.EBikeCRMType;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.SpecialCharacterFilter;
import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.Collator;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrmMainMaskPanelController implements TextField.TextFieldListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrmMainMaskPanelController.class);
    /**
     * Length limit for the case number editor, which gets a pattern that accepts text like
     * EB-123456-AB12: six or more digits, then four uppercase letters or digits.
     */
    private static final int MAX_CHAR_CASE_NUMBER = 30;
    /**
     * Length limit for the error description, enforced by a DocumentSizeFilter wrapped inside a
     * SpecialCharacterFilter.
     */
    private static final int MAX_CHAR_ERROR_DESCRIPTION = 1500;

    /**
     * Global settings keys written on each send and read on reset, so the last used country and
     * contact name are filled in again.
     */
    private static final String CONFIG_COUNTRY = "crm_country";
    private static final String CONFIG_CUSTOMER_NAME = "crm_customer_name";

    /**
     * Red two-pixel border that marks a field as invalid; validateBtnSend reads borders back, so
     * setting or clearing this border decides whether a field blocks sending.
     */
    protected static final LineBorder BORDER_INVALID = new LineBorder(Color.red, 2, false);
    /**
     * Same red as the invalid border, used for the text of the informed-customer checkbox while it
     * is unticked.
     */
    protected static final Color FOREGROUND_INVALID = BORDER_INVALID.getLineColor();

    /**
     * UIManager keys for the look-and-feel default border and foreground of text fields.
     */
    protected static final String TEXT_FIELDBORDER = "TextField.border";
    protected static final String TEXT_FIELDFOREGROUND = "TextField.foreground";

    /**
     * Stays false until the mail field reports itself valid through onValidationStateChanged;
     * until then send stays disabled.
     */
    private boolean contactMailValid = false;
    /**
     * Last mail text reported by onValueChanged and passed to buttonSendPress; it stays null until
     * the first callback arrives.
     */
    private String contactMailText;

    private final CrmMainTabPanelController crmMainTabPanelController;
    private final CrmInternalFactory crmFactory;

    private final CrmMainMaskPanel panel;
    /**
     * Empty while no manual configuration has been entered; an empty model marks the manual
     * configuration button invalid whenever that button is visible.
     */
    private Optional<CrmManualConfigurationDialogModel> optionalCrmManualConfigurationDialogModel = Optional.ofNullable(null);
    private final CrmManualConfigurationDialogController crmManualConfigurationDialogController;
    /**
     * Null when global settings are missing, in which case the case number combo has no history
     * entries and no numbers are stored.
     */
    private CrmLatestsServiceCases crmLatestsServiceCases;
    /**
     * Kept in a field so it can be detached and reattached around model and editor changes made by
     * code, which must not start a case load.
     */
    private ItemListener cmbServiceCaseNumberItemListener;
    /**
     * Set when a loaded case is shown and cleared on reset; the case number listener uses it to
     * decide whether an emptied case number resets the form.
     */
    private RetrievedReportData retrievedReportData;
    /**
     * Shared with the product family listener, which gets this same instance.
     */
    private CrmDocumentListener txtSerialNumberListener;

    /**
     * Order matters: the panel must exist before the init methods touch its fields, the history
     * must be created before initDialog fills the case number combo, and reset runs last so the
     * listeners installed by initDialog see the default values.
     */
    CrmMainMaskPanelController(CrmMainTabPanelController crmMainTabPanelController, CrmInternalFactory crmFactory) {
        this.crmMainTabPanelController = crmMainTabPanelController;
        this.crmFactory = crmFactory;
        this.crmManualConfigurationDialogController = crmFactory.createCrmManualConfigurationDialogController(this);
        this.panel = crmFactory.createCrmMainMaskPanel(this);
        initCrmLatestServiceCases();
        initDialog();
        resetFormularToInitValues();
    }

    private void initCrmLatestServiceCases() {
        try {
            // A missing global settings configuration is not fatal here; the field falls back to
            // null and the form works without history.
            this.crmLatestsServiceCases = crmFactory.createCrmLatestsServiceCases(SettingsProxy.getInstance().getGlobalSettings());
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.debug("Global settings configuration was not found. Continue without the latest service cases");
            this.crmLatestsServiceCases = null;
        }
    }

    private void initDialog() {
        // Created before initCmbProductfamily because that method hands this listener to the
        // product family listener; it is attached to the serial number document only afterwards.
        txtSerialNumberListener = new CrmDocumentListener(this, this.panel.getTxtSerialNumber(), false, null);

        initCmbCountry();
        initGeneralJTextField(this.panel.getTxtCustomnumber());
        initCmbCasenumber();
        initCmbProductfamily();
        this.panel.getTxtSerialNumber().getDocument().addDocumentListener(txtSerialNumberListener);
        initGeneralJTextField(this.panel.getTxtPartNumber());
        initTxtPurchaseDate();
        initGeneralJTextField(this.panel.getTxtContactName());
        initAttachments();
        initTxtErrorDescription();
        initChbInformedCustomer();
        initBtnSend();
        initBtnManualConfiguration();
    }

    private void initCmbCountry() {
        // Takes every enum constant whose name starts with COUNTRY_ as a country entry.
        List<CrmComboBoxItem> elements = new ArrayList<>();
        for (CrmComboBoxItem item : CrmComboBoxItem.values()) {
            if (StringUtils.startsWith(item.name(), "COUNTRY_")) {
                elements.add(item);
            }
        }
        // Sorts by display text with a collator for the default locale, so names order by the
        // user's language rules rather than by raw character codes.
        Collections.sort(elements, (o1, o2) -> {
            return Collator.getInstance(Locale.getDefault()).compare(o1.toString(), o2.toString());
        });
        this.panel.getCmbCountry().setModel(new DefaultComboBoxModel(elements.toArray()));
        this.panel.getCmbCountry().addItemListener(event -> {
            // An index of -1 (as set on reset when no country is stored) gives the red border; any
            // selection restores the default combo border.
            if (this.panel.getCmbCountry().getSelectedIndex() >= 0) {
                this.panel.getCmbCountry().setBorder(UIManager.getBorder("Combobox.border"));
            } else {
                this.panel.getCmbCountry().setBorder(BORDER_INVALID);
            }
            this.validateBtnSend();
        });
    }

    private void initGeneralJTextField(JTextComponent generalTextField) {
        // Each text field gets its own CrmDocumentListener bound to that component, with the same
        // false and null arguments as the serial number listener.
        generalTextField.getDocument().addDocumentListener(new CrmDocumentListener(this, generalTextField, false, null));
    }

    private void initCmbCasenumber() {
        // Runs while the listener field is still null, so filling the history cannot start a case
        // load.
        updateCmbCasenumberEntries();
        CrmComboBoxEditor crmComboBoxEditor = new CrmComboBoxEditor(MAX_CHAR_CASE_NUMBER, "EB\\-([0-9]{6,})\\-([0-9A-Z]{4})", this);
        cmbServiceCaseNumberItemListener = event -> {
            // Reacts only to selections, not deselections, and only while the CRM tab is active,
            // so changes on other tabs load nothing.
            if ((event.getStateChange() == ItemEvent.SELECTED) && crmMainTabPanelController.isCrmTabActive()) {
                String caseNumber = event.getItem().toString();
                // Emptying the case number after a case was loaded clears the whole form; emptying
                // it with nothing loaded is ignored.
                if (StringUtils.isEmpty(caseNumber) && retrievedReportData != null) {
                    resetFormularToInitValues();
                } else if (CrmHelper.isBorderValid(this.panel.getCmbCasenumber().getBorder()) && !StringUtils.isEmpty(caseNumber)) {
                    loadServiceCase(event.getItem().toString());
                }
            }
        };
        this.panel.getCmbCasenumber().setEditor(crmComboBoxEditor);
        this.panel.getCmbCasenumber().addItemListener(cmbServiceCaseNumberItemListener);
    }

    private void updateCmbCasenumberEntries() {
        JComboBox<String> cmbCasenumber = this.panel.getCmbCasenumber();
        // Detached so that setModel and setSelectedItem below do not fire a SELECTED event and
        // reload a case.
        cmbCasenumber.removeItemListener(this.cmbServiceCaseNumberItemListener);
        Object selectedItem = cmbCasenumber.getSelectedItem();
        // Without global settings there is no case number history
        String[] latestServiceCases = this.crmLatestsServiceCases != null
                ? this.crmLatestsServiceCases.getLatestServiceCases().toArray(new String[0]) : new String[0];
        cmbCasenumber.setModel(new DefaultComboBoxModel<>(latestServiceCases));
        cmbCasenumber.setSelectedItem(selectedItem);
        cmbCasenumber.addItemListener(this.cmbServiceCaseNumberItemListener);
    }

    private void initCmbProductfamily() {
        // Unlike the countries, product families keep enum declaration order, which matters
        // because setNotAttachmentFieldsToEnabled treats index 0 like no selection for the serial
        // and part number fields.
        List<CrmComboBoxItem> elements = new ArrayList<>();
        for (CrmComboBoxItem item : CrmComboBoxItem.values()) {
            if (StringUtils.startsWith(item.name(), "PRODUCT_FAMILY_")) {
                elements.add(item);
            }
        }
        this.panel.getCmbProductfamily().setModel(new DefaultComboBoxModel(elements.toArray()));
        this.panel.getCmbProductfamily().addItemListener(new CrmItemListenerProductFamily(this.panel, this, txtSerialNumberListener,
                crmMainTabPanelController));
    }

    private void initTxtPurchaseDate() {
        DatePicker picker = this.panel.getTxtPurchaseDate();
        // Date changes go to CrmDateChangeListener; reset puts the red border on the date text
        // field, so a date must be chosen before sending.
        picker.addDateChangeListener(new CrmDateChangeListener(this.panel, this));
    }

    private void initAttachments() {
        ArrayList<CrmAttachmentPanelController> attachmentControllerList = this.panel.getAttachmentControllerList();
        attachmentControllerList.forEach(crmAttachmentPanelController -> {
            // Gives each attachment panel controller a back-reference so it can call this
            // controller.
            crmAttachmentPanelController.setCrmMainMaskPanelController(this);
        });
    }

    private void initTxtErrorDescription() {
        ((AbstractDocument) this.panel.getTxtErrorDescription().getDocument()).setDocumentFilter(new SpecialCharacterFilter(new DocumentSizeFilter(MAX_CHAR_ERROR_DESCRIPTION)));
        initGeneralJTextField(this.panel.getTxtErrorDescription());
    }

    private void initChbInformedCustomer() {
        this.panel.getChbInformedCustomer().addChangeListener((ChangeEvent e) -> {
            // The box must be ticked before sending; while unticked its text is red.
            if (this.panel.getChbInformedCustomer().isSelected()) {
                this.panel.getChbInformedCustomer().setForeground(this.panel.getForeground());
            } else {
                this.panel.getChbInformedCustomer().setForeground(FOREGROUND_INVALID);
            }
            this.validateBtnSend();
        });
    }

    private void initBtnSend() {
        this.panel.getBtnSend().addActionListener((ActionEvent e) -> {
            // Disabled first so a second click cannot start another send while this one runs.
            this.panel.getBtnSend().setEnabled(false);
            writeGlobalSettings();
            // A new attachment controller is built for each press.
            CrmAttachmentController crmAttachmentController = new CrmAttachmentController(new CrmAttachmentControllerImpl());
            crmMainTabPanelController.buttonSendPress(panel, optionalCrmManualConfigurationDialogModel, contactMailText,
                    crmAttachmentController, crmFactory.createCrmReportController());
        });
    }

    private void initBtnManualConfiguration() {
        this.panel.getBtnManualConfiguration().addActionListener((ActionEvent e) -> {
            // Opens the dialog with the current model, which may be empty.
            crmManualConfigurationDialogController.showDialogWithData(optionalCrmManualConfigurationDialogModel);
        });
    }

    void validateBtnManualConfiguration() {
        // Red only when no model exists and the button is visible; a hidden button always gets the
        // default border and so never blocks sending.
        if (!optionalCrmManualConfigurationDialogModel.isPresent() && this.panel.getBtnManualConfiguration().isVisible()) {
            this.panel.getBtnManualConfiguration().setBorder(new CompoundBorder(BORDER_INVALID, UIManager.getBorder("Button.border")));
        } else {
            this.panel.getBtnManualConfiguration().setBorder(UIManager.getBorder("Button.border"));
        }
    }

    private void writeGlobalSettings() {
        try {
            // The cast expects a CrmComboBoxItem; send can only be enabled while a country index
            // is selected. A settings failure is logged at SEVERE and the send goes ahead.
            SettingsProxy.getInstance().getGlobalSettings().setProperty(CONFIG_COUNTRY, ((CrmComboBoxItem) this.panel.getCmbCountry().getSelectedItem()).getValue());
            SettingsProxy.getInstance().getGlobalSettings().setProperty(CONFIG_CUSTOMER_NAME, this.panel.getTxtContactName().getText());
        } catch (ConfigurationNotFoundException ex) {
            java.util.logging.Logger.getLogger(CrmMainMaskPanelController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    void validateBtnSend() {
        // Any single failing check disables send: unselected combos, red borders, an invalid mail,
        // an unticked informed-customer box, a missing manual configuration, or an attachment
        // still compressing.
        boolean hasInvalidFields = this.panel.getCmbCountry().getSelectedIndex() < 0
                || !CrmHelper.isBorderValid(this.panel.getTxtCustomnumber().getBorder())
                || !CrmHelper.isBorderValid(this.panel.getCmbCasenumber().getBorder())
                || this.panel.getCmbProductfamily().getSelectedIndex() < 0
                || !CrmHelper.isBorderValid(this.panel.getTxtSerialNumber().getBorder())
                || !CrmHelper.isBorderValid(this.panel.getTxtPartNumber().getBorder())
                || !CrmHelper.isBorderValid(this.panel.getTxtPurchaseDate().getComponentDateTextField().getBorder())
                || !CrmHelper.isBorderValid(this.panel.getTxtContactName().getBorder())
                || !contactMailValid
                || !CrmHelper.isBorderValid(this.panel.getTxtErrorDescription().getBorder())
                || !this.panel.getChbInformedCustomer().isSelected()
                || !CrmHelper.isBorderValid(this.panel.getBtnManualConfiguration().getBorder())
                || isAtLeastOneCompressionRunning();
        this.panel.getBtnSend().setEnabled(!hasInvalidFields);
    }

    private boolean isAtLeastOneCompressionRunning() {
        // True as soon as any attachment controller reports a running compression; send stays
        // disabled until validateBtnSend is called again after it ends.
        return this.panel.getAttachmentControllerList().stream().anyMatch((crmAttachmentPanelController) -> {
            return crmAttachmentPanelController.isCompressionRunning();
        });
    }

    final void resetFormularToInitValues() {
        // Cleared first so the case number listener no longer treats a case as loaded.
        retrievedReportData = null;
        /* Set default values from global settings configuration. */
        try {
            String country = SettingsProxy.getInstance().getGlobalSettings().getProperty(CONFIG_COUNTRY, "");
            if (StringUtils.isNotBlank(country)) {
                // A stored value X selects constant COUNTRY_X; valueOf throws
                // IllegalArgumentException when no such constant exists, which the catch turns
                // into no selection.
                CrmComboBoxItem countryItem = CrmComboBoxItem.valueOf("COUNTRY_" + country);
                this.panel.getCmbCountry().setSelectedItem(countryItem);
            } else {
                this.panel.getCmbCountry().setSelectedIndex(-1);
            }
        } catch (ConfigurationNotFoundException | IllegalArgumentException ex) {
            LOGGER.error("Failed to read {} settings from global settings configuration. Default settings used.", CONFIG_COUNTRY, ex);
            this.panel.getCmbCountry().setSelectedIndex(-1);
        }

        String customerNumber = "";
        try {
            // Falls back to an empty customer number when the settings cannot be read.
            customerNumber = SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_customerNumber", customerNumber);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to read customer number settings from global settings configuration. Default settings used.", ex);
        }
        this.panel.getTxtCustomnumber().setText(customerNumber);
        // Reloads the history, then clears both the selection and the editor text.
        updateCmbCasenumberEntries();
        this.panel.getCmbCasenumber().setSelectedIndex(-1);
        this.panel.getCmbCasenumber().getEditor().setItem("");
        this.panel.getCmbProductfamily().setSelectedIndex(-1);
        this.panel.getTxtSerialNumber().setText("");
        this.panel.getTxtPartNumber().setText("");
        this.panel.getTxtPurchaseDate().clear();
        // Clearing the date leaves the field flagged invalid until a date is chosen again.
        this.panel.getTxtPurchaseDate().getComponentDateTextField().setBorder(BORDER_INVALID);
        this.panel.getChbCrossExchange().setSelected(false);

        try {
            // If the settings cannot be read, setText is skipped and the field keeps its previous
            // text.
            this.panel.getTxtContactName().setText(SettingsProxy.getInstance().getGlobalSettings().getProperty(CONFIG_CUSTOMER_NAME, ""));
        } catch (ConfigurationNotFoundException | IllegalArgumentException ex) {
            LOGGER.error("Failed to read {} settings from global settings configuration. Default settings used.", CONFIG_CUSTOMER_NAME, ex);
        }

        String customerMail = "";
        try {
            // Falls back to an empty mail address when the settings cannot be read.
            customerMail = SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_customerEMail", customerMail);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to read flash assistant settings from global settings configuration. Default settings used.", ex);
        }
        this.panel.getTxtContactMail().setText(customerMail);

        this.panel.getTxtErrorDescription().setText("");
        // The description starts invalid after clearing, and the box is unticked and red, so send
        // cannot be enabled straight after a reset.
        this.panel.getTxtErrorDescription().setBorder(BORDER_INVALID);
        this.panel.getChbInformedCustomer().setSelected(false);
        this.panel.getChbInformedCustomer().setForeground(BORDER_INVALID.getLineColor());

        this.panel.getAttachmentControllerList().forEach((attachmentController) -> {
            // Each attachment slot loses its file and becomes writable again.
            attachmentController.setSelectedFile(null, CrmAttachmentPanelController.COMPRESSION_STATE.UNCOMPRESSED);
            attachmentController.setReadOnly(false);
        });
        // Serial and part number stay disabled because the product family index is -1 at this
        // point.
        this.setNotAttachmentFieldsToEnabled(true);
        // Clearing the model also recomputes the manual configuration border and the send button.
        this.setOptionalCrmManualConfigurationDialogModel(Optional.ofNullable(null));
        // Also closes the dialog, handing it a fresh empty model.
        this.crmManualConfigurationDialogController.closeDialog(true, new CrmManualConfigurationDialogModel());
    }

    /* Methods to manage attachment*/
    ArrayList<File> getAllNotReadOnlyAttachments() {
        // Collects the distinct files of writable slots in slot order; a file chosen in two slots
        // appears once, compared with equals.
        ArrayList<File> fileList = new ArrayList<>();
        this.panel.getAttachmentControllerList().forEach((attachmentController) -> {
            File attachment = attachmentController.getSelectedFile();
            if (!attachmentController.isReadOnly() && attachment != null && !fileList.contains(attachment)) {
                fileList.add(attachment);
            }
        });
        return fileList;
    }

    ArrayList<File> getAllReadOnlyAttachments() {
        // Same as the writable case but for read-only slots, again dropping duplicates by equals.
        ArrayList<File> fileList = new ArrayList<>();
        this.panel.getAttachmentControllerList().forEach((attachmentController) -> {
            File attachment = attachmentController.getSelectedFile();
            if (attachmentController.isReadOnly() && attachment != null && !fileList.contains(attachment)) {
                fileList.add(attachment);
            }
        });
        return fileList;
    }

    void setAttachmentReadOnly(File file) {
        if (file != null) {
            this.panel.getAttachmentControllerList().forEach((attachmentController) -> {
                File attachment = attachmentController.getSelectedFile();
                // Compares by reference, so only slots that hold this exact File object become
                // read-only; an equal File built elsewhere is left writable.
                if (attachment != null && attachment == file) {
                    attachmentController.setReadOnly(true);
                }
            });
        }
    }

    /* Methods to manage formular*/
    void setNotAttachmentFieldsToEnabled(boolean enabled) {
        // Serial and part number are enabled only when a product family above index 0 is chosen,
        // so index 0 or -1 keeps them disabled; the manual configuration dialog fields follow the
        // same flag.
        this.panel.getChbCrossExchange().setEnabled(enabled);
        this.panel.getChbInformedCustomer().setEnabled(enabled);
        this.panel.getCmbCountry().setEnabled(enabled);
        this.panel.getCmbProductfamily().setEnabled(enabled);
        this.panel.getCmbCasenumber().setEnabled(enabled);
        this.panel.getTxtContactMail().setEnabled(enabled);
        this.panel.getTxtContactName().setEnabled(enabled);
        this.panel.getTxtCustomnumber().setEnabled(enabled);
        this.panel.getTxtErrorDescription().setEnabled(enabled);
        this.panel.getTxtPurchaseDate().setEnabled(enabled);
        this.panel.getTxtSerialNumber().setEnabled(enabled && (this.panel.getCmbProductfamily().getSelectedIndex() > 0));
        this.panel.getTxtPartNumber().setEnabled(enabled && (this.panel.getCmbProductfamily().getSelectedIndex() > 0));
        crmManualConfigurationDialogController.setAllDialogFieldsEnabled(enabled);
    }

    boolean isAllFieldsDisabledIgnoreAttachments() {
        // True only when all twelve non-attachment inputs are disabled; the buttons are not
        // checked.
        return !this.panel.getChbCrossExchange().isEnabled()
                && !this.panel.getChbInformedCustomer().isEnabled()
                && !this.panel.getCmbCountry().isEnabled()
                && !this.panel.getCmbProductfamily().isEnabled()
                && !this.panel.getCmbCasenumber().isEnabled()
                && !this.panel.getTxtContactMail().isEnabled()
                && !this.panel.getTxtContactName().isEnabled()
                && !this.panel.getTxtCustomnumber().isEnabled()
                && !this.panel.getTxtErrorDescription().isEnabled()
                && !this.panel.getTxtSerialNumber().isEnabled()
                && !this.panel.getTxtPartNumber().isEnabled()
                && !this.panel.getTxtPurchaseDate().isEnabled();
    }

    void setCaseNumberAndAddToHistory(String caseNumber, boolean shouldCaseNumberBeAddedToHistory) {
        // A null case number is ignored. It is added to the history only when asked and when
        // history exists.
        if (caseNumber != null) {
            if (shouldCaseNumberBeAddedToHistory && this.crmLatestsServiceCases != null) {
                this.crmLatestsServiceCases.addServiceCaseNumber(caseNumber);
                updateCmbCasenumberEntries();
            }
            // The listener is detached while the editor text is set, so showing the number does
            // not trigger a load.
            this.panel.getCmbCasenumber().removeItemListener(this.cmbServiceCaseNumberItemListener);
            this.panel.getCmbCasenumber().getEditor().setItem(caseNumber);
            this.panel.getCmbCasenumber().addItemListener(this.cmbServiceCaseNumberItemListener);
        }
    }

    String getCaseNumber() {
        // Reads the editor text, not the selected entry, so typed numbers that are not in the
        // history are returned too.
        return (String) this.panel.getCmbCasenumber().getEditor().getItem();
    }

    JPanel getCrmMainMaskPanel() {
        return this.panel;
    }

    @Override
    public void onValidationStateChanged(String componentName, boolean isValid, String value) {
        // Only the contact mail field changes state here; callbacks from other fields are ignored.
        if (StringUtils.equals(componentName, "txtContactMail")) {
            this.contactMailValid = isValid;
            this.validateBtnSend();
        }
    }

    @Override
    public void onValueChanged(String componentName, String newText) {
        if (StringUtils.equals(componentName, "txtContactMail")) {
            // Keeps the latest mail text for the send button.
            this.contactMailText = newText;
        }
    }

    void setOptionalCrmManualConfigurationDialogModel(Optional<CrmManualConfigurationDialogModel> optionalModel) {
        this.optionalCrmManualConfigurationDialogModel = optionalModel;
        // The manual configuration border is updated first because validateBtnSend reads that
        // border.
        this.validateBtnManualConfiguration();
        this.validateBtnSend();
    }

    private void loadServiceCase(String crmServiceCaseNumber) {
        LOGGER.debug("load crm service case {}", crmServiceCaseNumber);
        // A new loader is made for each load and gets the customer number from the field plus the
        // case number.
        CrmReportLoading crmRetrieveReportListener = this.crmFactory.createCrmRetrieveReportListener(this.crmMainTabPanelController, this);
        crmRetrieveReportListener.getReport(this.panel.getTxtCustomnumber().getText(), crmServiceCaseNumber);
    }

    void onLoadingServiceCase(RetrievedReportData data) {
        // Called by the loader; the form update is handed to the event queue through CrmHelper so
        // Swing components are changed there.
        CrmHelper.delegateToEventQueue(() -> showLoadedServiceCase(data), true);
    }

    private void showLoadedServiceCase(RetrievedReportData data) {
        retrievedReportData = data;

        EBikeCRMType loadedCrm = data.getReport();
        // Only error description, cross exchange and purchase date stay editable; the other loaded
        // fields are locked. XML text is mapped to enum items by prefix, for example a country
        // code becomes a COUNTRY_ item.
        setLoadedServiceCaseComponent(this.panel.getCmbCountry(), CrmComboBoxItem.getElementFromXmlText(loadedCrm.getIbd().getCountry(), "COUNTRY_"), false);
        setLoadedServiceCaseComponent(this.panel.getTxtCustomnumber(), loadedCrm.getIbd().getCustomerNumber(), false);
        setLoadedServiceCaseComponent((JComponent) this.panel.getTxtContactMail(), loadedCrm.getIbd().getContactEmail(), false);
        setLoadedServiceCaseComponent(this.panel.getTxtContactName(), loadedCrm.getIbd().getContactName(), false);
        setLoadedServiceCaseComponent(this.panel.getTxtErrorDescription(), loadedCrm.getCaseInfo().getErrorDescription(), true);
        setLoadedServiceCaseComponent(this.panel.getCmbProductfamily(), CrmComboBoxItem.getElementFromXmlText(loadedCrm.getCaseInfo().getProductFamily(), "PRODUCT_FAMILY_"), false);
        setLoadedServiceCaseComponent(this.panel.getChbCrossExchange(), loadedCrm.getCaseInfo().isCrossExchange(), true);
        setLoadedServiceCaseComponent(this.panel.getTxtPurchaseDate(), loadedCrm.getCaseInfo().getDateOfPurchase(), true);
        setLoadedServiceCaseComponent(this.panel.getTxtSerialNumber(), loadedCrm.getCaseInfo().getSerialNumberManual(), false);
        setLoadedServiceCaseComponent(this.panel.getTxtPartNumber(), loadedCrm.getCaseInfo().getPartNumberManual(), false);

        // Unticked on every load, so the user must confirm again before sending.
        this.panel.getChbInformedCustomer().setSelected(false);

        DUxxxManualType duManual = loadedCrm.getDuxxxmanual();
        // Without manual data in the report, the current manual configuration model is left as it
        // is.
        if (duManual != null) {
            CrmManualConfigurationDialogModel model = new CrmManualConfigurationDialogModel();

            // Boolean flags are turned into the text true or false so they map to the ABS_,
            // HIGHPOWERPORT_ and WALKASSISTANT_ items.
            model.setAbsVariant(CrmComboBoxItem.getElementFromXmlText(Boolean.toString(duManual.isEBikeAbsVariant()), "ABS_"));
            model.setApplicationId(CrmComboBoxItem.getElementFromXmlText(duManual.getApplicationId(), "APPLICATION_"));
            model.setBikeId(duManual.getBikeId());
            model.setBrand(duManual.getBrand());
            model.setExternalReference(duManual.getExternalReference());
            model.setGearratio(duManual.getGearRatio());
            model.setGeartype1(CrmComboBoxItem.getElementFromXmlText(duManual.getGearType1(), "GEARTYPE_1_"));
            model.setGeartype2(duManual.getGearType2());
            model.setHighPowerPort(CrmComboBoxItem.getElementFromXmlText(Boolean.toString(duManual.isHighPowerPort()), "HIGHPOWERPORT_"));
            model.setHighestGearratio(duManual.getHighestGearRatio());
            model.setLightOutput(CrmComboBoxItem.getElementFromXmlText(duManual.getLightOutput(), "LIGHT_OUTPUT_"));
            model.setLightPower(duManual.getLightPower());
            model.setLightSwitchStatus(CrmComboBoxItem.getElementFromXmlText(duManual.getLightSwitchStatus(), "LIGHT_SWITCH_STATUS_"));
            model.setLowestGearratio(duManual.getLowestGearRatio());
            model.setProductLine(CrmComboBoxItem.getElementFromXmlText(duManual.getProductLine(), "PRODUCT_LINE_"));
            model.setWalkassistant(CrmComboBoxItem.getElementFromXmlText(Boolean.toString(duManual.isWalkAssist()), "WALKASSISTANT_"));
            model.setWheelcircumference(duManual.getWheelCircumferenceValue());
            model.setWheelcircumferenceUnit(duManual.getWheelCircumferenceUnit());
            this.setOptionalCrmManualConfigurationDialogModel(Optional.ofNullable(model));
            // The loaded manual configuration is shown read-only in the dialog.
            crmManualConfigurationDialogController.setAllDialogFieldsEnabled(false);
        }
        // Hides the progress dialog once the fields are filled.
        this.crmFactory.getReceiveXmlDataProgressDialog().setVisible(false);
    }

    private void setLoadedServiceCaseComponent(JComponent component, Object newValue, boolean enabled) {
        // Dispatches on the component type and casts the value to match, such as a String for text
        // fields or a LocalDate for the date picker; a type not listed here only gets its enabled
        // flag set.
        if (component == null) {
            return;
        }
        if (component instanceof JTextComponent jTextComponent) {
            jTextComponent.setText((String) newValue);
        } else if (component instanceof JComboBox jComboBox) {
            jComboBox.setSelectedItem(newValue);
        } else if (component instanceof JCheckBox jCheckBox) {
            jCheckBox.setSelected((Boolean) newValue);
        } else if (component instanceof DatePicker datepicker) {
            datepicker.setDate((LocalDate) newValue);
        }
        component.setEnabled(enabled);
    }
}
