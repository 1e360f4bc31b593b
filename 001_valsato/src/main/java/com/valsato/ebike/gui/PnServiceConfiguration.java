/*
 * Swing panel that shows and edits a bike's next service interval (a due date and a due distance)
 * and fills a ten-row service history table, using the DU communication object from the
 * communication manager. onActivation clears the widgets, then, when the DU is connected, reads
 * the odometer and the due data and fills the history either on the calling thread or through a
 * SwingWorker. The date picker and the numeric distance field revalidate on every edit and decide
 * whether the write and reset buttons are enabled. The write handler sends the due data plus a
 * history entry for today, shows one combined result and re-reads the panel. Distances go to and
 * from the device in meters and are shown in km or miles according to the global unit_distance
 * setting, which is looked up again on each use.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.component.datepicker.DatePickerFactory;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.utils.ComponentNamingHelper;
import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PnServiceConfiguration extends TestableJPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(PnServiceConfiguration.class);

    /**
     * One-decimal format for the history table's distance column, used when the unit setting
     * selects miles.
     */
    private static final String MILEAGE_FORMAT_SHORT = "%.1f mi";

    private static final String KILOMETER_FORMAT_SHORT = "%.1f km";

    /**
     * Odometer field formats use %s, so the full Double text is shown (e.g. 1234.5 becomes "1234.5
     * km"). getCurrentOdometerInMeter strips these suffixes again to parse the number back.
     */
    private static final String MILEAGE_FORMAT = "%s mi";

    private static final String KILOMETER_FORMAT = "%s km";

    /**
     * Multiplier and divisor between kilometers and the meter values exchanged with the device;
     * the Integer is unboxed in each arithmetic use.
     */
    private static final Integer KILOMETER_IN_METER = 1000;

    /**
     * Date and distance written to the device when no next service date is chosen, and by the
     * reset button to clear the due data.
     */
    private static final String DEFAULT_SERVICE_DATE = "0000-00-00";

    private static final String DEFAULT_SERVICE_MILEAGE = "0";

    private final JTextField  textFieldCurrentOdometer;

    private final JTable      tableServiceHistory;

    private final transient   NumericTextField txtNextServiceMileage;

    private final DatePicker datePickerNextServiceDate;
    
    private final             ImageButton        imgbtnWriteServiceHistory;

    private final ImageButton imgbtnResetNextServiceInterval;

    private final JLabel lblNextServiceDate;

    /**
     * Upper bounds for the next service distance. MAX_VAL_KM is MAX_VAL_METER / 1000 truncated
     * (4294967294 / 1000 = 4294967.294, so 4294967), and MAX_VAL_MILES is that kilometer limit
     * converted and cast down to a whole number.
     */
    private static final long                     MAX_VAL_METER  = 4294967294L;
    private static final long                     MAX_VAL_KM     = 4294967L;
    private static final long MAX_VAL_MILES = (long) ConverterUtil.kilometerToMile(MAX_VAL_KM);

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Helpers are transient because the Swing panel is Serializable and these objects are not
     * meant to be written with it.
     */
    private final transient BikeIdentification bikeIdentification;

    private final transient CommunicationManager communicationManager;

    /**
     * validBorder is the date text field's own border as created. invalidBorder wraps that same
     * border in a 2-pixel FRAME_INVALID line, so toggling between them keeps the inner look.
     */
    private final transient Border validBorder;
    private final transient Border invalidBorder;

    /**
     * Builds the entire component tree. The validation borders and the distance range are set at
     * the end because they need the date picker and the numeric field, which are created further
     * up.
     */
    public PnServiceConfiguration(ConfigurationManager configurationManager, CommunicationManager communicationManager) {

        bikeIdentification = configurationManager.getBikeIdentification();
        this.communicationManager = communicationManager;
        final JPanel    panelServiceConfiguration  = new JPanel();
        panelServiceConfiguration.setName("pnlServiceConfiguration");
        final GridBagLayout gblPanelServiceConfiguration = new GridBagLayout();
        // Outer grid: margin, content and margin columns. The next-interval panel goes in row 1
        // and the history panel in row 3, with rows 0 and 2 as spacers.
        gblPanelServiceConfiguration.columnWidths = new int[] {30, 500, 30};
        gblPanelServiceConfiguration.rowHeights  = new int[] {10, 150, 10, 220};
        gblPanelServiceConfiguration.columnWeights = new double[] {0.0, 1.0, 0.0};
        gblPanelServiceConfiguration.rowWeights  = new double[] {0.0, 0.0, 0.0, 0.0};
        panelServiceConfiguration.setLayout(gblPanelServiceConfiguration);

                        final JPanel    panelNext                   = new JPanel();
                        panelNext.setName("pnlPnServiceConfPanelNext");
                        final GridBagConstraints gbcPanelNext        = new GridBagConstraints();
                        gbcPanelNext.anchor                         = GridBagConstraints.NORTH;
                        gbcPanelNext.fill                           = GridBagConstraints.HORIZONTAL;
                        gbcPanelNext.insets                         = new Insets(0, 0, 5, 5);
                        gbcPanelNext.gridx                          = 1;
                        gbcPanelNext.gridy                          = 1;
                        panelServiceConfiguration.add(panelNext, gbcPanelNext);
                        panelNext.setBorder(
                        new TitledBorder(null, BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.nextInterval.title"),
                                                   TitledBorder.LEADING, TitledBorder.TOP, null, null));
                        final GridBagLayout gblPanelNext          = new GridBagLayout();
                        gblPanelNext.columnWidths      = new int[] {30, 0,   130,      30,  30, 30};
                        gblPanelNext.rowHeights       = new int[] {10, 30,  30,       10,  30, 10};
                        gblPanelNext.columnWeights    = new double[] {0.0, 0.0, 0.0,      0.0, 0.0};
                        gblPanelNext.rowWeights       = new double[] {0.0, 0.0, 0.0,      0.0, 0.0, 0.0};
                        panelNext.setLayout(gblPanelNext);
                                    lblNextServiceDate                   = new JLabel(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.nextInterval.date"));
                                    final GridBagConstraints gbcLblNextServiceDate      = new GridBagConstraints();
                                    gbcLblNextServiceDate.anchor       = GridBagConstraints.EAST;
                                    gbcLblNextServiceDate.insets       = new Insets(0, 0, 5, 5);
                                    gbcLblNextServiceDate.gridx        = 1;
                                    gbcLblNextServiceDate.gridy        = 1;
                                    panelNext.add(lblNextServiceDate, gbcLblNextServiceDate);
                                    lblNextServiceDate.setName("lblNextServiceDate");
                                    final GridBagConstraints gbcDatePickerNextServiceDate   = new GridBagConstraints();
                                    gbcDatePickerNextServiceDate.fill  = GridBagConstraints.HORIZONTAL;
                                    gbcDatePickerNextServiceDate.insets       = new Insets(0, 0, 5, 5);
                                    gbcDatePickerNextServiceDate.gridx   = 2;
                                    gbcDatePickerNextServiceDate.gridy   = 1;

                                    // The date picker is stored in a field because validation,
                                    // reading and writing all use its date and its inner text
                                    // field.
                                    datePickerNextServiceDate = DatePickerFactory.createDatePicker("txtNextServiceDate",
                                                                                                   BUNDLE.getString("DatePicker.popupButton.toolTipText"),
                                                                                                   true);
                                    panelNext.add(datePickerNextServiceDate, gbcDatePickerNextServiceDate);
                                    // The date change listener runs only when the picker commits a
                                    // date, so typed text is handled by the document listener
                                    // below, which revalidates on every keystroke.
                                    datePickerNextServiceDate.addDateChangeListener(event -> {
                                      validateServiceDate();
                                      validateButtonStates();
                                    });
                                    datePickerNextServiceDate.getComponentDateTextField().getDocument().addDocumentListener(new DocumentListener() {

                                      @Override
                                      public void changedUpdate(final DocumentEvent e) {
                                          validateNextServiceDateAndButtonStates();
                                      }

                                      @Override
                                      public void removeUpdate(final DocumentEvent e) {
                                          validateNextServiceDateAndButtonStates();
                                      }

                                      @Override
                                      public void insertUpdate(final DocumentEvent e) {
                                        validateNextServiceDateAndButtonStates();
                                      }

                      // Border first, then buttons. The write button's state depends on the same
                      // isNextServiceDateValid check that picks the border.
                      private void validateNextServiceDateAndButtonStates() {
                          validateServiceDate();
                          validateButtonStates();
                        }
                                    });
                                    final JLabel lblNextServiceMileage        = new JLabel(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.nextInterval.odometer"));
                                    final GridBagConstraints gbcLblNextServiceMileage     = new GridBagConstraints();
                                    gbcLblNextServiceMileage.anchor    = GridBagConstraints.EAST;
                                    gbcLblNextServiceMileage.insets   = new Insets(0, 0, 5, 5);
                                    gbcLblNextServiceMileage.gridx    = 1;
                                    gbcLblNextServiceMileage.gridy    = 2;
                                    panelNext.add(lblNextServiceMileage, gbcLblNextServiceMileage);
                                    lblNextServiceMileage.setName("lblNextServiceMileage");
                                    // The mileage field reports validation changes here so the
                                    // write button follows the field state. An emptied field is
                                    // refilled with "0", which isNextServiceMileageValid accepts
                                    // as no next service distance.
                                    final TextField.TextFieldListener nextServiceMileageListener = new TextField.TextFieldListener() {

                                      @Override
                                      public void onValidationStateChanged(final String componentName,
                                                                         final boolean isValid,
                                                                         final String errorMessage)
                                      {
                                        validateButtonStates();
                                      }

                                      @Override
                                      public void onValueChanged(final String componentName, final String newText) {
                                        if (StringUtils.isEmpty(newText))
                                        {
                                          txtNextServiceMileage.setText("0");
                                        }
                                      }

                                    };

                                    // The field is used through both the NumericTextField API and
                                    // as a JTextField, which is why it is cast below for layout,
                                    // column count and getText.
                                    txtNextServiceMileage = CustomComponentsFactory.createNumericTextField("spnNextServiceMileage",
                                                                                                           nextServiceMileageListener, false, true, true);
                                    final GridBagConstraints gbcTxtNextServiceMileage  = new GridBagConstraints();
                                    gbcTxtNextServiceMileage.fill      = GridBagConstraints.HORIZONTAL;
                                    gbcTxtNextServiceMileage.insets   = new Insets(0, 0, 5, 5);
                                    gbcTxtNextServiceMileage.gridx    = 2;
                                    gbcTxtNextServiceMileage.gridy    = 2;
                                    panelNext.add((JTextField) txtNextServiceMileage, gbcTxtNextServiceMileage);
                    // Whole numbers only, matching the ConverterUtils.isInteger check in
                    // isNextServiceMileageValid.
                    txtNextServiceMileage.setDecimal(0);

                    // Out-of-range input is left in the field instead of being cleared, so the
                    // user can still see and correct it.
                    txtNextServiceMileage.setClearOnInputOutOfRange(false);

                    final JTextField tfNextServiceMileage = (JTextField) txtNextServiceMileage;

                    tfNextServiceMileage.setColumns(10);
                        final FlowLayout flowLayout                = new FlowLayout(FlowLayout.CENTER, 5, 5);
                        // This panel only centers the outer grid panel, which is added below.
                        this.setLayout(flowLayout);
                        imgbtnWriteServiceHistory            = new ImageButton("write-service-history.png");
                        imgbtnWriteServiceHistory.setName("btnConfigWriteServiceHistory");
                        // The write action is ignored while this panel is disabled, even if the
                        // button itself is enabled.
                        imgbtnWriteServiceHistory.addActionListener(e ->{
                                LOGGER.info("Write service history button pressed");
                                if (isEnabled()) {
                                  writeServiceConfiguration();
                                }
                              });
                              imgbtnWriteServiceHistory.setToolTipText(
                          BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.writeHistory.tooltip"));
                        final GridBagConstraints gbcImgbtnWriteServiceHistory     = new GridBagConstraints();
                        // The write button spans grid rows 1 and 2, next to the date and distance
                        // inputs. The reset button spans rows 3 and 4, next to the odometer.
                        gbcImgbtnWriteServiceHistory.gridheight       = 2;
                        gbcImgbtnWriteServiceHistory.insets  = new Insets(0, 0, 5, 5);
                        gbcImgbtnWriteServiceHistory.gridx   = 4;
                        gbcImgbtnWriteServiceHistory.gridy   = 1;
                        panelNext.add(imgbtnWriteServiceHistory, gbcImgbtnWriteServiceHistory);

        // Reset is enabled by DU communication state alone, without the input validation that the
        // write button needs.
        imgbtnResetNextServiceInterval = new ImageButton("reset-next-service-interval.png");
        imgbtnResetNextServiceInterval.setName("btnConfigResetServiceInterval");
        imgbtnResetNextServiceInterval.addActionListener(e ->
        {
          LOGGER.info("Reset next service interval button pressed");
          if (this.isEnabled())
          {
            resetNextServiceInterval();
          }
        });
        imgbtnResetNextServiceInterval.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.resetServiceInterval.tooltip"));
        final GridBagConstraints gbcImgbtnResetServiceInterval = new GridBagConstraints();
        gbcImgbtnResetServiceInterval.gridheight = 2;
        gbcImgbtnResetServiceInterval.insets = new Insets(0, 0, 5, 5);
        gbcImgbtnResetServiceInterval.gridx = 4;
        gbcImgbtnResetServiceInterval.gridy = 3;
        panelNext.add(imgbtnResetNextServiceInterval, gbcImgbtnResetServiceInterval);

                                    final JLabel lblCurrentOdometer           = new JLabel(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.currentOdometer"));
                                    final GridBagConstraints gbcLblCurrentOdometer        = new GridBagConstraints();
                                    gbcLblCurrentOdometer.anchor       = GridBagConstraints.EAST;
                                    gbcLblCurrentOdometer.insets      = new Insets(0, 0, 0, 5);
                                    gbcLblCurrentOdometer.gridx       = 1;
                                    gbcLblCurrentOdometer.gridy       = 4;
                                    panelNext.add(lblCurrentOdometer, gbcLblCurrentOdometer);
                                    lblCurrentOdometer.setName("lblCurrentOdometer");
                                    textFieldCurrentOdometer             = new JTextField();
                                    final GridBagConstraints gbcTextFieldCurrentOdometer  = new GridBagConstraints();
                                    gbcTextFieldCurrentOdometer.fill   = GridBagConstraints.HORIZONTAL;
                                    gbcTextFieldCurrentOdometer.insets  = new Insets(0, 0, 0, 5);
                                    gbcTextFieldCurrentOdometer.gridx   = 2;
                                    gbcTextFieldCurrentOdometer.gridy   = 4;
                                    panelNext.add(textFieldCurrentOdometer, gbcTextFieldCurrentOdometer);
                                    textFieldCurrentOdometer.setName("txtCurrentOdometer");
                                    // Read-only: the odometer comes from the device in
                                    // setCurrentOdometer, and its displayed text is also the
                                    // source for getCurrentOdometerInMeter.
                                    textFieldCurrentOdometer.setEditable(false);
                                    gbcTextFieldCurrentOdometer.gridx                         = 4;
                                    gbcTextFieldCurrentOdometer.gridy                         = 4;
        this.add(panelServiceConfiguration);
                        final JPanel    panelHistory                   = new JPanel();
                        panelHistory.setName("pnlPnServiceConfPanelHistory");
                        final GridBagConstraints gbcPanelHistory        = new GridBagConstraints();
                        gbcPanelHistory.insets                        = new Insets(0, 0, 0, 5);
                        gbcPanelHistory.fill                          = GridBagConstraints.BOTH;
                        gbcPanelHistory.gridx                         = 1;
                        gbcPanelHistory.gridy                         = 3;
                        panelServiceConfiguration.add(panelHistory, gbcPanelHistory);
                        panelHistory.setBorder(
                        new TitledBorder(null, BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.history.title"),
                                                   TitledBorder.LEADING, TitledBorder.TOP, null, null));
                        final GridBagLayout gblPanelHistory          = new GridBagLayout();
                        gblPanelHistory.columnWidths      = new int[] {10, 0,  10};
                        gblPanelHistory.rowHeights       = new int[] {10, 0,  10};
                        gblPanelHistory.columnWeights    = new double[] {0.0, 1.0, 0.0};
                        gblPanelHistory.rowWeights       = new double[] {0.0, 1.0, 0.0};
                        panelHistory.setLayout(gblPanelHistory);

                                    tableServiceHistory        = new JTable();

                                    // Disabled so the history cannot be edited or selected; it is
                                    // filled only by the read methods.
                                    tableServiceHistory.setEnabled(false);
                                    tableServiceHistory.setGridColor(Color.LIGHT_GRAY);
                                    tableServiceHistory.setName("tblServiceHistory");
                                    // Ten fixed empty rows, the same count as the history indices
                                    // read and the rows cleared in clearData; the read methods
                                    // overwrite cell values instead of adding rows.
                                    tableServiceHistory.setModel(
                                    new DefaultTableModel(new String [][] {{null, null}, {null, null}, {null, null}, {null, null}, {null, null},
                                                    {null, null}, {null, null}, {null, null}, {null, null}, {null, null}},
                                                     new String [] {
                                                     BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.history.date"), BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.history.odometer")
                                                    }));
                                    tableServiceHistory.getColumnModel().getColumn(0).setPreferredWidth(75);
                                    tableServiceHistory.getColumnModel().getColumn(1).setPreferredWidth(75);
                                    tableServiceHistory.getColumnModel().getColumn(0).setResizable(false);
                                    tableServiceHistory.getColumnModel().getColumn(1).setResizable(false);
                                    tableServiceHistory.getTableHeader().setReorderingAllowed(false);
                    final JScrollPane    scrllPnTable                   = new JScrollPane(tableServiceHistory);
                                final GridBagConstraints gbcScrllPnTable                 = new GridBagConstraints();
                                gbcScrllPnTable.weighty              = 1.0;
                                gbcScrllPnTable.weightx              = 1.0;
                                gbcScrllPnTable.fill                 = GridBagConstraints.BOTH;
                                gbcScrllPnTable.insets              = new Insets(0, 0, 0, 5);
                                gbcScrllPnTable.gridx               = 1;
                                gbcScrllPnTable.gridy               = 1;
                                panelHistory.add(scrllPnTable, gbcScrllPnTable);
                    scrllPnTable.setName("pnlServiceHistoryScroll");
                    // No vertical scrollbar; the fixed 187-pixel height is set for the ten rows to
                    // be shown without scrolling.
                    scrllPnTable.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                    scrllPnTable.setPreferredSize(new Dimension(452, 187));
                    scrllPnTable.setMinimumSize(new Dimension(23, 187));
    ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrllPnTable, "pnServiceConf", "TableSPane");
                // Captured after the picker is fully built, so validBorder is the field's normal
                // border.
                final Border tempValidBorder = datePickerNextServiceDate.getComponentDateTextField().getBorder();

    validBorder = tempValidBorder;

    invalidBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2), tempValidBorder);
    // Initial range is 0 up to the limit in the current display unit. setCurrentOdometer later
    // raises the lower bound above the odometer.
    txtNextServiceMileage.setRange(0.0, getOdometerToMilesFlag() ? MAX_VAL_MILES : MAX_VAL_KM);
    // 0 stays accepted even when the range's lower bound is above it, because 0 means no next
    // service distance.
    txtNextServiceMileage.setAdditionalAllowedValues(new double[] {0.0});
}

