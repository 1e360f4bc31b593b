/*
 * Builds the CRM input mask dialog, attaches a listener to each field, fills the fields from
 * global settings, and enables the send button only while every field passes validation. Most
 * fields signal validity through their border, and validateBtnSend reads that back by checking for
 * a red LineBorder. The contact mail field instead reports through the TextFieldListener
 * callbacks, which update contactMailValid and contactMailText. Sending first saves the country
 * and contact name to global settings and then hands the dialog to CrmController. Cancelling or
 * closing the window calls crmController.finish().
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.DocumentSizeFilter;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.crmclient.report.impl.CrmAttachmentControllerImpl;
import com.valsato.beds.service.moviecompression.api.MovieCompressor;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.ebike.gui.SpecialCharacterFilter;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class for crm input mask dialog.
 */
@SuppressWarnings("PMD.TooManyMethods")
class CrmInputMaskDialogController implements TextField.TextFieldListener {

  /**
   * Used by ComboBoxItem.toString to turn each item's bundle key into the label the combo boxes
   * show.
   */
  private static final Utf8ResourceBundleFormatted BUNDLE =
      ResourceBundleFactory.newDefaultResourceBundle();
  private static final Logger LOGGER =
      LoggerFactory.getLogger(CrmInputMaskDialogController.class);
  /**
   * Enforced through the DocumentSizeFilter installed in initTxtCasenumber;
   * MAX_CHAR_ERROR_DESCRIPTION plays the same role for the error description.
   */
  private static final int MAX_CHAR_CASE_NUMBER = 30;
  private static final int MAX_CHAR_ERROR_DESCRIPTION = 1500;

  /**
   * Global settings keys that writeGlobalSettings saves on send and resetFormularToInitValues
   * reads back, so the next form starts with the last country and contact name.
   */
  private static final String CONFIG_COUNTRY = "crm_country";
  private static final String CONFIG_CUSTOMER_NAME = "crm_customer_name";
  
  /**
   * Red two-pixel border that marks a field as invalid; isInvalidBorder matches only its colour,
   * so any red LineBorder counts as invalid.
   */
  protected static final LineBorder BORDER_INVALID = new LineBorder(Color.red, 2, false);
  /**
   * Foreground colour for the unchecked informed-customer checkbox, taken from the invalid border
   * so both use the same red.
   */
  protected static final Color FOREGROUND_INVALID = BORDER_INVALID.getLineColor();

  protected static final String TEXT_FIELDBORDER = "TextField.border";
  protected static final String TEXT_FIELDFOREGROUND = "TextField.foreground";

  //region --------------------------------------- Enums ------------------------------------------
  /**
   * Contains all crm countries and product families.
   */
  public enum ComboBoxItem {
    /**
     * Each constant name must be "COUNTRY_" plus its value, because resetFormularToInitValues
     * restores a saved code with valueOf; for example, a saved "DE" resolves to COUNTRY_DE. The
     * prefix is also what initCmbCountry filters on.
     */
    COUNTRY_BE("BE", "Belgien"),
    COUNTRY_BG("BG", "Bulgarien"),
    COUNTRY_DK("DK", "Daenemark"),
    COUNTRY_DE("DE", "Deutschland"),
    COUNTRY_EE("EE", "Estland"),
    COUNTRY_FI("FI", "Finnland"),
    COUNTRY_FR("FR", "Frankreich"),
    COUNTRY_GR("GR", "Griechenland"),
    COUNTRY_IE("IE", "Irland"),
    COUNTRY_IT("IT", "Italien"),
    COUNTRY_HR("HR", "Kroatien"),
    COUNTRY_LV("LV", "Lettland"),
    COUNTRY_LT("LT", "Litauen"),
    COUNTRY_LU("LU", "Luxemburg"),
    COUNTRY_MT("MT", "Malta"),
    COUNTRY_NL("NL", "Niederlande"),
    COUNTRY_AT("AT", "Oesterreich"),
    COUNTRY_PL("PL", "Polen"),
    COUNTRY_PT("PT", "Portugal"),
    COUNTRY_RO("RO", "Rumaenien"),
    COUNTRY_SE("SE", "Schweden"),
    COUNTRY_SK("SK", "Slowakei"),
    COUNTRY_SI("SI", "Slowenien"),
    COUNTRY_ES("ES", "Spanien"),
    COUNTRY_CZ("CZ", "Tschechien"),
    COUNTRY_HU("HU", "Ungarn"),
    COUNTRY_GB("GB", "VereinigtesKoenigreich"),
    COUNTRY_CY("CY", "Zypern"),
    COUNTRY_CH("CH", "Schweiz"),
    COUNTRY_NO("NO", "Norwegen"),
    COUNTRY_AD("AD", "Andorra"),
    COUNTRY_MC("MC", "Monaco"),
    COUNTRY_SM("SM", "SanMarino"),
    COUNTRY_LI("LI", "Liechtenstein"),
    COUNTRY_JE("JE", "Jersey"),
    COUNTRY_IM("IM", "IsleOfMan"),
    COUNTRY_GG("GG", "Guernsey"),
    COUNTRY_AL("AL", "Albanien"),
    COUNTRY_MK("MK", "Mazedonien"),
    COUNTRY_ME("ME", "Montenegro"),
    COUNTRY_RS("RS", "Serbien"),
    COUNTRY_TR("TR", "Tuerkei"),
    COUNTRY_US("US", "USA"),
    COUNTRY_CA("CA", "Kanada"),
    COUNTRY_JP("JP", "Japan"),
    COUNTRY_AU("AU", "Australien"),
    COUNTRY_NZ("NZ", "Neuseeland"),

