/*
 * Decides whether ABS settings may be written to a configuration or flashed to a bike, and returns
 * false after showing a warning when a check fails. validateAbsSettings is the single entry point:
 * it stores the process and connection state in fields, refreshes checksums, and loads the
 * wheel-size range for the selected parameter id. It then branches on whether the ABS is
 * connected, whether a container is loaded, and on user level and mode. The instance keeps mutable
 * state between calls (selected parameter id, wheel-size bounds, stored checksums and the
 * flash-without-container flag), and helpers both read and overwrite it, so the order of calls
 * inside a validation matters. Checksums are either computed from configured values or taken from
 * the manual checksum panel after a comparison, and the results are mirrored into the
 * configuration manager.
 */
package com.valsato.beds.gui.configtab.bike.abs;

import com.valsato.beds.gui.panels.configtabs.components.checksum.ChecksumInputPanel;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.flashcontainer.api.BoschContainerBas100VariantInfo;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.util.BoschHelper;
import com.valsato.ebike.common.util.ChecksumCalculator;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbikeAbsValidatorImpl implements EbikeAbsValidator {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EbikeAbsValidatorImpl.class);

    /**
     * Flashing is refused only when the counter read from the ABS exceeds this value, so a count
     * of exactly 80 still passes.
     */
    private static final int MAX_ABS_FLASH_COUNT = 80;

    private static final String EBIKE_VICTOR_CHECK_INPUT_COMPARE_FAIL =
        "EBikeConfigurationTabVictor.checksumInputPanel.checksumCompareFailTitle";

    /**
     * Message key used as the dialog title for evac-and-fill, invalid-configuration and
     * parameter-id checksum failures.
     */
    private static final String EBIKE_CONFIGURATION_FLASH_COMPONENT_NOT_SUPPORTED =
        "EBikeConfigurationTab.FlashError.ComponentNotSupported.title";

    /**
     * Resource bundle for localization.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Supplies whether parameter-id data exists, the wheel-size bounds per id, whether an id is
     * available, and display names.
     */
    private final BoschContainerBas100VariantInfo bas100CffInterface;
    private final RightsManager rightsManager;
    private final ConfigurationManager configurationManager;
    /**
     * Taken once from the configuration manager at construction; its DU and ABS identifications
     * decide the bootloader-specific branches.
     */
    private final BikeIdentification bikeIdent;
    private final CommunicationManager communicationManager;

    /**
     * Inclusive bounds for the configured circumference. getParIdWheelsize sets them only when
     * container data and a non-empty id exist; otherwise they keep their previous values, which
     * are 0 before the first lookup.
     */
    private int maxWheelSize;
    private int minWheelSize;

    /**
     * Holds the parameter id from the configuration, but several helpers overwrite it.
     * getParIdWheelsize nulls it when no data is available, getSelectedParIdAsInt reloads it, and
     * calculateAbsVariantIdChecksum sets it to whichever id it hashes, including an id read from
     * the DU.
     */
    private String selectedParId = null;
    /**
     * Last accepted checksums; clearCheckSum empties them, and only setChecksumWheelsizeAndParId
     * fills them, and only when both values are non-blank.
     */
    private String wheelSizeChecksum = "";
    private String idChecksum = "";
    /**
     * True only after setChecksumWheelsizeAndParId has accepted both checksums; clearCheckSum
     * resets it.
     */
    private boolean isChecksumAvailable = false;
    private final ChecksumInputPanel checksumInputPanel;
    /**
     * Set on every validateAbsSettings call and read later by helpers to choose between the flash
     * rules and the write-to-config rules.
     */
    private CurrentProcess currentProcess;
    private boolean absConnected = false;
    /**
     * Changed from outside through enableFlashWithoutCff; when set, the id and its checksum are
     * taken from the DU instead of from a loaded container.
     */
    private boolean configFlashWithoutCffEnabled = false;

    /**
     * @param bas100CffInterface    bas100 cff variant info
     * @param rightsManager         rights manager
     * @param configurationManager  configuration manager
     * @param checksumInputPanel    checksum input panel
     * @param communicationManager  communication service
     */
    public EbikeAbsValidatorImpl(final BoschContainerBas100VariantInfo bas100CffInterface,
                                 final RightsManager rightsManager,
                                 final ChecksumInputPanel checksumInputPanel,
                                 final CommunicationManager communicationManager,
                                 final ConfigurationManager configurationManager) {
        this.bas100CffInterface = bas100CffInterface;
        this.rightsManager = rightsManager;
        this.configurationManager = configurationManager;
        this.checksumInputPanel = checksumInputPanel;
        this.communicationManager = communicationManager;
        this.bikeIdent = configurationManager.getBikeIdentification();
    }

    @Override
    public boolean validateAbsSettings(final boolean absConnected,
                                       final boolean cffLoaded,
                                       final CurrentProcess currentProcess) {
        // Both fields must be set before any helper runs, because the checksum, evac-and-fill and
        // dialog helpers read them instead of taking parameters.
        this.currentProcess = currentProcess;
        this.absConnected = absConnected;

        // Half-filled manual checksum fields stop validation at once, before any checksum or
        // configuration value is cleared.
        if (isManualEntriesIncomplete()) {
            showMessage(BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumEntryEmpty"),
                BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumCompareFailTitle"),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Order matters. clearCheckSum uses the current field checksums to decide whether new ones
        // are needed and empties them. calculateNewCheckSum then writes fresh checksums into the
        // configuration. getParIdWheelsize loads the id and wheel-size bounds that the validators
        // below compare against.
        clearCheckSum();
        calculateNewCheckSum();
        getParIdWheelsize();

        try {
            if (absConnected) {
                // With the DU in bootloader mode and a write to configuration, only wheel size and
                // checksum are checked; the flash counter, container and evac-and-fill checks are
                // skipped.
                if (bikeIdent.getDuIdentification().isBootLoader()
                    && currentProcess == CurrentProcess.WRITE_TO_CONFIG) {
                    return validateWheelSize();
                }
                // The counter limit is enforced only for FLASH_TO_BIKE, not for writes to the
                // configuration.
                if (currentProcess == CurrentProcess.FLASH_TO_BIKE) {
                    if (!validateFlashCounter()) {
                        return false;
                    }
                }
                return validateAbsConnected(cffLoaded);
            }
            else {
                // With no ABS attached, checks apply only if the container has parameter-id data
                // and the id is not "-"; otherwise the settings pass.
                if (isBasVarInfoForDuParIdAvailable()) {
                    return validateAbsNotConnected();
                }
                else {
                    return true;
                }
            }
        }
        catch (final ConfigurationNotFoundException ex) {
            // Any helper that reads the configuration may throw; the failure is logged and treated
            // as invalid, with no dialog.
            LOGGER.error("Could not read in configuration!", ex);
            return false;
        }
    }

    /**
     * Writes both checksums straight into the configuration from the configured id and
     * circumference, but only when an id is set. The field copies and isChecksumAvailable are left
     * unchanged.
     */
    private void calculateNewCheckSum() {
        if (configurationManager.getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID) != null) {
            configurationManager.setConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM,
                ChecksumCalculator.calculateAbsVariantIdChecksum(
                    configurationManager.getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID)));
            configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM,
                ChecksumCalculator.calculateWheelSizeChecksum(
                    configurationManager.getConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE)));
        }
    }

    private boolean validateFlashCounter() {
        try {
            // The counter arrives from the ABS as text and is parsed as a decimal int; a read
            // failure is reported to the user and blocks flashing, e.g. 81 is rejected while 80
            // passes.
            final int flashCounter = Integer.parseInt(communicationManager.getAbsCom().readFlashCounter().getString());
            if (flashCounter > MAX_ABS_FLASH_COUNT) {
                LOGGER.info("Abs already flashed more than {} times", MAX_ABS_FLASH_COUNT);
                showMessage(
                    BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageBasFlashCounterError.message.line1")
                        + "\n" +
                    BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageBasFlashCounterError.message.line2"),
                    BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageBasFlashCounterError.title"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        catch (final ComplexResponse.DataAccessException ex) {
            LOGGER.error("Parsing abs flash counter failed.", ex);
            showMessage(
                String.format(BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageReadError"),
                    ComponentType.COMP_BBA100.getDisplayName()),
                BUNDLE.getString("EBikeConfigurationTab.readBikeConfigurationData.error.optionPane.title"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Accepts the circumference only within the inclusive bounds loaded by getParIdWheelsize. For
     * example, with bounds 1800..2400 a value of 2100 goes on to the checksum check while 2450
     * shows a warning. A non-integer circumference counts as 0.
     */
    private boolean validateWheelSize() throws ConfigurationNotFoundException {
        final int circumference = getConfiguredWheelsize();
        if (circumference >= minWheelSize && circumference <= maxWheelSize) {
            return validateChecksum();
        }
        else {
            showMessage(BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageBasCircumferenceError"),
                BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageBasFlashError"),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * selectedParId may be null here; StringUtils.equals treats null as different from "-", so a
     * null id still counts as available when the container has data.
     */
    private boolean isBasVarInfoForDuParIdAvailable() {
        if (bas100CffInterface.isBas100DataForParIdAvailable()) {
            return !StringUtils.equals("-", selectedParId);
        }
        else {
            return false;
        }
    }

    /**
     * Loads the id and its wheel-size bounds; an empty id or missing container data leaves the
     * bounds as they were and nulls selectedParId.
     */
    private void getParIdWheelsize() {
        selectedParId = configurationManager.getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID);
        if (bas100CffInterface.isBas100DataForParIdAvailable() && StringUtils.isNotEmpty(selectedParId)) {
            maxWheelSize = bas100CffInterface.getMaxWheelSizeForId(selectedParId);
            minWheelSize = bas100CffInterface.getMinWheelSizeForId(selectedParId);
        }
        else {
            selectedParId = null;
        }
    }

    /**
     * When new checksums are required, manual entries on a switched panel must match the computed
     * ones; otherwise checksums are computed, stored and then confirmed by the user. When none are
     * required, only a write to configuration with a positive numeric id asks for confirmation.
     */
    private boolean validateChecksum() throws ConfigurationNotFoundException {
        if (isNewChecksumRequired()) {
            if (checksumInputPanel.isVisible() && checksumInputPanel.isComponentSwitched()) {
                return compareAndSetUserChecksums();
            }
            else {
                calculateAndSetCheckSums(getConfiguredWheelsize(), selectedParId);
                return showConfigConfirmationDialogConstraint(selectedParId, false);
            }
        }
        else {
            LOGGER.info("No new checksums calculated.");
            if (currentProcess == CurrentProcess.WRITE_TO_CONFIG && ConverterUtils.isInteger(selectedParId)
                && Integer.parseInt(selectedParId) > 0) {
                return showConfigConfirmationDialog(selectedParId, false);
            }
            return true;
        }
    }

    /**
     * Through calculateAbsVariantIdChecksum this also overwrites selectedParId with parId; the
     * result is true only when both checksums come out non-blank.
     */
    private boolean calculateAndSetCheckSums(final int wheelSize, final String parId) {
        LOGGER.info("calculating checksum: wheelSize {}, par id: {}", wheelSize, parId);
        return setChecksumWheelsizeAndParId(calculateWheelSizeChecksum(wheelSize),
            calculateAbsVariantIdChecksum(parId));
    }

    /**
     * Converts the integer back to its decimal string, e.g. 2100 becomes "2100", so the same
     * calculator is used as for the configured string value.
     */
    private String calculateWheelSizeChecksum(final int wheelSize) {
        return ChecksumCalculator.calculateWheelSizeChecksum(Integer.toString(wheelSize));
    }

    /**
     * Side effect: records parId as selectedParId, so hashing an id read from the DU also changes
     * the id that later dialogs show.
     */
    private String calculateAbsVariantIdChecksum(final String parId) {
        selectedParId = parId;
        return ChecksumCalculator.calculateAbsVariantIdChecksum(parId);
    }

    /**
     * True when no configuration file is loaded, or when a loaded file has changed, has blank
     * stored checksums, or has both manual fields filled on a visible, switched panel. A loaded,
     * unchanged file whose checksums are already stored needs no recomputation.
     */
    private boolean isNewChecksumRequired() {
        return this.configurationManager.getConfigurationFileName() == null
            || isConfigLoadedAndChanged()
            || isConfigLoadedAndChecksumsBlank()
            || isConfigLoadedAndChecksumsManualEntered();
    }

    private boolean isConfigLoadedAndChanged() {
        return this.configurationManager.getConfigurationFileName() != null
            && this.configurationManager.isConfigurationFileChanged();
    }

    /**
     * Used only by the confirmation rules, so an OEM admin with an unchanged loaded file is not
     * asked to confirm.
     */
    private boolean isConfigLoadedAndUnchanged() {
        return this.configurationManager.getConfigurationFileName() != null
            && !this.configurationManager.isConfigurationFileChanged();
    }

    /**
     * Clears the field copies and the configuration entries together, so the getters and the
     * configuration agree after a reset.
     */
    private void clearCheckSum() {
        // clear checksum fields if necessary
        if (isNewChecksumRequired()) {
            wheelSizeChecksum = "";
            configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM, null);
            idChecksum = "";
            configurationManager.setConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM, null);
            isChecksumAvailable = false;
            LOGGER.info("Checksum cleared");
        }
    }

    /**
     * With a positive numeric id, only OEM-level users are checked. For them, flashing first asks
     * whether to continue despite the ABS being required, and writing checks the wheel size; other
     * users pass. An id of 0 or a non-numeric id goes to the wheel-size check.
     */
    private boolean validateAbsNotConnected() throws ConfigurationNotFoundException {
        final int selectedParIdInt = getSelectedParIdAsInt();

        if (selectedParIdInt > 0) {
            // condition is for OEM
            if (rightsManager.isUserInLevel(UserLevel.OEM)) {
                if (CurrentProcess.FLASH_TO_BIKE == this.currentProcess) {
                    return showBasRequiredConfirmationDialog();
                }
                else {
                    return validateWheelSize();
                }
            }
            return true;
        }
        else {
            return validateWheelSize();
        }
    }

    /**
     * Flash-only configuration is checked first, because it compares the DU checksum regardless of
     * the container. With a container loaded, IBD users need the DU id to equal the selected id
     * and, when positive, to be known to the container. Without a container, the DU id drives the
     * checksum calculation, and a DU id of 0 passes.
     */
    private boolean validateAbsConnected(final boolean cffLoaded) throws ConfigurationNotFoundException {
        if (!checkFlashOnlyConfigAllowed()) {
            return false;
        }
        if (cffLoaded) {
            if (rightsManager.isUserInLevel(UserLevel.IBD)) {
                final EbikeAbsIdAndChecksum ebikeAbsIdAndChecksum = readAbsIdFromDu();
                if (ebikeAbsIdAndChecksum == null) {
                    return false;
                }
                // For example, DU id 12 with selected id 12 that the container knows passes.
                // Selected id 13, or DU id 12 missing from the container, shows the
                // incompatible-container warning. A DU id of 0 matches only a selected id of 0 or
                // a non-numeric one.
                final boolean isSelectionEqualIdDuInIbdMode =
                    ebikeAbsIdAndChecksum.getAbsIdDuDecInt() == getSelectedParIdAsInt();
                final boolean isAbsIdDuNotNull = ebikeAbsIdAndChecksum.getAbsIdDuDecInt() > 0;
                final boolean isIdDuInBasXmlInIbdMode =
                    isAbsIdDuNotNull
                        && !bas100CffInterface.isBas100IdAvailable(ebikeAbsIdAndChecksum.getAbsIdDuDecInt());
                if (!isSelectionEqualIdDuInIbdMode || isIdDuInBasXmlInIbdMode) {
                    LOGGER.warn("Bas connected but no bas information in cff.");
                    showMessage(BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageContainerError"),
                        BUNDLE.getString("EBikeConfigurationTab.FlashError.incompatibleCFF.optionPane.title"),
                        JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
            return validateAbsConnectedSelectedParId();
        }
        else {
            final EbikeAbsIdAndChecksum ebikeAbsIdAndChecksum = readAbsIdFromDu();
            if (ebikeAbsIdAndChecksum == null) {
                return false;
            }
            final boolean isAbsIdDuNotNull = ebikeAbsIdAndChecksum.getAbsIdDuDecInt() > 0;
            if (isAbsIdDuNotNull) {
                return calculateCheckSumsShowDialog(ebikeAbsIdAndChecksum.getAbsIdDuDecString());
            }
            else {
                return true;
            }
        }
    }

    /**
     * Returns true without reading when the ABS runs its bootloader or when writing to
     * configuration. Otherwise the flag text read from the ABS must match the expected text
     * exactly. A read failure is only logged and returns false, with no dialog.
     */
    private boolean booleanDoEvacAndFill() {
        if (!bikeIdent.getAbsIdentification().isBootLoader()
            && CurrentProcess.WRITE_TO_CONFIG != currentProcess) {
            try {
                // check evac and fill tag
                if (StringUtils.equals("Evac and fill finished",
                    communicationManager.getAbsCom().readEvacAndFillFlag().getString())) {
                    return true;
                }
                else {
                    showMessage(BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.qualityCheckFailed"),
                        BUNDLE.getString(EBIKE_CONFIGURATION_FLASH_COMPONENT_NOT_SUPPORTED),
                        JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
            catch (final ComplexResponse.DataAccessException ex) {
                LOGGER.error("Parsing ABS evac and fill fag failed", ex);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isChecksumAvailable() {
        return this.isChecksumAvailable;
    }

    @Override
    public String getChecksumParId() {
        return this.idChecksum;
    }

    @Override
    public String getChecksumWheelsize() {
        return this.wheelSizeChecksum;
    }

    @Override
    public String getSelectedParId() {
        return this.selectedParId;
    }

    /**
     * Both values must be non-blank to be accepted; then the fields, the configuration and the
     * flag are updated. If either is blank, only the configuration entries are nulled, while the
     * field copies and isChecksumAvailable keep their previous values.
     */
    @Override
    public boolean setChecksumWheelsizeAndParId(final String checksumWheelsize, final String checksumAbsParId) {
        if (StringUtils.isNotBlank(checksumWheelsize) && StringUtils.isNotBlank(checksumAbsParId)) {
            wheelSizeChecksum = checksumWheelsize;
            configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM,
                checksumWheelsize);
            idChecksum = checksumAbsParId;
            configurationManager.setConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM, checksumAbsParId);
            isChecksumAvailable = true;
            LOGGER.info("Checksum set!");
            return true;
        }
        else {
            configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM, null);
            configurationManager.setConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM, null);
            return false;
        }
    }

    /**
     * absId marks an id read from the DU and skips the numeric id check. The dialog appears only
     * for users below IBD level, outside OEM worker mode, and not for an OEM admin with an
     * unchanged loaded file; every other case returns true without asking.
     */
    private boolean showConfigConfirmationDialogConstraint(final String parId, final boolean absId)
        throws ConfigurationNotFoundException {
        if (absId || (ConverterUtils.isInteger(parId) && Integer.parseInt(parId) > 0)) {
            if (!rightsManager.isUserInLevel(UserLevel.IBD)) {
                if (!rightsManager.isModeActive(Mode.OEM_WORKER)) {
                    if (!(rightsManager.isModeActive(Mode.OEM_ADMIN)
                        && isConfigLoadedAndUnchanged())) {
                        return showConfigConfirmationDialog(parId, absId);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Counts only when a file is loaded and both manual fields hold text; one blank field makes it
     * false.
     */
    private boolean isConfigLoadedAndChecksumsManualEntered() {
        return this.configurationManager.getConfigurationFileName() != null
            && checksumInputPanel.isVisible() && checksumInputPanel.isComponentSwitched()
            && !isTextfieldsChecksumPanelBlank();
    }

    /**
     * Checks the field copies, not the configuration entries, which calculateNewCheckSum may
     * already have refilled.
     */
    private boolean isConfigLoadedAndChecksumsBlank() {
        return this.configurationManager.getConfigurationFileName() != null
            && StringUtils.isBlank(wheelSizeChecksum) && StringUtils.isBlank(idChecksum);
    }

    private boolean isTextfieldsChecksumPanelBlank() {
        return StringUtils.isBlank(checksumInputPanel.getChecksumCircumfence())
            || StringUtils.isBlank(checksumInputPanel.getChecksumAbs());
    }

    /**
     * Comparison ignores case, so "1a" entered by the user matches a computed "1A". The wheel-size
     * checksum is checked first, so its mismatch message hides any id mismatch. Computing the id
     * checksum also sets selectedParId.
     */
    private boolean compareUserAndCalculatedCheckSums(final String wheelSizeChkSumUser, final String parIdChkSumUser,
                                                      final int wheelSize, final String selectedParId) {
        final String calculatedWheelsizeChecksum = calculateWheelSizeChecksum(wheelSize);
        final String calculatedParIdChecksum = calculateAbsVariantIdChecksum(selectedParId);

        // compare wheelsize checksum
        if (StringUtils.equalsIgnoreCase(calculatedWheelsizeChecksum, wheelSizeChkSumUser)) {
            LOGGER.info("calculated and user entered checksum for wheelsize match!");
            if (StringUtils.equalsIgnoreCase(calculatedParIdChecksum, parIdChkSumUser)) {
                LOGGER.info("calculated and user entered checksum for abs variant match!");
                return true;
            }
            else {
                showMessage(
                    BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumParidCompareFail"),
                    BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumCompareFailTitle"),
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        else {
            showMessage(
                BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumWheelsizeCompareFail"),
                BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumCompareFailTitle"),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Shows the circumference in inches with two decimals when the global setting
     * unit_circumference is "1", and in millimetres otherwise. The variant label is "name (id)",
     * e.g. "X (123)"; for a DU id the name stays empty, giving " (123)". With
     * flash-without-container, the id is followed by a fixed note and is blanked when no ABS is
     * connected.
     */
    private boolean showConfigConfirmationDialog(String parId, final boolean absId)
        throws ConfigurationNotFoundException {

        final int wheelsize = getConfiguredWheelsize();
        final String unit;
        final String circumference;

        if (StringUtils.equals("1",
            SettingsProxy.getInstance().getGlobalSettings().getProperty("unit_circumference"))) {
            unit = "in";
            // String.format uses the default locale, so the decimal separator may be a comma.
            circumference = String.format("%.2f", ConverterUtil.millimeterToInch(wheelsize));
        }
        else {
            unit = "mm";
            circumference = String.valueOf(wheelsize);
        }

        String i18Name = "";
        // if this is a valid id available in bas xml
        if (!absId) {
            i18Name = bas100CffInterface.getI18nNameForId(parId);
        }
        final String variantName;
        if (configFlashWithoutCffEnabled) {
            if (!absConnected) {
                parId = "";
            }
            variantName =
                parId + " " + BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.confirmChecksumJustFlashConfig");
        }
        else {
            variantName = i18Name + " (" + parId + ")";
        }

        // create checkbox
        final JCheckBox messageReadCheckbox =
            new JCheckBox(BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.confirmChecksumCheckbox"));
        messageReadCheckbox.setBackground(EBikeApplicationPanel.BACKGROUND_COLOR);
        messageReadCheckbox.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 12f));

        final String message =
            String.format(BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.confirmChecksum"), circumference,
                unit, variantName);
        final Object[] msgContent = { message, messageReadCheckbox };
        int returnedValue = JOptionPane.CANCEL_OPTION;
        // repeat until the checkbox is ticked or the dialog is cancelled
        do {
            // The checkbox must be ticked. Pressing OK without ticking reopens the dialog, while
            // Cancel or closing ends the loop. For example, OK unticked and then OK ticked returns
            // true; Cancel at any point returns false.
            returnedValue = TestableJOptionPane.showConfirmDialog(msgContent,
                BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.confirmChecksumTitle"),
                JOptionPane.OK_CANCEL_OPTION);
        } while (!messageReadCheckbox.isSelected() && returnedValue == JOptionPane.OK_OPTION);

        return returnedValue == JOptionPane.OK_OPTION;
    }

    /**
     * User entries are trimmed and stripped of a leading "0x" before comparison; on a match, the
     * user strings rather than the computed ones are stored.
     */
    private boolean compareAndSetUserChecksums() throws ConfigurationNotFoundException {

        // compare user and calculated checksums
        final String wheelSizeChkSumUser = truncateHexPrefix(checksumInputPanel.getChecksumCircumfence().trim());
        final String parIdChkSumUser = truncateHexPrefix(checksumInputPanel.getChecksumAbs().trim());

        LOGGER.info("User selected checksums: {} (wheelsize checksum), {} (id checksum)",
            wheelSizeChkSumUser, parIdChkSumUser);

        if (!StringUtils.isBlank(wheelSizeChkSumUser) && !StringUtils.isBlank(parIdChkSumUser)) {
            if (compareUserAndCalculatedCheckSums(wheelSizeChkSumUser, parIdChkSumUser, getConfiguredWheelsize(),
                selectedParId)) {
                setChecksumWheelsizeAndParId(wheelSizeChkSumUser, parIdChkSumUser);
                return true;
            }
            else {
                return false;
            }
        }
        else {
            showMessage(BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumParidCompareFail"),
                BUNDLE.getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumEntryEmpty"),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Removes only a lowercase prefix: "0x1A" gives "1A", while "0X1A" is returned as is.
     */
    private String truncateHexPrefix(final String input) {
        if (input.startsWith("0x")) {
            return input.substring(2);
        }
        else {
            return input;
        }
    }

    private boolean showBasRequiredConfirmationDialog() throws ConfigurationNotFoundException {
        final String title = BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageConfirmFlashTitle");
        final String message = BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageBasRequired")
            + "\n" + BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageConfirmFlash")
            + "\n\n" + BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.noteRepeatProgramming");

        final int returnedValue = TestableJOptionPane.showConfirmDialog(message, title,
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        // The dialog offers Yes and No, and JOptionPane.YES_OPTION and OK_OPTION both equal 0, so
        // Yes continues to the wheel-size check.
        if (returnedValue == JOptionPane.OK_OPTION) {
            return validateWheelSize();
        }
        else {
            return false;
        }

    }

    @Override
    public void enableFlashWithoutCff(final boolean enabled) {
        // Only stores the flag; it takes effect on the next validation.
        this.configFlashWithoutCffEnabled = enabled;
    }

    /**
     * Reloads selectedParId from the configuration on each call, replacing any null or DU id that
     * other helpers stored; a non-integer id gives 0.
     */
    private int getSelectedParIdAsInt() {
        selectedParId = configurationManager.getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID);
        if (ConverterUtils.isInteger(selectedParId)) {
            return Integer.parseInt(selectedParId);
        }
        else {
            return 0;
        }
    }

    private boolean validateAbsConnectedSelectedParId() throws ConfigurationNotFoundException {
        // validate configuration
        final int selectedParIdInt = getSelectedParIdAsInt();

        // container is not loaded but flash without cff is enabled
        if (!this.configurationManager.isContainerLoaded() && configFlashWithoutCffEnabled) {
            // Without a loaded container but with flash-without-container enabled, the id and
            // checksums come from the DU, and no zero-id check is made here.
            final EbikeAbsIdAndChecksum ebikeAbsIdAndChecksum = readAbsIdFromDu();
            if (ebikeAbsIdAndChecksum == null) {
                return false;
            }
            return calculateCheckSumsShowDialog(ebikeAbsIdAndChecksum.getAbsIdDuDecString());
        }
        // container is loaded or no flash only configuration allowed
        else {
            if (selectedParIdInt > 0) {
                // A positive id must pass the wheel-size and checksum checks before the
                // evac-and-fill flag is read from the ABS.
                if (validateWheelSize()) {
                    return booleanDoEvacAndFill();
                }
                else {
                    return false;
                }
            }
            else if (CurrentProcess.FLASH_TO_BIKE == this.currentProcess) {
                // Flashing without a positive selected id is refused.
                showMessage(
                    BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageInvalidConfig"),
                    BUNDLE.getString(EBIKE_CONFIGURATION_FLASH_COMPONENT_NOT_SUPPORTED),
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // write to config -> validate wheelsize
            else if (CurrentProcess.WRITE_TO_CONFIG == this.currentProcess) {
                return validateWheelSize();
            }
            // nothing selected (do nothing)
            else {
                return true;
            }
        }
    }

    /**
     * Both values come from one DU response; the id is converted from hex to int, and the check
     * pattern is kept as hex text. A DataAccessException shows a read error and yields null, which
     * each caller treats as failure.
     */
    private EbikeAbsIdAndChecksum readAbsIdFromDu() {
        EbikeAbsIdAndChecksum absIdChksm = null;
        final ComplexResponse result = communicationManager.getDuCom().readAbsVariantCodeWithChecksum();
        try {
            final String absParIdDuHex = result.getParameterByName("AbsVariantCode").getValue();
            final String absParIdDuChkSumHex =
                result.getParameterByName("AbsVariantCodeCheckPattern").getValue();
            final int absIdDuDec = BoschHelper.hex2int(absParIdDuHex);
            absIdChksm = new EbikeAbsIdAndChecksum(absParIdDuChkSumHex, absIdDuDec);
        }
        catch (final ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error reading Abs Variant Code!", ex);

            showMessage(
                String.format(BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageReadError"),
                    ComponentType.COMP_BBA100.getDisplayName()),
                BUNDLE.getString("EBikeConfigurationTab.readBikeConfigurationData.error.optionPane.title"),
                JOptionPane.ERROR_MESSAGE);
        }
        return absIdChksm;
    }

    /**
     * Applies only when flashing with flash-without-container enabled. A positive DU id has its
     * checksum recomputed and compared with the DU check pattern, and a mismatch shows a warning
     * naming the id. A DU id of 0 passes unchecked.
     */
    private boolean checkFlashOnlyConfigAllowed() {
        if (currentProcess == CurrentProcess.FLASH_TO_BIKE && configFlashWithoutCffEnabled) {
            // read from DU
            final EbikeAbsIdAndChecksum absIdAndChksm = readAbsIdFromDu();
            if (absIdAndChksm == null) {
                return false;
            }
            final boolean isAbsIdDuNotNull = absIdAndChksm.getAbsIdDuDecInt() > 0;
            if (isAbsIdDuNotNull) {
                final String calculatedIdChecksum =
                    calculateAbsVariantIdChecksum(absIdAndChksm.getAbsIdDuDecString());
                // Both check patterns are hex text (with or without 0x); they are compared as
                // numbers, not as text.
                if (BoschHelper.hex2int(absIdAndChksm.getAbsParIdDuChkSumHex()) != BoschHelper
                    .hex2int(calculatedIdChecksum)) {
                    showMessage(String.format(
                        BUNDLE.getString("EBikeConfigurationTab.Bas100.Popup.messageParIdChecksumError"),
                        absIdAndChksm.getAbsIdDuDecString()),
                        BUNDLE.getString(EBIKE_CONFIGURATION_FLASH_COMPONENT_NOT_SUPPORTED),
                        JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the DU id for the id checksum and the configured circumference for the wheel-size
     * checksum, then applies the confirmation rules with absId set, which skips the numeric id
     * check.
     */
    private boolean calculateCheckSumsShowDialog(final String absIdDu) throws ConfigurationNotFoundException {
        calculateAndSetCheckSums(getConfiguredWheelsize(), absIdDu);
        return showConfigConfirmationDialogConstraint(absIdDu, true);
    }

    private void showMessage(final String message, final String title, final int messageType) {
        // Queued on the event thread and not awaited, so callers return their result before the
        // user sees the message.
        EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(message, title, messageType));
    }

    /**
     * True only when the manual panel is visible and switched and at least one field is blank
     * after trimming; two filled fields or a hidden panel give false.
     */
    private boolean isManualEntriesIncomplete() {
        return (checksumInputPanel.isVisible() && checksumInputPanel.isComponentSwitched()
            && (StringUtils.isBlank(checksumInputPanel.getChecksumCircumfence().trim())
                || StringUtils.isBlank(checksumInputPanel.getChecksumAbs().trim())));
    }

    private int getConfiguredWheelsize() {
        // A non-integer configured value yields 0, which then fails any wheel-size range with a
        // positive minimum.
        final String wheelsize = configurationManager.getConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE);
        if (ConverterUtils.isInteger(wheelsize)) {
            return Integer.parseInt(wheelsize);
        }
        return 0;
    }
}
