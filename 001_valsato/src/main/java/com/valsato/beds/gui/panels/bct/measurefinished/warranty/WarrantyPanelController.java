/*
 * Works out which warranty case applies to a measured battery and shows it in a warranty panel.
 * Input comes from three places: battery readings through setBatteryParameters, purchase date and
 * commercial-usage flag through the two change handlers, and a warranty configuration that
 * startWarrantyFileProcessing downloads or loads on a worker thread before scheduling a refresh on
 * the AWT event queue. Three atomic precondition flags record which inputs are valid, and
 * updateWarrantyInfoPanel checks them to pick a display path and publish the resulting case to
 * registered listeners. Parse failures clear the matching flag, so later updates fall back to the
 * cleared panel. setPanel must run before any update, because every display path writes to the
 * panel.
 */
package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.bosch.plugin.unitoken.TokenException;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.ebike.gui.DefaultDongleStateListener;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantyPanelController {

    /**
     * Resolved once at class load from the DART2_HOME environment variable; package-private
     * together with the file names so other classes in this package can reach them.
     */
    static final String WARRANTY_FILE_DIRECTORY = System.getenv("DART2_HOME") + "/conf/";
    static final String ENCRYPTED_WARRANTY_FILE_NAME = "bat.wd";
    static final String DOWNLOADED_ENCRYPTED_WARRANTY_FILE_PREFIX = "new_";

    private static final Logger LOGGER = LoggerFactory.getLogger(WarrantyPanelController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    static final String ICON_BMS_OK = "/com/valsato/beds/gui/panels/bct/measurefinished/warranty/infoBlueIcon_transparent.png";
    private static final String ICON_BMS_NOK_WARRANTY = "/com/valsato/beds/gui/panels/bct/measurefinished/warranty/exclamationMarkOrangeIcon_transparent.png";
    private static final String ICON_BMS_NOK_NO_WARRANTY = "/com/valsato/beds/gui/panels/bct/measurefinished/warranty/exclamationMarkGreyIcon_transparent.png";

    /**
     * Nominal energies recognised by isBatteryOk; 600 and 625 share the 625 threshold key, and any
     * other value is treated as an unknown battery.
     */
    public static final int NOMINAL_CAPACITY_288WH = 288;
    public static final int NOMINAL_CAPACITY_300WH = 300;
    public static final int NOMINAL_CAPACITY_400WH = 400;
    public static final int NOMINAL_CAPACITY_500WH = 500;
    public static final int NOMINAL_CAPACITY_600WH = 600;
    public static final int NOMINAL_CAPACITY_625WH = 625;

    /**
     * Lets only one processing run start; it stays true after success and is reset only on a
     * dongle failure.
     */
    private final AtomicBoolean warrantyFileProcessingStarted = new AtomicBoolean(false);
    /**
     * Set once a remote or local warranty configuration was parsed; cleared again when a threshold
     * inside it cannot be read as an integer.
     */
    private final AtomicBoolean preconditionWarrantyFileProcessingSucceeded = new AtomicBoolean(false);
    /**
     * Set when all four BCT values parse; cleared on a parse failure or when the nominal capacity
     * matches none of the known constants.
     */
    private final AtomicBoolean preconditionBmsParametersFromBctObtained = new AtomicBoolean(false);
    /**
     * Tracks only whether a purchase date is present; the commercial flag always has a value and
     * never blocks prediction.
     */
    private final AtomicBoolean preconditionBmsParametersFromUserObtained = new AtomicBoolean(false);

    /**
     * Assigned one after another in setBatteryParameters, so a failed parse leaves earlier fields
     * with new values and later ones with old values.
     */
    private int bmsNominalCapacity;
    private int bmsActualCapacity;
    private int bmsChargingCycles;
    /**
     * Mutable Date that predictWarrantyCase shifts forward and back in place while testing
     * production expiry.
     */
    private Date bmsProductionDate;
    /**
     * Null means no usable purchase date, which also drives the prompt text shown by
     * clearWarrantyInfoPanelContent.
     */
    private LocalDate bmsPurchaseDate;

    /**
     * Selects the commercial-usage or private threshold keys in predictWarrantyCase.
     */
    private boolean bmsCommercialUsage = false;

    private final WarrantyEventPublisher eventPublisher;
    private final WarrantyConfigurationParser parser;
    private final WarrantyConfigurationDownloader downloader;
    private final WarrantyInfoWindowBuilder windowBuilder;

    private WarrantyInfoPanel warrantyInfoPanel;
    private WarrantyPanel warrantyPanel;

    /**
     * Starts as UNKNOWN and becomes null when predictWarrantyCase fails, so readers of
     * getWarrantyCase must accept null.
     */
    private WarrantyCase actualWarrantyCase = WarrantyCase.UNKNOWN;
    private final DefaultDongleStateListener defaultDongleStateListener;

    /**
     * Builds its own parser, downloader, window builder and publisher; warrantyPanel stays null
     * until setPanel is called.
     */
    public WarrantyPanelController(DefaultDongleStateListener defaultDongleStateListener) {
        this.parser = new WarrantyConfigurationParser();
        this.downloader = new WarrantyConfigurationDownloader(new UpdateServerConnection());
        this.windowBuilder = new WarrantyInfoWindowBuilder();
        this.eventPublisher = new WarrantyEventPublisher();
        this.defaultDongleStateListener = defaultDongleStateListener;
    }

    public void setPanel(WarrantyPanel panel) {
        this.warrantyPanel = panel;
    }

    public void onDateChanged(LocalDate newPurchaseDate) {
        LOGGER.debug("Warranty parameter purchase date changed from '{}' to '{}'", bmsPurchaseDate, newPurchaseDate);
        bmsPurchaseDate = newPurchaseDate;
        // isAfter is strict, so today's date is accepted and only tomorrow or later is discarded.
        if(bmsPurchaseDate != null && bmsPurchaseDate.isAfter(LocalDate.now())) {
            // A purchase date in the future is treated as missing
            bmsPurchaseDate = null;
        }
        proveCompletenessOfUserInputParameters();
        updateWarrantyInfoPanel();
    }

    public void onCommercialUsageChanged(boolean isChecked) {
        LOGGER.debug("Warranty parameter commercial usage changed from '{}' to '{}'", bmsCommercialUsage, isChecked);
        bmsCommercialUsage = isChecked;
        proveCompletenessOfUserInputParameters();
        updateWarrantyInfoPanel();
    }

    /**
     * Uses compareAndSet in both directions so the flag simply mirrors whether bmsPurchaseDate is
     * non-null.
     */
    private void proveCompletenessOfUserInputParameters() {
        if(bmsPurchaseDate != null) {
            preconditionBmsParametersFromUserObtained.compareAndSet(false, true);
        } else {
            preconditionBmsParametersFromUserObtained.compareAndSet(true, false);
        }
    }

    /**
     * Parses the BCT strings into the bms fields and records success in the BCT flag; the panel is
     * re-evaluated whether or not parsing worked.
     */
    public void setBatteryParameters(BctBatteryData data) {
        try {
            bmsChargingCycles = Integer.parseInt(data.getNumberOfFullChargeCycles());
            bmsNominalCapacity = Integer.parseInt(data.getNominalEnergy());
            bmsActualCapacity = Integer.parseInt(data.getMeasuredEnergy());
            // The manufacture date must be in the application's internal date format, otherwise a
            // ParseException clears the BCT flag.
            bmsProductionDate = I18NDateTimesFormats.getInternalDateFormat().parse(data.getManufactureDate());
            preconditionBmsParametersFromBctObtained.compareAndSet(false, true);
        } catch (ParseException | NumberFormatException ex) {
            LOGGER.warn("One of the bms parameters could not be parsed: bmsChargingCycles='{}' " +
                    "bmsNominalCapacity='{}' bmsActualCapacity='{}' bmsProductionDate='{}'",
                    data.getNumberOfFullChargeCycles(), data.getNominalEnergy(), data.getMeasuredEnergy(),
                    data.getManufactureDate(), ex);
            preconditionBmsParametersFromBctObtained.compareAndSet(true, false);
        }
        LOGGER.debug("Received bms parameters from BCT: bmsChargingCycles = '{}', bmsNominalCapacity = '{}', " +
                "bmsActualCapacity = '{}', bmsProductionDate = '{}'", bmsChargingCycles, bmsNominalCapacity,
                bmsActualCapacity, bmsProductionDate);
        // Runs even after a failed parse, so the panel then shows the cleared content instead of a
        // stale case.
        updateWarrantyInfoPanel();
    }

    public WarrantyCase getWarrantyCase() {
        return actualWarrantyCase;
    }

    /**
     * Synchronized so the evaluation, the flag changes made by isBatteryOk and
     * predictWarrantyCase, and the panel update do not interleave between callers.
     */
    private synchronized void updateWarrantyInfoPanel() {
        // The energy check needs only the configuration and BCT data, so a battery within range is
        // shown even before a purchase date is entered; isBatteryOk may clear flags, which the
        // next condition then sees.
        if (batteryOkPreconditionsFulfilled() && isBatteryOk()) {
            actualWarrantyCase = WarrantyCase.ENERGY_WITHIN_RANGE;
            refreshWarrantyInfoPanelContent(actualWarrantyCase);
            eventPublisher.publishWarrantyConditionUpdatedInfo(actualWarrantyCase);
        } else if (warrantyCasePreconditionsFulfilled()) {
            actualWarrantyCase = predictWarrantyCase();
            LOGGER.debug("Warranty prediction terminated with '{}'", actualWarrantyCase);
            // Checked again because predictWarrantyCase clears the file flag when a threshold
            // fails to parse.
            if (warrantyCasePreconditionsFulfilled() && actualWarrantyCase != null) {
                refreshWarrantyInfoPanelContent(actualWarrantyCase);
            } else {
                // Warranty case might be null at this point, due to configuration file corruption.
                clearWarrantyInfoPanelContent();
            }
            // Published even when the case is null, so listeners also learn about a failed
            // prediction.
            eventPublisher.publishWarrantyConditionUpdatedInfo(actualWarrantyCase);
        } else {
            LOGGER.debug("Not all necessary parameters are gathered to predict the actual warranty case: " +
                            "bmsParametersFromBctObtained={}, bmsParametersFromUserObtained={}, warrantyFileProcessingSucceeded={}",
                    preconditionBmsParametersFromBctObtained.get(), preconditionBmsParametersFromUserObtained.get(),
                    preconditionWarrantyFileProcessingSucceeded.get());
            clearWarrantyInfoPanelContent();
        }
    }

    /**
     * Looks up the percentage threshold for the nominal capacity and compares it with measured
     * energy as a percentage of nominal.
     */
    private boolean isBatteryOk() {
        Map<String, String> warrantyParameters = parser.getWarrantyParameters();
        int capacityThreshold = 0;
        try {
            switch (bmsNominalCapacity) {
                case NOMINAL_CAPACITY_288WH:
                    // A missing key makes Integer.parseInt receive null, which also throws
                    // NumberFormatException and lands in the catch below.
                    capacityThreshold = Integer.parseInt(warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.288"));
                    break;
                case NOMINAL_CAPACITY_300WH:
                    capacityThreshold = Integer.parseInt(warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.300"));
                    break;
                case NOMINAL_CAPACITY_400WH:
                    capacityThreshold = Integer.parseInt(warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.400"));
                    break;
                case NOMINAL_CAPACITY_500WH:
                    capacityThreshold = Integer.parseInt(warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.500"));
                    break;
                case NOMINAL_CAPACITY_600WH:
                // 600 Wh batteries fall through to the 625 Wh threshold.
                case NOMINAL_CAPACITY_625WH:
                    capacityThreshold = Integer.parseInt(warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.625"));
                    break;
                default:
                    LOGGER.warn("Measured battery has unknown nominal capcity '{}'", bmsNominalCapacity);
                    // Clearing the BCT flag makes later updates skip both evaluation paths until
                    // new battery data arrives.
                    preconditionBmsParametersFromBctObtained.compareAndSet(true, false);
                    return false;
            }
        } catch(NumberFormatException ex) {
            LOGGER.warn("Parsing of any of capacity thresholds not possible: " +
                    "288Wh='{}', 300Wh='{}', 400Wh='{}', 500Wh='{}', 625Wh='{}'",
                    warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.288"),
                    warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.300"),
                    warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.400"),
                    warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.500"),
                    warrantyParameters.get("warranty-parameter.percentage-remaining-energy-threshold.nominal-energy.625"),
                    ex);
            // A bad threshold disables every later evaluation until the configuration is processed
            // again.
            preconditionWarrantyFileProcessingSucceeded.compareAndSet(true, false);
            return false;
        }
        // Integer arithmetic truncates: nominal 500 and measured 352 give 35200 / 500 = 70, which
        // passes a threshold of 70. Nominal is never zero here because the default case has
        // already returned.
        return bmsActualCapacity * 100 / bmsNominalCapacity >= capacityThreshold;
    }

    /**
     * Reads three thresholds for the chosen usage type, tests purchase age, production age and
     * charge cycles, and maps the three results onto a case. Returns null on a parse failure after
     * clearing the file flag.
     */
    private WarrantyCase predictWarrantyCase() {
        LOGGER.debug("Start determining the current warranty case ...");
        WarrantyCase predictedCase;
        Map<String, String> warrantyParameters = parser.getWarrantyParameters();
        try {
            int thresholdPassedPurchaseMonths = Integer.parseInt(warrantyParameters.get(bmsCommercialUsage ?
                "warranty-parameter.max-values.commercial-usage.true.date-of-purchase" :
                "warranty-parameter.max-values.commercial-usage.false.date-of-purchase"));
            int thresholdPassedProducationMonths = Integer.parseInt(warrantyParameters.get(bmsCommercialUsage ?
                "warranty-parameter.max-values.commercial-usage.true.date-of-production" :
                "warranty-parameter.max-values.commercial-usage.false.date-of-production"));
            int thresholdChargeCycles = Integer.parseInt(warrantyParameters.get(bmsCommercialUsage ?
                "warranty-parameter.max-values.commercial-usage.true.charge-cycles" :
                "warranty-parameter.max-values.commercial-usage.false.charge-cycles"));
            LOGGER.debug("Used thresholds: passedPurchaseMonths='{}' passedProducationMonths='{}' chargeCycles='{}'",
                thresholdPassedPurchaseMonths, thresholdPassedProducationMonths, thresholdChargeCycles);

            // 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int; production expiry is
            // measured against this moment, while purchase expiry is measured against today's
            // date.
            Date yesterday = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
            // Expired only when purchase date plus the months is strictly before today; with a
            // 24-month limit, a purchase exactly 24 months ago is still within.
            boolean purchaseExpired = bmsPurchaseDate.plusMonths(thresholdPassedPurchaseMonths).isBefore(LocalDate.now());

            // Date.setMonth adds months leniently, so 14 months past November rolls into January
            // two years later.
            bmsProductionDate.setMonth(bmsProductionDate.getMonth() + thresholdPassedProducationMonths);
            boolean productionExpired = bmsProductionDate.before(yesterday);
            // Moves the shared field back, so repeated updates do not keep pushing the production
            // date forward.
            bmsProductionDate.setMonth(bmsProductionDate.getMonth() - thresholdPassedProducationMonths);

            // Strictly greater: a count equal to the threshold still counts as within warranty.
            boolean chargCyclesExpired = bmsChargingCycles > thresholdChargeCycles;
            LOGGER.debug("Condition check result: purchaseExpired='{}' productionExpired='{}' chargCyclesExpired='{}'",
                    purchaseExpired, productionExpired, chargCyclesExpired);

            // All three within limits means warranty applies despite low energy.
            if (!purchaseExpired && !productionExpired && !chargCyclesExpired) {
                predictedCase = WarrantyCase.ENERGY_BEYOND_RANGE_WARRANTY;
            } else if (chargCyclesExpired && (purchaseExpired || productionExpired)) {
                predictedCase = WarrantyCase.ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_AND_CYCLES;
            } else if (chargCyclesExpired && !purchaseExpired && !productionExpired) {
                predictedCase = WarrantyCase.ENERGY_BEYOND_RANGE_NO_WARRANTY_TOO_MANY_CYCLES;
            } else if (chargCyclesExpired || purchaseExpired || productionExpired) {
                predictedCase = WarrantyCase.ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_EXCEEDED;
            } else {
                // This line should not get executed at all!
                predictedCase = null;
            }
        } catch (NumberFormatException ex) {
            LOGGER.warn("Parsing warranty thresholds failed: {}", warrantyParameters, ex);
            // Makes the caller's second precondition check fail, so the panel is cleared.
            preconditionWarrantyFileProcessingSucceeded.compareAndSet(true, false);
            predictedCase = null;
        }
        return predictedCase;
    }

    /**
     * Builds the HTML text from a bundle key made of a fixed prefix and the case's string form,
     * and picks an icon: grey for the three no-warranty cases, orange for warranty, blue info for
     * everything else.
     */
    private void refreshWarrantyInfoPanelContent(WarrantyCase warrantyCase) {
        LOGGER.debug("Update displayed warranty case to '{}'", warrantyCase);
        // A null case would yield a key ending in "null", so callers pass only non-null cases.
        String text = "<html>" + BUNDLE.getString("MeasurementFinishedPanel.Warranty.Info." + warrantyCase) + "</html>";
        String icon;
        switch (warrantyCase) {
            case ENERGY_BEYOND_RANGE_NO_WARRANTY_TOO_MANY_CYCLES:
            case ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_EXCEEDED:
            case ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_AND_CYCLES:
                icon = ICON_BMS_NOK_NO_WARRANTY;
                break;
            case ENERGY_BEYOND_RANGE_WARRANTY:
                icon = ICON_BMS_NOK_WARRANTY;
                break;
            default:
                icon = ICON_BMS_OK;
                break;
        }
        warrantyPanel.updateWarrantyInfoPanelContent(icon, text);
        // Every shown case gets the border, unlike the cleared state without a purchase date.
        warrantyPanel.paintBorder(true);
    }

    /**
     * Shows a purchase-date prompt without border when no date is set, otherwise "n/a" with
     * border, both with the blue info icon.
     */
    private void clearWarrantyInfoPanelContent() {
        String clearText;
        boolean drawInvalidBorder;
        if(bmsPurchaseDate == null) {
            clearText = BUNDLE.getString("MeasurementFinishedPanel.Warranty.Info.PurchaseDateMissing");
            drawInvalidBorder = false;
        } else {
            clearText = "n/a";
            drawInvalidBorder = true;
        }
        // The border is painted before the text is replaced.
        warrantyPanel.paintBorder(drawInvalidBorder);
        LOGGER.debug("Warranty info panel content is cleared. Displayed text is '{}' with valid border '{}'", clearText, drawInvalidBorder);
        warrantyPanel.updateWarrantyInfoPanelContent(ICON_BMS_OK, clearText);
    }

    /**
     * Fills the separate volunteer-warranty area with a fixed bundle text and the info icon.
     */
    private void setVolunteerWarrantyPanelContent() {
        warrantyPanel.updateVolunteerWarrantyPanelContent(ICON_BMS_OK,BUNDLE.getString("MeasurementFinishedPanel.Warranty.Info.VOLUNTEER_WARRANTY"));
    }

    /**
     * If warranty file processing has not been started up to now, it will be started in separate worker thread. Otherwise, we are
     * already finished or currently doing it and no additional processing is needed.
     * If a dongle failure occurs, the started flag is reset so that processing can be started again later.
     */
    public void startWarrantyFileProcessing() {
        // compareAndSet lets only the first caller start a thread; later calls return at once
        // while the flag stays true.
        if (warrantyFileProcessingStarted.compareAndSet(false, true)) {
            Thread warrantyThread = new Thread(() -> {
                try {
                    executeWarrantyFileProcessingProcedure();
                } catch (TokenException ex) {
                    LOGGER.warn("Processing of warranty file could not terminate successfully, because of dongle failure. Try again on next dongle connection!", ex);
                    // Resetting the flag lets the next call start a fresh run after the dongle is
                    // back.
                    warrantyFileProcessingStarted.set(false);
                    defaultDongleStateListener.displayDongleIsMissingDialog();
                }
            });
            warrantyThread.setName("Warranty-Thread");
            warrantyThread.start();
        }
    }

    /**
     * This is the main control flow of everything connected to the warranty file download and processing.
     */
    private void executeWarrantyFileProcessingProcedure() throws TokenException {
        LOGGER.debug("Started executing warranty file processing procedure ...");
        // If downloading and processing of the remote warranty file worked, we will replace the local warranty file with the new one.
        // We have a fallback on local warranty file, if any of the new processing steps fails.
        if (downloader.downloadWarrantyFile() && parser.updateWarrantyConditions()) {
            LOGGER.debug("Updating and processing of new warranty file worked");
            downloader.replaceLocalWithDownloadedFile();
            preconditionWarrantyFileProcessingSucceeded.compareAndSet(false, true);
        } else if (parser.initWarrantyConditions()) {
            LOGGER.debug("Downloading or processing of new warranty file from update server failed, using local warranty file as a fallback");
            preconditionWarrantyFileProcessingSucceeded.compareAndSet(false, true);
        } else {
            LOGGER.warn("Neither the local nor the remote file from the update server works --> disable feature");
        }
        // Listeners hear about missing conditions only when neither source could be parsed.
        if (! preconditionWarrantyFileProcessingSucceeded.get()) {
            eventPublisher.publishWarrantyConditionsMissingInfo();
        }
        // UI work is handed to the event dispatch thread because this method runs on the worker
        // thread; the info window is built before the panel is re-evaluated.
        EventQueue.invokeLater(() -> {
            setVolunteerWarrantyPanelContent();
            prepareVolunteerWarrantyInfoWindow();
            updateWarrantyInfoPanel();
        });
    }

    /**
     * Creates the volunteer warranty dialog from the parsed texts; with no texts the caption falls
     * back to "Caption".
     */
    private void prepareVolunteerWarrantyInfoWindow() {
        warrantyInfoPanel = new WarrantyInfoPanel(TestableJOptionPane.getDefaultParentFrame());
        Map<String, String> warrantyTexts = parser.getWarrantyTexts();
        warrantyInfoPanel.setDialogContent(windowBuilder.createDialogContent(warrantyTexts), windowBuilder.getStyleSheet());
        warrantyInfoPanel.setCaptionText(warrantyTexts == null ? "Caption" : warrantyTexts.get("warranty-text.caption"));
    }

    /**
     * Requires prepareVolunteerWarrantyInfoWindow to have run, which happens only after warranty
     * file processing has finished.
     */
    public void displayVolunteerWarrantyWindow() {
        LOGGER.debug("Display warranty info panel");
        warrantyInfoPanel.setVisible(true);
    }

    public LocalDate getPurchaseDate() {
        // Reads the picker directly, so it can return a future date that onDateChanged stored as
        // null.
        return warrantyPanel.getDatePicker().getDate();
    }

    public boolean getIsCommercialUse() {
        return warrantyPanel.getCheckBoxCommercialUse().isSelected();
    }

    /**
     * Enough to test the energy threshold; the purchase date is not needed for this path.
     */
    private boolean batteryOkPreconditionsFulfilled() {
        return preconditionWarrantyFileProcessingSucceeded.get() && preconditionBmsParametersFromBctObtained.get();
    }

    /**
     * All three inputs are required to predict a case from purchase, production and cycle limits.
     */
    private boolean warrantyCasePreconditionsFulfilled() {
        return preconditionWarrantyFileProcessingSucceeded.get() && preconditionBmsParametersFromBctObtained.get() && preconditionBmsParametersFromUserObtained.get();
    }

    public WarrantyPanel getWarrantyPanel() {
        return warrantyPanel;
    }

    /**
     * Listeners receive every case published by updateWarrantyInfoPanel and the missing-conditions
     * notice.
     */
    public void registerWarrantyCaseChangedListener(WarrantyCaseChangedListener listener) {
        eventPublisher.registerWarrantyCaseChangedListener(listener);
    }

    public void deregisterWarrantyCaseChangedListener(WarrantyCaseChangedListener listener) {
        eventPublisher.deregisterWarrantyCaseChangedListener(listener);
    }
}