    /**
     * Product families use the three-argument constructor so the XML text can differ from the
     * value; for example, BBP2 writes "X37_CLA_PowerPacks_2".
     */
    PRODUCT_FAMILY_BBP("BBP", "BATTERY", "X37_CLA_PowerPacks"),
    PRODUCT_FAMILY_BBP2("BBP2", "BATTERY", "X37_CLA_PowerPacks_2"),
    PRODUCT_FAMILY_BDU("BDU", "EBikeServiceTab.TAB_DU", "X37_CLA_DriveUnits"),
    PRODUCT_FAMILY_BUI("BUI", "EBikeServiceTab.TAB_HMI", "X37_CLA_HMI"),
    PRODUCT_FAMILY_BRC("BRC", "Remote", "X37_CLA_Remote"),
    PRODUCT_FAMILY_BCS("BCS", "Charger", "X37_CLA_Chargers"),
    PRODUCT_FAMILY_ABS("ABS", "ComponentType.COMP_BBA100", "X37_CLA_ABS"),
    PRODUCT_FAMILY_BCT("BCT", "EBikeServiceTab.TAB_BCT", "X37_CLA_CapacityTester"),

    PRODUCT_FAMILY_OTHERS("OTHERS", "OtherSparePartsAndAccessories",
        "X37_CLA_OtherSparePartsAndAccessories");

    private final String value;
    private final String bundleKey;
    private final String crmXmlText;

    /**
     * With this constructor the XML text equals the value; for example, COUNTRY_DE.getTextForXml()
     * returns "DE".
     */
    ComboBoxItem(final String value, final String text) {
      this.value = value;
      this.bundleKey = text;
      this.crmXmlText = value;
    }

    /**
     * Needed to set an individual crm xml text e.g. for battery 2.
     *
     * @param setValue crm value, which is set as value
     * @param setText text, which will be translated
     * @param setCrmXmlText crm value, which will be set in crm xml
     */
    ComboBoxItem(final String setValue, final String setText, final String setCrmXmlText) {
      this.value = setValue;
      this.bundleKey = setText;
      this.crmXmlText = setCrmXmlText;
    }

    public String getValue() {
      return this.value;
    }

    @Override
    public String toString() {
      // The combo boxes display this string. BBP and BBP2 share the "BATTERY" key, so the appended
      // suffix is what tells them apart in the list.
      String result = BUNDLE.getString(bundleKey);

      if (this == PRODUCT_FAMILY_BBP) {
        result += " 1 (Single/DualBatt)";
      } else if (this == PRODUCT_FAMILY_BBP2) {
        result += " 2 (DualBatt)";
      }

      return result;
    }

    public String getTextForXml() {
      return this.crmXmlText;
    }
  }
  //endregion

  //region --------------------------------- Instance variables --------------------------------
  private final CrmController crmController;
  private final MovieCompressor compressor;
  /**
   * Stays false until the mail field reports a validation result, so send stays disabled until
   * then.
   */
  private boolean contactMailValid = false;
  /**
   * Null until onValueChanged first reports the mail text; passed to CrmController on send.
   */
  private String contactMailText;
  private CrmInputMaskDialog dialog;
  //endregion