/**
 * Refreshes the panel each time it is shown. The flag selects a background SwingWorker for the
 * history or a blocking read on the calling thread.
 */
public void onActivation(final boolean readServiceHistoryAsynchronous) {
    // For a BUI21x HMI the date row is hidden; setNextServiceDate also ignores device dates there,
    // and validateServiceDate skips the hidden picker.
    if (bikeIdentification.getHmiIdentification().getComponentType().isBUI21x())
    {
      lblNextServiceDate.setVisible(false);
      datePickerNextServiceDate.setVisible(false);
    }
    else
    {
      lblNextServiceDate.setVisible(true);
      datePickerNextServiceDate.setVisible(true);
    }
    // Clearing first means a disconnected DU leaves empty fields instead of the previous bike's
    // values.
    clearData();

    if (bikeIdentification.isDuConnected()) {
    readServiceData();
    if (readServiceHistoryAsynchronous) {
        readServiceHistory();
      } else {
        readServiceHistorySynchronous();
      }
  }

    // Runs even without a DU so the buttons reflect the current connection state.
    validateButtonStates();
}

/**
 * Resets every widget to its empty state. setCurrentOdometer("") also resets the distance range
 * lower bound to 0.
 */
private void clearData() {
    setNextServiceDate(null);

    setNextServiceMileage(0L);

    setCurrentOdometer("");

    for (int row = 0; row < 10; row++) {
      tableServiceHistory.setValueAt("", row, 0);
      tableServiceHistory.setValueAt("", row, 1);
    }
  }

  /**
   * Called from the date listeners, the mileage field listener and onActivation, so the buttons
   * always follow the latest inputs.
   */
  private void validateButtonStates() {
    // The write and reset buttons need the DU to report isApplication; without it both are
    // disabled.
    final boolean duComActive = bikeIdentification.getDuIdentification().isApplication();

    imgbtnWriteServiceHistory.setEnabled(duComActive &&
                                       isNextServiceDateValid() && isNextServiceMileageValid());

    imgbtnResetNextServiceInterval.setEnabled(duComActive);
  }

  
  /**
   * Takes the odometer as a kilometer string (converted to miles when that unit is set), shows it
   * with a unit suffix and ties the next service range to it.
   */
  private void setCurrentOdometer(final String value) {
    final boolean milesSet = getOdometerToMilesFlag();

    // A blank value clears the field and restores the full 0..max range.
    if (StringUtils.isNotBlank(value)) {
      double mileage = Double.parseDouble(value);
      String format;

      if (milesSet) {
        mileage = ConverterUtil.kilometerToMile(mileage);
        format = MILEAGE_FORMAT;
      }
      else {
        format = KILOMETER_FORMAT;
      }

      textFieldCurrentOdometer.setText(String.format(format, mileage));
      // The lower bound is 0.01 above the odometer so the next service distance must exceed it;
      // e.g. 1234.5 km gives a range of 1234.51 to 4294967. The extra allowed value 0 still
      // passes.
      txtNextServiceMileage.setRange(mileage + 0.01, milesSet ? MAX_VAL_MILES : MAX_VAL_KM);
    } else {
      textFieldCurrentOdometer.setText("");
      txtNextServiceMileage.setRange(0.0, milesSet ? MAX_VAL_MILES : MAX_VAL_KM);
    }
  }

  /**
   * Parses the displayed odometer text back into meters, so it reflects what setCurrentOdometer
   * last wrote. "1234.5 km" gives 1234.5 and then 1234500; an empty field gives 0. In miles mode
   * the value is first turned back into kilometers.
   */
  private int getCurrentOdometerInMeter() {
    String odometer = textFieldCurrentOdometer.getText().replaceAll(" km", "")
                                              .replaceAll(" mi", "");

    double mileage = 0;

    if (!odometer.isEmpty()) {
      mileage = Double.valueOf(odometer);

      if (getOdometerToMilesFlag()) {
        mileage = ConverterUtil.mileToKilometerWithoutRounding(mileage);
      }
    }

    // Rounded to the nearest meter before the cast to int.
    return (int) Math.round(mileage * KILOMETER_IN_METER);
  }

  /**
   * Accepts the device's date string in the internal date format. Null, the "2000-00-00" value and
   * a BUI21x HMI all clear the picker instead.
   */
  private void setNextServiceDate(final String value) {
	if (value!=null&&!value.equals("2000-00-00")&&!bikeIdentification.getHmiIdentification().getComponentType().isBUI21x()) {
      try {
        final Date formatedDate = I18NDateTimesFormats.getInternalDateFormat().parse(value);
        // Converted through the system time zone, the same zone LocalDate.now() uses in
        // isNextServiceDateValid.
        final LocalDate date = formatedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        datePickerNextServiceDate.setDate(date);
      } catch (ParseException ex) {
        // On a parse error the picker keeps its current date; after clearData that is empty.
        LOGGER.error("could not parse date {}", value, ex);
      }
    } else {
      datePickerNextServiceDate.setDate(null);
    }
  }

  /**
   * Turns a whole distance in the display unit into meters: 100 km gives 100000, and in miles mode
   * 100 is converted to kilometers without rounding, multiplied by 1000 and truncated.
   */
  private long convertToMeters(final long value) {
    return getOdometerToMilesFlag() ? (long) (ConverterUtil.mileToKilometerWithoutRounding(value) * KILOMETER_IN_METER) :
                                      (value * KILOMETER_IN_METER);
  }

  /**
   * Reads the field text, rounds it to a whole number and converts it with convertToMeters. Text
   * that is not a double gives 0, which the device treats like the default mileage.
   */
  private long getNextServiceMileageInMeters() {
    final String nextServiceMileage = ((JTextField) txtNextServiceMileage).getText();
    if (ConverterUtils.isDouble(nextServiceMileage)) {
      return convertToMeters(Math.round(Double.parseDouble(nextServiceMileage)));
    }

    return 0;
  }

  /**
   * Takes meters from the device and shows whole kilometers or miles: 1500000 gives 1500 km and
   * "1500". The unit setting is read directly here; if it is missing the field shows "0" instead
   * of defaulting to km.
   */
  private void setNextServiceMileage(final long value) {
    try {
      final double km = (double) value / KILOMETER_IN_METER;

      if ("1".equals(SettingsProxy.getInstance().getGlobalSettings().getProperty("unit_distance"))) {
        txtNextServiceMileage.setText(String.format("%.0f", ConverterUtil.kilometerToMileWithoutRounding(km)));
      } else {
        txtNextServiceMileage.setText(String.format("%.0f", km));
      }
    } catch (ConfigurationNotFoundException e) {
      LOGGER.error("Config not found", e);
      txtNextServiceMileage.setText("0");
    }
  }

  /**
   * Reads the odometer and then the due data. Each has its own try block, so a bad odometer
   * response still lets the due date and distance load.
   */
  private void readServiceData() {
    LOGGER.info("readServiceDate()");

    try {
      // The odometer response string goes to setCurrentOdometer, which parses it as kilometers.
      setCurrentOdometer(communicationManager.getDuCom().readOdometer().getString());
    } catch (ComplexResponse.DataAccessException ex) {
      LOGGER.error("Parsing odometer response failed", ex);
    }

    final ComplexResponse nextService = communicationManager.getDuCom().readServiceIntervalDueData();

    try {
      setNextServiceDate(nextService.getParameterByName("date").getValue());
      // The due distance is parsed as unsigned; a NumberFormatException here or a missing
      // parameter is only logged, leaving the cleared values.
      setNextServiceMileage(Long.parseUnsignedLong(nextService.getParameterByName("odometer").getValue()));
    } catch (ComplexResponse.DataAccessException | NumberFormatException ex) {
      LOGGER.error("Error reading and parsing service interval due data", ex);
    }
  }

  /**
   * Blocking variant: all ten reads run on the calling thread under a wait cursor, and row always
   * equals the history index.
   */
  private void readServiceHistorySynchronous() {
    LOGGER.info("readServiceHistorySynchron()");

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    int row = 0;
    final boolean convertOdometerToMiles = getOdometerToMilesFlag();

    // Index n fills table row n; an entry whose read failed leaves null cells.
    for (int index = 0; index < 10; index++) {
      final String[] serviceData = readServiceHistoryByIndex(index, convertOdometerToMiles);
      tableServiceHistory.setValueAt(serviceData[0], row, 0);
      tableServiceHistory.setValueAt(serviceData[1], row, 1);
      row++;
    }

    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Background variant: device reads run in doInBackground while table cells are set in process on
   * the event dispatch thread. The wait cursor set before execute is reset in done.
   */
  private void readServiceHistory() {
    final SwingWorker<Void, String[]> worker = new SwingWorker<Void, String[]>() {

      // Next table row to fill. It is used only from process, so it advances in publish order
      // starting at row 0.
      int row = 0;

      @Override
      protected Void doInBackground() {
        final boolean convertOdometerToMiles = getOdometerToMilesFlag();

        for (int index = 0; index < 10; index++) {
          final String[] serviceData = readServiceHistoryByIndex(index, convertOdometerToMiles);

          // Wrapping the entry in a String[][] makes the varargs publish send it as one chunk
          // instead of spreading its two strings.
          publish(new String[][] {serviceData});
        }

        return null;
      }

      @Override
      protected void process(final List<String[]> chunks) {
        // several published entries may arrive together; each fills its own row
        for (final String[] serviceData : chunks) {
          tableServiceHistory.setValueAt(serviceData[0], row, 0);
          tableServiceHistory.setValueAt(serviceData[1], row, 1);
          row++;
        }
      }

      @Override
      protected void done() {
        setCursor(Cursor.getDefaultCursor());
      }
    };

    LOGGER.info("readServiceHistory()");

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    worker.execute();
  }

  /**
   * Reads one history entry and returns {date, distance} for display. The date "2000-00-00" yields
   * two empty strings. Otherwise the date is reformatted for the current locale and the odometer
   * meters become km or miles with one decimal, e.g. "1234567" gives "1234.6 km" in an English
   * locale. If a parameter cannot be read, the array keeps null entries.
   */
  private String[] readServiceHistoryByIndex(final int index, final boolean convertOdometerToMiles) {
    final String[] serviceData = new String[2];
    final ComplexResponse data = communicationManager.getDuCom().readServiceHistoryByIndex(String.valueOf(index));

    try {
      if ("2000-00-00".equals(data.getParameterByName("date").getValue())) {
        serviceData[0] = "";
        serviceData[1] = "";
      } else {
        serviceData[0] =
            I18NDateTimesFormats.reFormatDateByLocale(data.getParameterByName("date").getValue(), I18NUtil.getLocale());

        // The flag is read once by the caller and passed in, so all ten rows use the same unit.
        if (convertOdometerToMiles) {
          serviceData[1] = String.format(MILEAGE_FORMAT_SHORT, ConverterUtil.kilometerToMileWithoutRounding(
                                         doubleFromString(data.getParameterByName("odometer").getValue()) / KILOMETER_IN_METER));
        }
        else {
          serviceData[1] = String.format(KILOMETER_FORMAT_SHORT,
                                         doubleFromString(data.getParameterByName("odometer").getValue()) / KILOMETER_IN_METER);
        }
      }
    } catch (ComplexResponse.DataAccessException ex) {
      LOGGER.error("Error reading and parsing service history", ex);
    }

    return serviceData;
  }

  /**
   * An unparsable odometer becomes 0 and shows as "0.0 km" or "0.0 mi" instead of stopping the
   * history read.
   */
  private double doubleFromString(final String value) {
    try {
      return Double.parseDouble(value);
    } catch (NumberFormatException e) {
      LOGGER.error("Could not parse the data", e);
      return 0;
    }
  }

  /**
   * "1" in unit_distance means miles; any other value, or missing settings, means kilometers.
   */
  private boolean getOdometerToMilesFlag() {
    try {
      return "1".equals(SettingsProxy.getInstance().getGlobalSettings().getProperty("unit_distance"));
    } catch (ConfigurationNotFoundException e) {
      LOGGER.error("Config not found", e);
      return false;
    }
  }

  /**
   * Writes the due data and a history entry, reports both results in one dialog and then re-reads
   * the panel. CLASSIC_PLUS systems get only an information dialog.
   */
  private void writeServiceConfiguration() {
    if (bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS) {
      TestableJOptionPane.showMessageDialog(BUNDLE.getString("ServiceConfiguration.ClassicPlus"),
                                            BUNDLE.getString("Bosch.diagnostic.tool"),
                                            JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // With no date chosen the default date is written, clearing the due date on the device.
    String serviceDate = DEFAULT_SERVICE_DATE;
    final LocalDate service = datePickerNextServiceDate.getDate();

    if (service != null) {
      serviceDate = I18NDateTimesFormats.formatDateToInternalToolFormat(service);
    }

    final long nextServiceMileage = getNextServiceMileageInMeters();
    final String serviceMileage = String.valueOf(nextServiceMileage);

    // The history write runs even when the due data write failed; the dialog reports success only
    // if both succeeded.
    final boolean isServiceConfigurationWritten =
        communicationManager.getDuCom().writeServiceIntervalDueData(serviceDate, serviceMileage).isPositive();
    final boolean isServiceHistoryWritten = writeServiceHistory();

    // The dialog is modal, so the re-read starts after it is closed. readServiceHistory runs
    // asynchronously while readServiceData runs here.
    showWriteServiceConfigurationResultMessage(isServiceConfigurationWritten, isServiceHistoryWritten);
    readServiceData();
    readServiceHistory();
  }

  /**
   * Clears the inputs, writes the default due data and re-reads only the history. The odometer and
   * due fields keep the cleared values set here until the next activation.
   */
  private void resetNextServiceInterval() {
    datePickerNextServiceDate.setDate(null);

    txtNextServiceMileage.setText("0");

    // DEFAULT_SERVICE_MILEAGE is sent as "0" meters, matching the 0 shown in the field.
    final boolean isServiceConfigurationWritten =
        communicationManager.getDuCom().writeServiceIntervalDueData(DEFAULT_SERVICE_DATE, DEFAULT_SERVICE_MILEAGE).isPositive();

    showResetServiceIntervalResultMessage(isServiceConfigurationWritten);
    readServiceHistory();
  }

  /**
   * One message for both writes: success only when the due data and the history entry were both
   * written.
   */
  private void showWriteServiceConfigurationResultMessage(final boolean isServiceConfigurationWritten, final boolean isServiceHistoryWritten) {
    final String resultMessage = isServiceConfigurationWritten && isServiceHistoryWritten
        ? BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.writeService.success")
        : BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.error.write.data");

    TestableJOptionPane.showMessageDialog(resultMessage,
                                          BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.writeServiceInterval.msgbox.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
  }

  private void showResetServiceIntervalResultMessage(final boolean isServiceIntervalReseted) {
    final String resultMessage = isServiceIntervalReseted
        ? BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.resetServiceInterval.success")
        : BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.error.resetServiceInterval");

    TestableJOptionPane.showMessageDialog(resultMessage,
                                          BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.resetServiceInterval.msgbox.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Adds a history entry dated today with the current odometer in meters. An entry is written when
   * reading index 0 fails, or when index 0 has exactly two parameters and a different date. If
   * index 0 already has today's date, nothing is written and the result is still true.
   */
  private boolean writeServiceHistory() {
    LOGGER.info("writeServiceConfiguration()");
    // The date comes from the local clock in the internal tool format, the same format compared
    // with the stored date below.
    final String serviceDate = I18NDateTimesFormats.formatDateToInternalToolFormat(Calendar.getInstance().getTime());
    final String serviceMileage = String.valueOf(getCurrentOdometerInMeter());

    if (serviceDate.isEmpty() && serviceMileage.isEmpty()) {
      return false;
    }

    final ComplexResponse data = communicationManager.getDuCom().readServiceHistoryByIndex(String.valueOf(0));
    boolean isWritten = true;

    if (data.isPositive()) {
      try {
        // A positive response with a parameter count other than 2 also skips the write and keeps
        // isWritten true.
        if ((data.getParameterList().size() == 2) && !data.getParameterByName("date").getValue().equals(serviceDate)) {
          isWritten = communicationManager.getDuCom().writeNewServiceHistoryEntry(serviceDate, serviceMileage).isPositive();
        }
      } catch (ComplexResponse.DataAccessException ex) {
        LOGGER.error("Error reading service history", ex);
        isWritten = false;
      }
    } else {
      isWritten = communicationManager.getDuCom().writeNewServiceHistoryEntry(serviceDate, serviceMileage).isPositive();
    }

    return isWritten;
  }

  /**
   * Both states reset the text color to TEXT_VALID; only the border shows whether the date is
   * valid.
   */
  private void paintNextServiceDateBorder(final boolean valid) {
    final JTextField txtField = datePickerNextServiceDate.getComponentDateTextField();
    txtField.setForeground(GuiColors.TEXT_VALID);
    txtField.setBorder(valid ? validBorder : invalidBorder);
  }

  private void validateServiceDate() {
    // The hidden picker on a BUI21x HMI is never painted as invalid.
    if (datePickerNextServiceDate.isVisible()) {
      paintNextServiceDateBorder(isNextServiceDateValid());
    }
  }

  /**
   * Valid when the field text is blank (no next service date), or when the parsed date is after
   * today and within the accepted year window. Text that does not parse gives a null date and is
   * invalid.
   */
  private boolean isNextServiceDateValid() {
    final LocalDate today = LocalDate.now();
    final LocalDate selectedDate = datePickerNextServiceDate.getDate();
    return StringUtils.isBlank(datePickerNextServiceDate.getText()) ||
                    (selectedDate != null &&
                     selectedDate.isAfter(today) &&
                     isWithinHardwareAcceptedInterval(selectedDate));
  }

  /**
   * The years 2000 and 2100 are themselves excluded: 2099-12-31 passes and 2100-01-01 fails.
   */
  private boolean isWithinHardwareAcceptedInterval(final LocalDate selectedDate) {
    final int year = selectedDate.getYear();
    return year > 2000 && year < 2100;
  }

  /**
   * Accepts only whole-number text in the display unit. For example, with an odometer of 1234500
   * m, 1235 km (1235000 m) is valid, 1234 km (1234000 m) is not, and 0 always is.
   */
  private boolean isNextServiceMileageValid() {
    final String nextServiceMileage = ((JTextField) txtNextServiceMileage).getText();

    if (ConverterUtils.isInteger(nextServiceMileage)) {
      // The odometer is taken from the displayed text, so both values are compared in meters after
      // the same unit conversion.
      final long odometer = getCurrentOdometerInMeter();
      final long nextService = convertToMeters(Math.round(Double.parseDouble(nextServiceMileage)));
      // 0 means no next service distance; otherwise it must lie above the odometer and below MAX_VAL_METER
      return nextService == 0 || (nextService > odometer && nextService < MAX_VAL_METER);

    }

    return false;
  }
}
