/*
 * Builds the settings section of a PDF report as a four-column grid of label/value pairs. create()
 * lays out the table and the three rows that are the same for all hardware, and allocates every
 * text fragment. fill() uses the product line to decide which further rows exist and appends them.
 * It then writes labels from the resource bundle and values looked up in the drive-unit and HMI
 * diagnosis tables. Fragments are placed empty in create() and get their text only in fill(), so
 * create() must come first. fill() should run once per create(), because each call appends rows.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Cell;
import com.aspose.pdf.Font;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.ProductLine;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

  private static final Logger LOGGER = LoggerFactory.getLogger(SettingsTableGenerator.class);
  private final PdfReportGeneratorImpl parent;
  /**
   * Bundle key for the light output label, which is shown only on lines other than CLASSIC_PLUS.
   */
  private static final String BUNDLEKEY_SETTINGS_LIGHTOUTPUT =
      "EBikeReport.settings.lightoutput";

  private Table table;

  private Font regular;

  /**
   * Each label fragment is paired with a ...Value fragment in the next cell. Both are created in
   * create() and given text in fill().
   */
  private TextFragment unitSelected;
  private TextFragment unitSelectedValue;
  private TextFragment highestGearRatio;
  private TextFragment highestGearRatioValue;
  private TextFragment languageSettings;
  private TextFragment languageSettingsValue;
  private TextFragment lowestGearRatio;
  private TextFragment lowestGearRatioValue;
  private TextFragment lightSwitchStatus;
  private TextFragment lightSwitchStatusValue;
  private TextFragment wheelSizeCircumference;
  private TextFragment wheelSizeCircumferenceValue;
  /**
   * These five pairs are placed only by createRowsDependentOnHardware. For CLASSIC_PLUS only the
   * drive-off/walk-assist pair is placed.
   */
  private TextFragment lightoutput;
  private TextFragment lightoutputValue;
  private TextFragment wheelSizeCorrection;
  private TextFragment wheelSizeCorrectionValue;
  private TextFragment lightPower;
  private TextFragment lightPowerValue;
  private TextFragment driveOffWalkAssist;
  private TextFragment driveOffWalkAssistValue;
  private TextFragment ebikeDisablerFunctionState;
  private TextFragment ebikeDisablerFunctionStateValue;

  /**
   * Lowest HMI software version at which a BUI33x unit has its language setting read (see
   * getLanguageValue).
   */
  private static final Version KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS = new Version(1, 2, 0, 1);

  SettingsTableGenerator(final PdfReportGeneratorImpl parent) {
    this.parent = parent;

  }

  @Override
  public void create() {
    // The table sits inside a one-cell wrapper 508 wide, which equals the four 127-wide columns
    // built below.
    Cell cellWrapperForTable =
        parent.createInvisibleOneCellTableAndAddToPage(String.valueOf(508),
            parent.getCurrentPage());
    int colspanTable = 4;
    int col1Length = 127;
    // Builds the width string "127 127 127 127", one entry per column.
    table = parent.createTable(
        col1Length + " " + col1Length + " " + col1Length + " " + col1Length);
    cellWrapperForTable.getParagraphs().add(table);

    // The header spans all four columns.
    parent.createTableHeader(table, colspanTable, "EBikeMainTabbed.settingsTab.text", true);

    regular = parent.fontProvider.getRegular();

    // Each row holds two label/value pairs, making four cells: the label goes in via addCell and
    // the value via addCellText.
    Row currentRow = table.getRows().add();

    unitSelected = new TextFragment();
    unitSelectedValue = new TextFragment();
    parent.addCell(0f, unitSelected, regular, 7, AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9,
        currentRow);
    parent.addCellText(0f, unitSelectedValue, regular, 7,
        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

    highestGearRatio = new TextFragment();
    highestGearRatioValue = new TextFragment();
    parent.addCell(0f, highestGearRatio, regular, 7,
        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
    parent.addCellText(0f, highestGearRatioValue, regular, 7,
        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

    currentRow = table.getRows().add();

    languageSettings = new TextFragment();
    languageSettingsValue = new TextFragment();
    parent.addCell(0.3f, languageSettings, regular, 7,
        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
    parent.addCellText(0.3f, languageSettingsValue, regular, 7,
        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

    lowestGearRatio = new TextFragment();
    lowestGearRatioValue = new TextFragment();
    parent.addCell(0.3f, lowestGearRatio, regular, 7,
        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
    parent.addCellText(0.3f, lowestGearRatioValue, regular, 7,
        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

    currentRow = table.getRows().add();

    lightSwitchStatus = new TextFragment();
    lightSwitchStatusValue = new TextFragment();
    parent.addCell(0.3f, lightSwitchStatus, regular, 7,
        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
    parent.addCellText(0.3f, lightSwitchStatusValue, regular, 7,
        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

    wheelSizeCircumference = new TextFragment();
    wheelSizeCircumferenceValue = new TextFragment();
    parent.addCell(0.3f, wheelSizeCircumference, regular, 7,
        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
    parent.addCellText(0.3f, wheelSizeCircumferenceValue, regular, 7,
        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

    // These fragments are created now but not yet added to the table, because which rows exist
    // depends on the product line, which only fill() receives.
    lightoutput = new TextFragment();
    lightoutputValue = new TextFragment();

    wheelSizeCorrection = new TextFragment();
    wheelSizeCorrectionValue = new TextFragment();

    lightPower = new TextFragment();
    lightPowerValue = new TextFragment();

    driveOffWalkAssist = new TextFragment();
    driveOffWalkAssistValue = new TextFragment();

    ebikeDisablerFunctionState = new TextFragment();
    ebikeDisablerFunctionStateValue = new TextFragment();

  }

  /**
   * Appends the rows that depend on the product line and keeps every row at four cells. For
   * CLASSIC_PLUS it adds one row: the drive-off/walk-assist pair plus two empty columns. Otherwise
   * it adds three rows: light output with wheel-size correction, light power with
   * drive-off/walk-assist, and the e-bike disabler state with two empty columns.
   */
  private void createRowsDependentOnHardware(final boolean isClassicPlus) {
    if (!isClassicPlus) {
      Row currentRow = table.getRows().add();

      parent.addCell(0.3f, lightoutput, regular, 7,
          AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
      parent.addCellText(0.3f, lightoutputValue, regular, 7,
          AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

      parent.addCell(0.3f, wheelSizeCorrection, regular, 7,
          AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
      parent.addCellText(0.3f, wheelSizeCorrectionValue, regular, 7,
          AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
    }

    // This row exists for every product line; only its leading cells differ.
    Row currentRow = table.getRows().add();

    if (!isClassicPlus) {
      parent.addCellText(0.3f, lightPower, regular, 7,
          AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, 1, currentRow);
      parent.addCellText(0.3f, lightPowerValue, regular, 7,
          AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
    }

    parent.addCellText(0.3f, driveOffWalkAssist, regular, 7,
        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
    parent.addCellText(0.3f, driveOffWalkAssistValue, regular, 7,
        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);

    // CLASSIC_PLUS has no light power pair in this row, so two empty cells fill the remaining
    // columns.
    if (isClassicPlus) {
      parent.addEmptyCell(2, 0.3f, currentRow);

    } else {
      currentRow = table.getRows().add();

      parent.addCell(0.3f, ebikeDisablerFunctionState, regular, 7,
          AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
      parent.addCellText(0.3f, ebikeDisablerFunctionStateValue, regular, 7,
          AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
      // Pads the disabler row out to four columns.
      parent.addEmptyCell(2, 0.3f, currentRow);

    }
  }

  /**
   * fill() dereferences both the bike ident and the product line, so it reports ready only when
   * both are present.
   */
  @Override
  public boolean isReadyToFill(ServiceReportGeneratorData data) {
    return data.hasBikeIdent() && data.hasProductLine();
  }

  @Override
  public void fill(ServiceReportGeneratorData data) {
    // The product line sets the row layout. Because the rows are appended here, a second call
    // would add them again.
    boolean isClassicPlus = data.getProductLine().equals(ProductLine.CLASSIC_PLUS);
    createRowsDependentOnHardware(isClassicPlus);
    // The HMI component type decides which HMI values can be read (see getLanguageValue and
    // getClockUnitValue).
    ComponentType compType = data.getBikeIdent().getHmiIdentification().getComponentType();

    // Labels come from parent.getBundleValueForKey. Value lookups use the bundle's translation of
    // a key as the row key in the diagnosis table. trimToEmpty turns a null result into an empty
    // cell.
    unitSelected.setText(parent.getBundleValueForKey("EBikeReport.settingsTable.unitSelected"));
    unitSelectedValue.setText(StringUtils.trimToEmpty(getClockUnitValue(data, compType)));
    highestGearRatio
        .setText(parent.getBundleValueForKey("EBikeConfigurationTab.lblHighestGearRatio.text"));
    highestGearRatioValue
        .setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis().getValueForKey(
            data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.HIGHEST_GEAR_RATIO"))));
    languageSettings
        .setText(parent.getBundleValueForKey("EBikeServiceTab.HMI_DiagnosticTable.Data.LANGUAGE_SETTINGS"));
    languageSettingsValue.setText(StringUtils.trimToEmpty(getLanguageValue(data, compType)));
    lowestGearRatio
        .setText(parent.getBundleValueForKey("EBikeConfigurationTab.lblLowestGearRatio.text"));
    lowestGearRatioValue
        .setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis().getValueForKey(
            data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.LOWEST_GEAR_RATIO"))));
    lightSwitchStatus.setText( parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.LIGHT_SWITCH_STATUS"));
    lightSwitchStatusValue.setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis().getValueForKey(
        data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.LIGHT_SWITCH_STATUS"))));
    wheelSizeCircumference.setText(parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.WHEEL_SIZE_CIRCUMFERENCE"));
    wheelSizeCircumferenceValue.setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis().getValueForKey(
        data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.WHEEL_SIZE_CIRCUMFERENCE"))));

    // Only lines other than CLASSIC_PLUS placed these fragments, so for CLASSIC_PLUS they stay
    // blank and off the page.
    if (!isClassicPlus) {
      lightoutput.setText(parent.getBundleValueForKey(BUNDLEKEY_SETTINGS_LIGHTOUTPUT));
      lightoutputValue.setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis().getValueForKey(
          data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.LIGHT_OUTPUT"))));
      wheelSizeCorrection.setText(parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.WHEEL_SIZE_CORRECTION"));
      wheelSizeCorrectionValue.setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis().getValueForKey(
          data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.WHEEL_SIZE_CORRECTION"))));
      // The same translated label serves as the cell text and as the lookup key for its value
      // below.
      lightPower.setText(StringUtils.trimToEmpty(data.getBundle().getString("LightPower.label")));
      // Passes the bundle's footnote text and the marker "1" to the parent for the light power
      // label.
      parent.createFootNote(lightPower,
          data.getBundle().getString("EBikeReport.settingsTable.footNote"), "1");
      lightPowerValue.setText(StringUtils.trimToEmpty(
          data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString("LightPower.label"))));
      ebikeDisablerFunctionState
          .setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeReport.settings.ebikedisabler")));
      ebikeDisablerFunctionStateValue.setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis()
          .getValueForKey(data.getBundle()
              .getString("EBikeServiceTab.DU_DiagnosticTable.Data.EBIKE_DISABLER_FUNCTION_STATE"))));
    }

    // One shared pair of cells shows either drive-off or walk assistance, never both, depending on
    // what the bike ident reports.
    if (data.getBikeIdent().isDriveOffSupported()) {
      driveOffWalkAssist
          .setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.DRIVE_OFF")));
      driveOffWalkAssistValue.setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis()
          .getValueForKey(data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.DRIVE_OFF"))));
    } else {
      driveOffWalkAssist
          .setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.WALK_ASSISTANCE")));
      driveOffWalkAssistValue.setText(StringUtils.trimToEmpty(data.getTblDUDiagnosis()
          .getValueForKey(data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.WALK_ASSISTANCE"))));
    }
  }

  /**
   * Returns the HMI language setting when the HMI type can report it, and otherwise the bundle's
   * refer-to-HMI text. BUI25x and BUI35x always qualify. BUI33x qualifies only when its software
   * version compares at or above the minimum constant, so a version equal to it (compareTo returns
   * 0) passes.
   */
  private String getLanguageValue(final ServiceReportGeneratorData data,
      final ComponentType compType) {
    boolean isLanguageSupported = compType.isBUI25x() || compType.isBUI35x();
    if (compType.isBUI33x()) {
      try {
        isLanguageSupported = data.getBikeIdent().getHmiIdentification().getSwVersionResponse()
            .getVersion().compareTo(KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS) >= 0;
      } catch (ComplexResponse.DataAccessException e) {
        // If the version cannot be read, the flag keeps its value from the BUI25x/BUI35x check and
        // the report still renders.
        LOGGER.warn(
            "Version from HMI Kiox cannot be retrieved, setting Language support to false");
      }
    }
    return isLanguageSupported
        ? data.getTblHMIDiagnosis().getValueForKey(data.getBundle()
            .getString("EBikeServiceTab.HMI_DiagnosticTable.Data.LANGUAGE_SETTINGS"))
        : data.getBundle().getString("EBikeReport.settingsTable.referToHmi");
  }

  /**
   * Only BUI25x and BUI33x take the clock display mode from the HMI diagnosis; any other type gets
   * the refer-to-HMI text. Unlike getLanguageValue, BUI33x has no version check here.
   */
  private String getClockUnitValue(final ServiceReportGeneratorData data,
      final ComponentType compType) {
    if (!(compType.isBUI25x() || compType.isBUI33x())) {
      return data.getBundle().getString("EBikeReport.settingsTable.referToHmi");
    }
    return data.getTblHMIDiagnosis()
        .getValueForKey(data.getBundle()
            .getString("EBikeServiceTab.HMI_DiagnosticTable.Data.CLOCK_DISPLAY_MODE"));
  }
}