  //region --------------------------------------- Constructor ------------------------------------
  /**
   * Constructor of class CrmInputMaskDialogController.
   *
   * @param controller reference to crm controller
   * @param compressor movie compressor used for the attachments
   */
  CrmInputMaskDialogController(final CrmController controller, final MovieCompressor compressor) {

    this.crmController = controller;
    this.compressor = compressor;

    // Listeners are attached before the reset, so the values the reset sets go through them and
    // the send button state is computed for the initial form.
    createAndInitDialog();
    resetFormularToInitValues();
  }
  //endregion

  //region -------------------------------------- Init functions ----------------------------------
  private void createAndInitDialog() {

    // The dialog is centred on the application's default frame.
    final JFrame parent = TestableJOptionPane.getDefaultParentFrame();
    dialog = new CrmInputMaskDialog(parent, this, compressor);
    dialog.setLocationRelativeTo(parent);

    initCmbCountry();
    initGeneralJTextField(dialog.getTxtCustomnumber());
    initTxtCasenumber();
    initCmbProductfamily();
    initTxtPurchaseDate();
    initGeneralJTextField(dialog.getTxtContactName());
    initAttachments();
    initTxtErrorDescription();
    initChbInformedCustomer();
    initBtnSend();
    initBtnCancel();

    // Closing the window clicks the abort button, so closing and cancelling both end in
    // crmController.finish().
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        dialog.getBtnAbort().doClick();
      }
    });
  }

  private void initCmbCountry() {
    List<ComboBoxItem> elements = new ArrayList<>();
    for (final ComboBoxItem item : ComboBoxItem.values()) {
      if (StringUtils.startsWith(item.name(), "COUNTRY_")) {
        elements.add(item);
      }
    }

    // Sorted by translated label with a Collator for the default locale, so the order follows the
    // display language; a new Collator is fetched for every comparison.
    Collections.sort(elements, (ComboBoxItem o1, ComboBoxItem o2) -> {
      return Collator.getInstance(Locale.getDefault()).compare(o1.toString(), o2.toString());
    });
    dialog.getCmbCountry().setModel(new DefaultComboBoxModel(elements.toArray()));
    dialog.getCmbCountry().addItemListener((final ItemEvent event) -> {
      // A selected index of -1 means nothing is selected, so the combo gets the red border;
      // validateBtnSend then checks the index directly.
      if (dialog.getCmbCountry().getSelectedIndex() >= 0) {
        dialog.getCmbCountry().setBorder(UIManager.getBorder("Combobox.border"));
      } else {
        dialog.getCmbCountry().setBorder(BORDER_INVALID);
      }
      validateBtnSend();
    });
  }

  /**
   * Plain text fields get a CrmDocumentListener built with false and no pattern; how it reacts is
   * defined in that class.
   */
  private void initGeneralJTextField(final JTextComponent generalTextField) {
    generalTextField.getDocument().addDocumentListener(
        new CrmDocumentListener(this, generalTextField, false, null));
  }

  private void initTxtCasenumber() {
    ((AbstractDocument) dialog.getTxtCasenumber().getDocument()).setDocumentFilter(
        new SpecialCharacterFilter(new DocumentSizeFilter(MAX_CHAR_CASE_NUMBER)));

    // The case number must match "EB-", six or more digits, "-", then four upper-case letters or
    // digits; for example, "EB-123456-AB12" matches. The filter above already caps input at 30
    // characters and applies SpecialCharacterFilter.
    dialog.getTxtCasenumber().getDocument().addDocumentListener(
        new CrmDocumentListener(this,
            dialog.getTxtCasenumber(),
            true,
            "EB\\-([0-9]{6,})\\-([0-9A-Z]{4})"));
  }

  private void initCmbProductfamily() {
    List<ComboBoxItem> elements = new ArrayList<>();
    for (final ComboBoxItem item : ComboBoxItem.values()) {
      if (StringUtils.startsWith(item.name(), "PRODUCT_FAMILY_")) {
        elements.add(item);
      }
    }

    // Product families stay in declaration order, unlike the sorted country list.
    dialog.getCmbProductfamily().setModel(new DefaultComboBoxModel(elements.toArray()));
    dialog.getCmbProductfamily().addItemListener((final ItemEvent event) -> {
      if (dialog.getCmbProductfamily().getSelectedIndex() >= 0) {
        dialog.getCmbProductfamily().setBorder(UIManager.getBorder("Combobox.border"));
      } else {
        dialog.getCmbProductfamily().setBorder(BORDER_INVALID);
      }

      validateBtnSend();
    });
  }

  private void initTxtPurchaseDate() {
    final DatePicker picker = dialog.getTxtPurchaseDate();
    // Date changes are handled by CrmDateChangeListener, which receives both the dialog and this
    // controller.
    picker.addDateChangeListener(new CrmDateChangeListener(dialog, this));
  }

  private void initAttachments() {
    final ArrayList<CrmAttachmentPanelController> attachmentControllerList = dialog.getAttachmentControllerList();
    // Each attachment panel controller gets a reference back to this controller.
    attachmentControllerList.forEach(crmAttachmentPanelController ->
        crmAttachmentPanelController.setCrmInputMaskDialogController(this));
  }

  private void initTxtErrorDescription() {
    ((AbstractDocument) dialog.getTxtErrorDescription().getDocument()).setDocumentFilter(
        new SpecialCharacterFilter(new DocumentSizeFilter(MAX_CHAR_ERROR_DESCRIPTION)));
    // The document filter is installed before the listener; this field is then treated like the
    // other plain text fields.
    initGeneralJTextField(dialog.getTxtErrorDescription());
  }

  private void initChbInformedCustomer() {
    // A ChangeListener fires on any button model change, not only on toggling, so this code can
    // run without the selection changing. It re-applies the colour and revalidates each time.
    dialog.getChbInformedCustomer().addChangeListener(e -> {
      if (dialog.getChbInformedCustomer().isSelected()) {
        dialog.getChbInformedCustomer().setForeground(dialog.getForeground());
      } else {
        dialog.getChbInformedCustomer().setForeground(FOREGROUND_INVALID);
      }
      validateBtnSend();
    });
  }

  private void initBtnSend() {
    dialog.getBtnSend().addActionListener(e -> {
      // Settings are saved before the send is handed over. A new CrmAttachmentController is
      // created for each press.
      writeGlobalSettings();

      CrmAttachmentController crmAttachmentController
          = new CrmAttachmentController(new CrmAttachmentControllerImpl());
      crmController.buttonSendPress(dialog, contactMailText, crmAttachmentController);
    });
  }

  /**
   * Writes the global settings for the crm input mask.
   */
  private void writeGlobalSettings() {
    try {
      SettingsFactory.getInstance().getGlobalSettings().setProperty(
          CONFIG_COUNTRY, ((ComboBoxItem) dialog.getCmbCountry().getSelectedItem()).getValue());
      SettingsFactory.getInstance().getGlobalSettings().setProperty(
          CONFIG_CUSTOMER_NAME, dialog.getTxtContactName().getText());
    } catch (final ConfigurationNotFoundException ex) {
      // A missing configuration is only logged, and the send still goes ahead.
      java.util.logging.Logger.getLogger(CrmInputMaskDialogController.class.getName())
          .log(Level.SEVERE, null, ex);
    }
  }

  private void initBtnCancel() {
    dialog.getBtnAbort().addActionListener(e -> {
      crmController.finish();
    });
  }
  //endregion

  //region -------------------------------------- Util functions ----------------------------------
  void validateBtnSend() {

    // Send is disabled if any of these holds. No country or product family is selected. Customer
    // number, case number, purchase date, contact name or error description has a red border. The
    // mail is not valid. The informed-customer box is unchecked. An attachment is still
    // compressing.
    boolean hasInvalidFields
        = dialog.getCmbCountry().getSelectedIndex() < 0
        || isInvalidBorder(dialog.getTxtCustomnumber().getBorder())
        || isInvalidBorder(dialog.getTxtCasenumber().getBorder())
        || dialog.getCmbProductfamily().getSelectedIndex() < 0
        || isInvalidBorder(dialog.getTxtPurchaseDate().getComponentDateTextField().getBorder())
        || isInvalidBorder(dialog.getTxtContactName().getBorder())
        || !contactMailValid
        || isInvalidBorder(dialog.getTxtErrorDescription().getBorder())
        || !dialog.getChbInformedCustomer().isSelected()
        || isAtLeastOneCompressionRunning();

    dialog.getBtnSend().setEnabled(!hasInvalidFields);
  }

  private boolean isAtLeastOneCompressionRunning() {

    // True as soon as any attachment panel reports a running compression; an empty list gives
    // false.
    return dialog.getAttachmentControllerList().stream()
        .anyMatch(crmAttachmentPanelController -> crmAttachmentPanelController.isCompressionRunning());
  }

  private boolean isInvalidBorder(final Border border) {
    // Only the RGB value is compared. A null border, a border of another type, or a LineBorder of
    // another colour counts as valid.
    if (border != null && border instanceof LineBorder) {
      return BORDER_INVALID.getLineColor().getRGB() == ((LineBorder) border).getLineColor().getRGB();
    } else {
      return false;
    }
  }

  final void resetFormularToInitValues() {
    // country
    try {
      // An unknown saved code such as "XX" makes valueOf("COUNTRY_XX") throw
      // IllegalArgumentException. The catch below then leaves the country unselected, and a blank
      // value does the same without throwing.
      String country =
          SettingsFactory.getInstance().getGlobalSettings().getProperty(CONFIG_COUNTRY, "");
      if (StringUtils.isNotBlank(country)) {
        ComboBoxItem countryItem = ComboBoxItem.valueOf("COUNTRY_" + country);
        dialog.getCmbCountry().setSelectedItem(countryItem);
      } else {
        dialog.getCmbCountry().setSelectedIndex(-1);
      }
    } catch (ConfigurationNotFoundException | IllegalArgumentException ex) {
      LOGGER.error("Failed to read {} settings from global settings configuration. "
          + "Default settings used.", CONFIG_COUNTRY, ex);
      dialog.getCmbCountry().setSelectedIndex(-1);
    }

    // customer number
    String customerNumber = "";
    try {
      // If reading fails, customerNumber keeps "", so the field is still set below.
      customerNumber = SettingsFactory.getInstance().getGlobalSettings()
          .getProperty("settings_userdata_customerNumber", customerNumber);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.error("Failed to read customer number settings from global settings configuration. "
          + "Default settings used.", ex);
    }
    dialog.getTxtCustomnumber().setText(customerNumber);

    // case number
    dialog.getTxtCasenumber().setText("");

    // product family
    dialog.getCmbProductfamily().setSelectedIndex(-1);

    // purchase date
    dialog.getTxtPurchaseDate().clear();
    // The cleared date field is marked invalid straight away, since an empty date cannot be sent.
    dialog.getTxtPurchaseDate().getComponentDateTextField().setBorder(BORDER_INVALID);

    // cross exchange
    dialog.getChbCrossExchange().setSelected(false);

    // contact name
    try {
      dialog.getTxtContactName().setText(SettingsFactory
          .getInstance().getGlobalSettings().getProperty(CONFIG_CUSTOMER_NAME, ""));
    } catch (ConfigurationNotFoundException | IllegalArgumentException ex) {
      LOGGER.error("Failed to read {} settings from global settings configuration. "
          + "Default settings used.", CONFIG_CUSTOMER_NAME, ex);
    }

    // contact email
    String customerMail = "";
    try {
      customerMail = SettingsFactory.getInstance().getGlobalSettings().getProperty(
          "settings_userdata_customerEMail", customerMail);
    } catch (ConfigurationNotFoundException ex) {
      LOGGER.error("Failed to read flash assistant settings from global settings configuration. "
          + "Default settings used.", ex);
    }
    dialog.getTxtContactMail().setText(customerMail);

    // error description
    dialog.getTxtErrorDescription().setText("");
    // The empty error description starts marked invalid, in the same way as the purchase date.
    dialog.getTxtErrorDescription().setBorder(BORDER_INVALID);

    // informed customer
    dialog.getChbInformedCustomer().setSelected(false);
    // The unchecked checkbox shows the invalid colour, matching what its change listener would
    // set.
    dialog.getChbInformedCustomer().setForeground(BORDER_INVALID.getLineColor());

    // attachments
    dialog.getAttachmentControllerList().forEach(attachmentController -> {
      // Each attachment slot is emptied, marked uncompressed and made editable again.
      attachmentController.setSelectedFile(null, CrmAttachmentPanelController.COMPRESSION_STATE.UNCOMPRESSED);
      attachmentController.setReadOnly(false);
    });
  }

  ArrayList<File> getAllNotReadOnlyAttachments() {

    // The contains check relies on File.equals, which compares paths, so two panels holding the
    // same path give one entry; a null or read-only file is skipped.
    final ArrayList<File> fileList = new ArrayList<>();

    dialog.getAttachmentControllerList().forEach(attachmentController -> {
      final File attachment = attachmentController.getSelectedFile();
      if (!attachmentController.isReadOnly()
          && attachment != null
          && !fileList.contains(attachment)) {
        fileList.add(attachment);
      }
    });

    return fileList;
  }

  ArrayList<File> getAllReadOnlyAttachments() {

    // Mirror of getAllNotReadOnlyAttachments for read-only panels, with the same path-based
    // duplicate check.
    final ArrayList<File> fileList = new ArrayList<>();

    dialog.getAttachmentControllerList().forEach(attachmentController -> {
      final File attachment = attachmentController.getSelectedFile();
      if (attachmentController.isReadOnly()
          && attachment != null
          && !fileList.contains(attachment)) {
        fileList.add(attachment);
      }
    });

    return fileList;
  }

  void setAttachmentReadOnly(final File file) {

    if (file != null) {
      dialog.getAttachmentControllerList().forEach(attachmentController -> {
        final File attachment = attachmentController.getSelectedFile();
        if (attachment != null) {
          // Matches by reference, so only panels holding this exact File instance become
          // read-only. An equal path held in another File object is left alone.
          if (attachment == file) {
            attachmentController.setReadOnly(true);
          }
        }
      });
    }
  }

  void showDialog() {
    dialog.setVisible(true);
  }

  void hideDialog() {
    // Running compressions are cancelled before the dialog is hidden.
    compressor.cancelAllCompressions();
    dialog.setVisible(false);
  }

  /**
   * Attachment panels are not touched here; only the ten non-attachment fields are toggled.
   */
  void setNotAttachmentFieldsToEnabled(final boolean enabled) {
    dialog.getChbCrossExchange().setEnabled(enabled);
    dialog.getChbInformedCustomer().setEnabled(enabled);
    dialog.getCmbCountry().setEnabled(enabled);
    dialog.getCmbProductfamily().setEnabled(enabled);
    dialog.getTxtCasenumber().setEnabled(enabled);
    dialog.getTxtContactMail().setEnabled(enabled);
    dialog.getTxtContactName().setEnabled(enabled);
    dialog.getTxtCustomnumber().setEnabled(enabled);
    dialog.getTxtErrorDescription().setEnabled(enabled);
    dialog.getTxtPurchaseDate().setEnabled(enabled);
  }

  boolean isFieldsEnabledExceptAttachments() {
    // True only when all ten fields set by setNotAttachmentFieldsToEnabled are enabled.
    return dialog.getChbCrossExchange().isEnabled()
        && dialog.getChbInformedCustomer().isEnabled()
        && dialog.getCmbCountry().isEnabled()
        && dialog.getCmbProductfamily().isEnabled()
        && dialog.getTxtCasenumber().isEnabled()
        && dialog.getTxtContactMail().isEnabled()
        && dialog.getTxtContactName().isEnabled()
        && dialog.getTxtCustomnumber().isEnabled()
        && dialog.getTxtErrorDescription().isEnabled()
        && dialog.getTxtPurchaseDate().isEnabled();
  }

  void setCaseNumber(final String caseNumber) {
    // A null case number leaves the current text unchanged.
    if (caseNumber != null) {
      dialog.getTxtCasenumber().setText(caseNumber);
    }
  }

  String getCaseNumber() {
    return dialog.getTxtCasenumber().getText();
  }
  // endregion

  // region ---------------------------------------------- Listener --------------------------------
  @Override
  public void onValidationStateChanged(final String componentName, final boolean isValid,
      final String value) {

    // Only the contact mail field's callbacks are used; callbacks from any other component are
    // ignored.
    if (StringUtils.equals(componentName, "txtContactMail")) {
      contactMailValid = isValid;
      validateBtnSend();
    }
  }

  @Override
  public void onValueChanged(final String componentName, final String newText) {

    if (StringUtils.equals(componentName, "txtContactMail")) {
      // Kept so initBtnSend can pass the latest mail text to CrmController.
      contactMailText = newText;
    }
  }
  // endregion

}
