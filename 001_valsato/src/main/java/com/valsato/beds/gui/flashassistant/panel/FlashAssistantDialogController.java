/*
 * Drives a step-by-step entry dialog that collects an article number, a bike ID and, when the
 * global settings enable them, a comment and a battery lock key, then prepares and can trigger
 * writing a configuration to a connected bike. The article number is looked up in
 * SpecificationTable to find a configuration file, which is read into the ConfigurationManager;
 * the other values are written into the matching controllers of the configuration panel. Field
 * actions, focus verifiers and configuration, container and hardware events all lead into the
 * validate methods, whose integer codes decide which field is edited next, and into
 * checkForFlashStep, which hides the dialog once every value is acceptable and the bike is ready.
 * setRunning(true) must be called first to build and show the dialog; the cached value fields
 * detect new input so that warnings and file reads happen once per new value.
 */
package com.valsato.beds.gui.flashassistant.panel;

import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanelController;
import com.valsato.beds.gui.flashassistant.specificationtable.SpecificationTable;
import com.valsato.beds.samplevalidator.api.SampleValidator;
import com.valsato.beds.samplevalidator.impl.SampleValidatorFactory;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.keybinding.events.EbikeKeyEvent;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashAssistantDialogController implements BikeConfigurationChangesListener,
            ContainerConfigurationChangesListener, HardwareConnectionChangesListener
{
    /**
     * Identifies the dialog fields for activateNextElement; the declaration order here is not
     * used, the editing order is fixed in activateNextElement itself.
     */
    private enum ActiveEntry
    {
        ARTICLE_NO, BIKE_ID, BATTERY_KEY, COMMENT
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(FlashAssistantDialogController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Keys in the global settings, read on every call by the isXxx helpers at the end of the
     * class; a missing key yields false.
     */
    private static final String FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE = "flashassistant_battery_key_visible";
    private static final String FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY = "flashassistant_flash_automatically_activated";
    private static final String CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE = "configurationtab_configuration_comment_visible";
    /**
     * Display names for the same-values popup, resolved from the resource bundle when the class is
     * loaded.
     */
    private static final String ENTRY_NAME_ARTICLENO = BUNDLE.getString("PART_NUMBER");
    private static final String ENTRY_NAME_BIKEID = BUNDLE.getString("EBikeReport.eBike.bikeid");
    private static final String ENTRY_NAME_BATTERYKEY = BUNDLE
                .getString("EBikeServiceTab.DU_DiagnosticTable.Data.KEY_NUMBER_BATTERY_LOCK");
    /**
     * Keeps the text before the first colon of the label and trims it, so a label such as "Info
     * text:" yields "Info text".
     */
    private static final String ENTRY_NAME_COMMENT = StringUtils
                .substringBefore(BUNDLE.getString("EBikeConfigurationTab.InfoText.label"), ":").trim();
    private static final String FLASH_ASSISTANT_DIALOGTITLE = "FlashAssistant.Dialog.title";

    /**
     * Null whenever the assistant is not running; the validate methods and the event handlers
     * check it, or its visibility, before working on the dialog.
     */
    private FlashAssistantDialog dialog = null;
    /**
     * volatile so that a caller on another thread reading isRunning() sees the latest start or
     * stop.
     */
    private volatile boolean isRunning;
    private final BikeConfigurationPanelController bikeConfigurationPanelController;
    private final ConfigurationManager configurationManager;
    /**
     * Last value taken from each dialog field. Comparing the field with this cache tells a
     * validate method whether the input is new, which gates popups and configuration file reads;
     * clearDialogForNewInput resets all four to empty strings.
     */
    private String valueArticleNo;
    private String valueBikeId;
    private String valueComment;
    private String valueBatteryKey;
    private final SampleValidator sampleValidator;

    /**
     * F6 without modifiers, bound to the stop action for the whole dialog window in
     * setupStopButton.
     */
    public static final KeyStroke STOP_FLASH_ASSISTANT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);

    public FlashAssistantDialogController(final BikeConfigurationPanelController bikeConfigurationPanelController,
                final ConfigurationManager configurationManager)
    {
        this.bikeConfigurationPanelController = bikeConfigurationPanelController;
        this.configurationManager = configurationManager;
        // Fetched once per controller and used in validateBikeAndContainer to skip the
        // compatibility question for containers that hold sample software.
        this.sampleValidator = SampleValidatorFactory.getSampleValidator();
    }

    /**
     * Only validates; moving on to the bike ID field happens in onConfigurationFileChanged after
     * the configuration file for this article has been read.
     */
    private void onArticleNoEntered(final ActionEvent e)
    {
        LOGGER.info("ArticleNoEntered Action by event ID: {}", e.getID());
        validateArticleNo();
    }

    private void onBikeIdEntered(final ActionEvent e)
    {
        LOGGER.info("BikeIdEntered Action by event ID: {}", e.getID());
        final int checkBikeIdValue = validateBikeId();
        // Results 1, -2 and -3 move editing on; a blank value (0) keeps the field editable, and
        // for -1 validateBikeId has already asked the dialog to re-enter the bike ID.
        if (shouldNextElementGetActivated(checkBikeIdValue, e)) {
            activateNextElement(ActiveEntry.BIKE_ID);
        }
        else if (checkBikeIdValue == 0 && e.getID() != FocusEvent.FOCUS_LOST) {
            dialog.setEditingStateBikeId(FlashAssistantDialog.EditState.EDITING);
        }
    }

    private void onBatteryKeyEntered(final ActionEvent e)
    {
        LOGGER.info("BatteryKeyEntered Action by event ID: {}", e.getID());
        final int checkBatteryKeyEntered = validateBatteryKey();
        // Same decision as for the bike ID, using the battery key codes.
        if (shouldNextElementGetActivated(checkBatteryKeyEntered, e)) {
            activateNextElement(ActiveEntry.BATTERY_KEY);
        }
        else if (checkBatteryKeyEntered == 0 && e.getID() != FocusEvent.FOCUS_LOST) {
            dialog.setEditingStateBatLock(FlashAssistantDialog.EditState.EDITING);
        }
    }

    private void onCommentEntered(final ActionEvent e)
    {
        LOGGER.info("InfoTextEntered Action by event ID: {}", e.getID());
        final int checkComment = validateComment();

        // Same decision as for the bike ID, using the comment codes.
        if (shouldNextElementGetActivated(checkComment, e))
        {
            activateNextElement(ActiveEntry.COMMENT);
        }
        else if (checkComment == 0 && e.getID() != FocusEvent.FOCUS_LOST)
        {
            dialog.setEditingStateComment(FlashAssistantDialog.EditState.EDITING);
        }
    }

    /**
     * Advances on 1 (valid), -2 (duplicate kept) and -3; for the bike ID -3 means the panel
     * rejected the value, for the comment and battery key it means either that or a hidden dialog.
     * An event whose ID equals FocusEvent.FOCUS_LOST never advances.
     */
    private boolean shouldNextElementGetActivated(final int validationResult, final ActionEvent e)
    {
        boolean activateNextField = validationResult == 1
                    || validationResult == -2
                    || validationResult == -3;
        activateNextField = activateNextField && e.getID() != FocusEvent.FOCUS_LOST;

        return activateNextField;
    }

    /**
     * Editing order is article number, bike ID, comment, battery key, with disabled fields
     * skipped. Traced: from BIKE_ID with comments off and the battery key on, the second branch
     * fails and the third picks the battery key; from BATTERY_KEY, or from COMMENT with the
     * battery key off, nothing is activated.
     */
    private void activateNextElement(final ActiveEntry activeEntry)
    {
        final String loggerText = "Activate next field. From " + activeEntry + " to {}";

        if (activeEntry == ActiveEntry.ARTICLE_NO)
        {
            LOGGER.info(loggerText, ActiveEntry.BIKE_ID);
            dialog.setEditingStateBikeId(FlashAssistantDialog.EditState.EDITING);
        }
        else if (isCommentEnabled() && activeEntry == ActiveEntry.BIKE_ID)
        {
            LOGGER.info(loggerText, ActiveEntry.COMMENT);
            dialog.setEditingStateComment(FlashAssistantDialog.EditState.EDITING);
        }
        else if (isShowBatteryLockEnabled() && activeEntry != ActiveEntry.BATTERY_KEY)
        {
            LOGGER.info(loggerText, ActiveEntry.BATTERY_KEY);
            dialog.setEditingStateBatLock(FlashAssistantDialog.EditState.EDITING);
        }
    }

    /**
     * The event parameter is not used, which lets the window-closing handler pass null; stopping
     * is left to the configuration panel controller through the toggle key event.
     */
    private void onCancelAssistant(final ActionEvent e)
    {
        LOGGER.info("Cancel the FlashAssistant was called");
        bikeConfigurationPanelController
                    .onKeyEvent(new EbikeKeyEvent(EbikeKeyEvent.KeyEventType.TOGGLE_FLASH_ASSISTANT));
    }

    /**
     * Fields hidden by the settings count as 1. Each call re-runs every validate method, but
     * because each compares the field with its cache, a value already checked does not show its
     * popup again or reload its file.
     */
    private boolean allValuesAcceptable()
    {
        final int checkArticleNo = validateArticleNo();
        final int checkBikeId = validateBikeId();
        final int checkBatKey = isShowBatteryLockEnabled() ? validateBatteryKey()
                        : 1;
        final int checkComment = isCommentEnabled() ? validateComment()
                        : 1;

        // 1 = valid, -2 = equal value entered but kept by the user
        boolean allValuesAcceptable = checkArticleNo == 1
                        && (checkBikeId == 1
                        || checkBikeId == -2);
        allValuesAcceptable = allValuesAcceptable && (checkBatKey == 1
                        || checkBatKey == -2);
        allValuesAcceptable = allValuesAcceptable && (checkComment == 1
                        || checkComment == -2);

        LOGGER.info("Checked all values acceptable. Article: {}; BikeId: {}; BatteryKey: {}; Comment: {} => allAcceptable: {}",
                    checkArticleNo, checkBikeId, checkBatKey, checkComment, allValuesAcceptable);
        return allValuesAcceptable;
    }

    /**
     * With no visible dialog there is nothing to sync and it reports success. Otherwise the
     * article must validate to exactly 1, while each other field fails only when its validation
     * returns -1, meaning the user chose Correction for a duplicate.
     */
    private boolean syncDialogWithConfigPanelBeforeFlash()
    {
        LOGGER.info("Start synchronize the Dialog with the Config-Tab");

        if (dialog != null && dialog.isVisible())
        {
            if (validateArticleNo() != 1)
            {
                return false;
            }
            if (!syncBikeIdWithConfigPanelAndValidate())
            {
                return false;
            }
            if (!syncBatLockWithConfigPanelAndValidate())
            {
                return false;
            }
            if (!syncCommentWithConfigPanelAndValidate())
            {
                return false;
            }
        }

        LOGGER.info("Synchronize was successful");
        return true;
    }

    /**
     * Re-validates only when the dialog's bike ID differs from the panel's; re-validating pushes
     * the dialog value into the panel unless it is blank or the user chooses Correction.
     */
    private boolean syncBikeIdWithConfigPanelAndValidate()
    {
        if (!StringUtils.equals(dialog.getBikeIdValue(),
                    bikeConfigurationPanelController.getBikeIdController().getValue()))
        {
            LOGGER.info("Synchronize the BikeId with the Config-Tab");
            final int retVal = validateBikeId();
            if (retVal == -1)
            {
                return false;
            }
        }
        return true;
    }

    private boolean syncBatLockWithConfigPanelAndValidate()
    {
        // Skipped entirely when the battery key is hidden by the settings.
        if (isShowBatteryLockEnabled() && !StringUtils.equals(dialog.getBatteryLockKeyValue(),
                    bikeConfigurationPanelController.getBatteryLockKeyController().getValue()))
        {
            LOGGER.info("Synchronize the BatteryLock with the Config-Tab");
            final int retVal = validateBatteryKey();
            if (retVal == -1)
            {
                return false;
            }
        }
        return true;
    }

    private boolean syncCommentWithConfigPanelAndValidate()
    {
        // Skipped entirely when comments are disabled in the settings.
        if (isCommentEnabled() && !StringUtils.equals(dialog.getCommentValue(),
                    bikeConfigurationPanelController.getInfoTextController().getValue()))
        {
            LOGGER.info("Synchronize the InfoText with the Config-Tab");

            final int retVal = validateComment();
            if (retVal == -1)
            {
                return false;
            }
         }
        return true;
    }

    /**
     * Expects a non-null dialog; every caller checks that it is visible first. The steps stop
     * early in order: an empty article field, a failed sync, a value that is not acceptable, then
     * the hardware conditions logged above.
     */
    private void checkForFlashStep()
    {

        LOGGER.info("Check if flash the bike is possible. bike connected: {}; flashbutton enabled: {}; container configured to bike: {}",
                    configurationManager.isBikeConnected(),
                    bikeConfigurationPanelController.getBikeConfigurationPanel().getWriteToBikeButton().isEnabled(),
                    configurationManager.isContainerConfiguredToBike());

        if (StringUtils.isEmpty(dialog.getArticleNoValue()))
        {
            return;
        }

        if (!syncDialogWithConfigPanelBeforeFlash())
        {
            return;
        }

        if (allValuesAcceptable())
        {
            if (configurationManager.isBikeConnected() &&
                    bikeConfigurationPanelController.getBikeConfigurationPanel().getWriteToBikeButton().isEnabled() &&
                    configurationManager.isContainerConfiguredToBike())
            {
                // The write is requested through the same key event the configuration panel
                // handles for its write command; with automatic flashing off, no write is started
                // here.
                if (isFlashAutomaticallyActivated())
                {
                    LOGGER.info("Start the flashprocess via automated button press");
                    bikeConfigurationPanelController
                            .onKeyEvent(new EbikeKeyEvent(EbikeKeyEvent.KeyEventType.WRITE_CONFIG_TO_BIKE));
                }

                // Hiding rather than disposing keeps the dialog, so the next bike connection can
                // clear and show it again in checkShowDialogAgain.
                dialog.setVisible(false);
            }
        }
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    /**
     * Acts only on a change of state, so repeated calls with the same value do nothing. Starting
     * can leave isRunning false when the specification file is not usable.
     */
    public void setRunning(final boolean isRunning)
    {
        LOGGER.info("set Running was called. wan't to set the running from {} to {}",
                    this.isRunning, isRunning);
        if (this.isRunning != isRunning)
        {
            if (isRunning)
            {
                startFlashAssistant();
            }
            else
            {
                stopFlashAssistant();
            }
        }
    }

    private void startFlashAssistant()
    {
        LOGGER.info("try to start the FlashAssistant. SpecificationFile state is: {}", SpecificationTable
                    .getLastFileState());

        // Only VALID builds and opens the dialog; every other state shows at most a warning and
        // leaves isRunning false and the dialog null.
        switch (SpecificationTable.getLastFileState())
        {
        case FILE_COULDNT_BE_READ:
        case NO_FILE_IS_SELECTED:
            showOkMessage(BUNDLE.getString("FlashAssistant.ErrorMessage.AkvNotFound"));
            break;
        case MISSING_ARTICLE_COLUMN:
        case MISSING_CONFIGURATION_COLUMN:
            showOkMessage(BUNDLE.getString("FlashAssistant.ErrorMessage.AkvIncorrect"));
            break;
        case FILE_IS_INVALID:
            // Appends the last valid OEM article number read from the specification file,
            // formatted into the optional-lines message.
            showOkMessage(BUNDLE.getString("FlashAssistant.ErrorMessage.AkvIncorrect") + "\n" + String
                    .format(BUNDLE.getString("FlashAssistant.ErrorMessage.AkvIncorrect.optionalLines"),
                            SpecificationTable.getLastValidReadOEMArticleNo()));
            break;
        case VALID:
            // setupDialog must run first because clearDialogForNewInput works on the dialog;
            // isRunning is set before the button selection is taken from it.
            setupDialog();

            clearDialogForNewInput();
            isRunning = true;
            bikeConfigurationPanelController.getBikeConfigurationPanel().getFlashAssistantButton().
                setSelected(isRunning());
            dialog.setVisible(true);
            break;
        default:
            break;
        }
    }

    private void showOkMessage(final String message)
    {
        LOGGER.info("show OK-Message with info text: {}", message);
        TestableJOptionPane.showMessageDialog(message, BUNDLE.getString(FLASH_ASSISTANT_DIALOGTITLE),
                    JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Options are Next (index 0) and Correction (index 1, the default). JOptionPane.NO_OPTION
     * equals 1, so callers compare the result with it to detect Correction.
     */
    private int showSameValuesEnteredMessage(final String valueName1, final String valueName2)
    {
        final String[] options = { BUNDLE.getString("JOptionPane.Next"), BUNDLE.getString("JOptionPane.Correction") };
        final String message = String.format(BUNDLE.getString("FlashAssistant.ErrorMessage.SameValuesEntered"),
                    valueName1, valueName2);

        final int retVal = TestableJOptionPane.showOptionDialog(message,
                    BUNDLE.getString(FLASH_ASSISTANT_DIALOGTITLE), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
        LOGGER.info("show same-values-popup for {} and {}. User selected: {}", valueName1, valueName2, retVal);
        return retVal;
    }

    /**
     * Disposes the dialog and drops the reference, so afterwards the validate methods return their
     * not-shown codes and the event handlers skip their work; the part number is also removed from
     * the configuration.
     */
    private void stopFlashAssistant()
    {
        LOGGER.info("stop the FlashAssistant");

        if (dialog != null)
        {
            if (dialog.isVisible())
            {
                dialog.setVisible(false);
            }
            dialog.dispose();
        }
        dialog = null;

        isRunning = false;
        bikeConfigurationPanelController.getBikeConfigurationPanel().getFlashAssistantButton().
        setSelected(isRunning());
        configurationManager.setConfigurationValue(ConfigurationKey.OEM_PARTNUMBER, null);
    }

    /**
     * The panel's root window is cast to JFrame for the dialog owner, so a root of another window
     * type makes the cast throw ClassCastException. Closing the window goes through
     * onCancelAssistant, the same path as the stop button.
     */
    void setupDialog()
    {
        LOGGER.info("Create and initialize the FlashAssistantDialog");

        dialog = new FlashAssistantDialog(
                    (JFrame) SwingUtilities.getRoot(bikeConfigurationPanelController.getBikeConfigurationPanel()));
        dialog.setLocationRelativeTo(
                    (JFrame) SwingUtilities.getRoot(bikeConfigurationPanelController.getBikeConfigurationPanel()));

        // The comment and battery key setups also apply their visibility from the settings, read
        // once at this point.
        setupArticleNo();
        setupBikeId();
        setupInfoText();
        setupBatteryKey();
        setupStopButton();

        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                onCancelAssistant(null);
            }
        });

        configurationManager.setConfigurationValue(ConfigurationKey.OEM_PARTNUMBER, null);
    }

    private void setupArticleNo()
    {
        dialog.getArticleNoTextField().setAction(new AbstractAction()
        {
            private static final long serialVersionUID = -5644390861803492118L;

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                onArticleNoEntered(e);
            }
        });

        dialog.getArticleNoTextField().setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(final JComponent input)
            {
                return true;
            }

            // verify always accepts; this method does the work, keeping focus in the field until
            // the article number validates to 1, which also reads its configuration file when the
            // value is new.
            @Override
            public boolean shouldYieldFocus(final JComponent input)
            {
                if (validateArticleNo() != 1)
                {
                    return false;
                }
                return true;
            }
        });
    }

    private void setupBikeId()
    {
        dialog.getBikeIdTextField().setAction(new AbstractAction()
        {
            private static final long serialVersionUID = -2644390861803492172L;

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                onBikeIdEntered(e);
            }
        });

        dialog.getBikeIdTextField().setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(final JComponent input)
            {
                return true;
            }

            // Focus is held only when the user chose Correction in the same-values popup (-1);
            // blank, rejected or kept-duplicate values let focus go.
            @Override
            public boolean shouldYieldFocus(final JComponent input)
            {
                if (validateBikeId() == -1)
                {
                    return false;
                }
                return true;
            }
        });
    }

    private void setupInfoText()
    {
        dialog.setCommentVisible(isCommentEnabled());

        dialog.getInfoTextField().setAction(new AbstractAction()
        {
            private static final long serialVersionUID = -5644390861803492172L;

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                onCommentEntered(e);
            }
        });

        dialog.getInfoTextField().setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(final JComponent input)
            {
                return true;
            }

            // As for the bike ID, only -1 holds focus.
            @Override
            public boolean shouldYieldFocus(final JComponent input)
            {
                if (validateComment() == -1)
                {
                    return false;
                }
                return true;
            }
        });
    }

    private void setupBatteryKey()
    {
        dialog.setBatteryLockKeyVisible(isShowBatteryLockEnabled());

        dialog.getBatteryLockTextField().setAction(new AbstractAction()
        {
            private static final long serialVersionUID = -5649390861803492172L;

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                onBatteryKeyEntered(e);
            }
        });

        dialog.getBatteryLockTextField().setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(final JComponent input)
            {
                return true;
            }

            // As for the bike ID, only -1 holds focus.
            @Override
            public boolean shouldYieldFocus(final JComponent input)
            {
                if (validateBatteryKey() == -1)
                {
                    return false;
                }
                return true;
            }
        });
    }

    private void setupStopButton()
    {
        final AbstractAction stopAction = new AbstractAction()
        {
            private static final long serialVersionUID = -5644390861603492172L;

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                onCancelAssistant(e);
            }
        };

        dialog.getStopButton().addActionListener(stopAction);

        // WHEN_IN_FOCUSED_WINDOW makes F6 trigger the stop action while any component of the
        // dialog has focus, not only the button; "abort" links the input map entry to the action
        // map entry.
        dialog.getStopButton().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(STOP_FLASH_ASSISTANT_KEY_STROKE, "abort");
        dialog.getStopButton().getActionMap().put("abort", stopAction);
    }

    /**
     * Empty caches make the next validation of any non-empty field count as new input.
     * Configuration and container are both cleared, and afterwards only the article field is open
     * for editing.
     */
    private void clearDialogForNewInput()
    {
        LOGGER.info("clear/reset all the values on the dialog.");

        valueArticleNo = "";
        valueBikeId = "";
        valueBatteryKey = "";
        valueComment = "";
        configurationManager.setConfigurationValue(ConfigurationKey.OEM_PARTNUMBER, null);

        dialog.clearAllValues();

        configurationManager.clearConfiguration();
        configurationManager.clearContainer();

        dialog.setEditingStateArticlNo(FlashAssistantDialog.EditState.EDITING);
        dialog.setEditingStateBikeId(FlashAssistantDialog.EditState.DISABLED);
        dialog.setEditingStateBatLock(FlashAssistantDialog.EditState.DISABLED);
        dialog.setEditingStateComment(FlashAssistantDialog.EditState.DISABLED);
    }

    @Override
    public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event)
    {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // Only bike-system events matter. Work is posted with EventQueue.invokeLater so the Swing
        // dialog is touched on the event dispatch thread, whichever thread delivered the event.
        if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM)
        {
            switch (event.getAction())
            {
            case SYSTEM_CONNECTED:
                EventQueue.invokeLater(() -> {
                    onBikeConnection();
                });
                break;
            case SYSTEM_RECONNECTED:
                EventQueue.invokeLater(() -> {
                    onBikeReconnection();
                });
                break;
            default:
                break;
            }
        }
    }

    /**
     * With the dialog showing, a new bike triggers the compatibility check and then a possible
     * flash; with the dialog built but hidden, for example after checkForFlashStep hid it, it is
     * cleared and shown for the next bike. With no dialog nothing happens.
     */
    private synchronized void onBikeConnection()
    {
        LOGGER.info("Bike connected event received");

        if (dialog != null && dialog.isVisible())
        {

            validateBikeAndContainer();
            checkForFlashStep();
        }
        else if (dialog != null && !dialog.isVisible())
        {
            checkShowDialogAgain();
        }
    }

    /**
     * Unlike a fresh connection, a reconnection never brings a hidden dialog back.
     */
    private synchronized void onBikeReconnection()
    {
        LOGGER.info("Bike reconnected event received");
        if (dialog != null && dialog.isVisible())
        {

            validateBikeAndContainer();
            checkForFlashStep();
        }
    }

    @Override
    public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event)
    {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        EventQueue.invokeLater(()->{
            onContainerConfigurationChangedActions(event);
        });
    }

    /**
     * Only container loads or changes triggered by a file re-run the compatibility check; other
     * triggers and actions are ignored.
     */
    private synchronized void onContainerConfigurationChangedActions(final ContainerConfigurationChangedEvent event)
    {
        if (dialog != null && dialog.isVisible())
        {
            switch (event.getAction())
            {
            case LOADED:
            case CHANGED:
                LOGGER.info("Process ContainerConfigurationChangedEvent: Action: {}; Trigger: {}",
                        event.getAction(), event.getTrigger());

                if (event.getTrigger() == ContainerConfigurationChangedEvent.Trigger.FILE)
                {
                    validateBikeAndContainer();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Clears the previous bike's values and the whole configuration and container before showing
     * the dialog again.
     */
    private void checkShowDialogAgain()
    {
        LOGGER.info(
                    "Show dialog again. Is the dialog already visible: {}", dialog.isVisible());

        if (!dialog.isVisible())
        {
            clearDialogForNewInput();
            dialog.setVisible(true);
        }
    }

    @Override
    public void onBikeConfigurationChanged(final BikeConfigurationChangedEvent event)
    {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        switch (event.getAction())
        {
        case READ_FROM_FILE:
            EventQueue.invokeLater(()->{
                onConfigurationFileChanged();
            });
            break;
        case VALUE_CHANGED:
            EventQueue.invokeLater(()->{
                onConfigurationValueChanged(event);
            });
            break;
        default:
            break;
        }
    }

    /**
     * After a configuration file is read, shows its name, writes the cached article number back to
     * OEM_PARTNUMBER, moves editing to the bike ID field and tries the flash step.
     */
    private synchronized void onConfigurationFileChanged()
    {
        if (dialog != null && dialog.isVisible())
        {
            LOGGER.info("Configuration file changed");

            dialog.setConfigFileNameText(configurationManager.getConfigurationFileName());
            configurationManager.setConfigurationValue(ConfigurationKey.OEM_PARTNUMBER, valueArticleNo);
            activateNextElement(ActiveEntry.ARTICLE_NO);

            checkForFlashStep();

        }
    }

    /**
     * Re-validates a field only when the panel's new value differs from the cache, so a value the
     * dialog itself just wrote, which equals the cache, does not start a second validation. The
     * validate methods read the dialog field, not the event value, and the flash step is tried for
     * each of the four keys either way.
     */
    private synchronized void onConfigurationValueChanged(final BikeConfigurationChangedEvent event)
    {
        final ConfigurationKey key = event.getKey();

        if (key == null || dialog == null || !dialog.isVisible())
        {
            return;
        }

        switch (key)
        {
        case OEM_PARTNUMBER:
            LOGGER.info("configuration changed for {} received", key);
            if (valueChanged(event, valueArticleNo))
            {
                validateArticleNo();
            }
            checkForFlashStep();
            break;
        case BIKE_ID:
            LOGGER.info("configuration changed for {} received", key);
            if (valueChanged(event, valueBikeId))
            {
                validateBikeId();
            }
            checkForFlashStep();
            break;
        case INFO_TEXT:
            LOGGER.info("configuration changed for {} received", key);
            if (valueChanged(event, valueComment))
            {
                validateComment();
            }
            checkForFlashStep();
            break;
        case KEY_NUMBER_BATTERY_LOCK:
            LOGGER.info("configuration changed for {} received", key);
            // This key compares with the dialog field rather than with the cached battery key.
            if (valueChanged(event, dialog.getBatteryLockKeyValue()))
            {
                validateBatteryKey();
            }
            checkForFlashStep();
            break;
        default:
            break;
        }
    }

    /**
     * A null new value stays null, and StringUtils.equals treats two nulls as equal, so null to
     * null counts as no change.
     */
    private boolean valueChanged(final BikeConfigurationChangedEvent event, final String oldValue)
    {
        final String newValue = event.getNewValue() != null ? event.getNewValue().toString() : null;
        return !StringUtils.equals(oldValue, newValue);
    }

    // Returns 1 if valid, 0 if not in the specification, -1 if the configuration file is unreadable,
    // -3 if the dialog is not shown.
    private int validateArticleNo()
    {
        if (dialog == null || !dialog.isVisible())
        {
            return -3;
        }

        // changed gates the popups and the file read: when the focus verifier and
        // allValuesAcceptable validate the same input again, it neither warns twice nor reloads
        // the file.
        boolean changed = true;
        if (StringUtils.equals(valueArticleNo, dialog.getArticleNoValue()))
        {
            changed = false;
        }
        else
        {
            valueArticleNo = dialog.getArticleNoValue();
        }

        final String configurationFile = SpecificationTable.getConfiguration(valueArticleNo);

        // Example: an article the specification maps to no file gives INVALID and 0, and the
        // warning appears only the first time that value is checked.
        if (StringUtils.isBlank(configurationFile))
        {
            dialog.setEditingStateArticlNo(FlashAssistantDialog.EditState.INVALID);

            if (changed)
            {
                showOkMessage(BUNDLE.getString("FlashAssistant.ErrorMessage.ArticleNotFoundInAkv"));
            }
            return 0;
        }
        final File file = new File(configurationFile);
        if (!file.exists() || !file.isFile() || !file.canRead())
        {
            dialog.setEditingStateArticlNo(FlashAssistantDialog.EditState.INVALID);
            if (changed)
            {
                showOkMessage(BUNDLE.getString("FlashAssistant.ErrorMessage.ConfigurationFileNotFound"));
            }
            return -1;
        }

        if (!StringUtils.equals(valueArticleNo, configurationManager.getConfigurationValue(ConfigurationKey.OEM_PARTNUMBER)))
        {
            configurationManager.setConfigurationValue(ConfigurationKey.OEM_PARTNUMBER, valueArticleNo);
        }

        // The configuration file is read only for new input. On success this method does not mark
        // the field valid; validateBikeAndContainer sets that state.
        if (changed)
        {
            configurationManager.readConfigurationFromFile(file);
        }

        return 1;
    }

    /**
     * Codes: -3 no dialog, 0 Correction chosen, -2 Next chosen for an incompatible container, 1
     * compatible, -1 check not applicable (no bike, no container, or sample software). Callers in
     * this class ignore the result; the effect is the article field state and, on Correction, a
     * cleared article number.
     */
    private int validateBikeAndContainer()
    {
        if (dialog == null || !dialog.isVisible())
        {
            return -3;
        }

        if (configurationManager.isBikeConnected()
                    && configurationManager.isContainerLoaded()
                    && !sampleValidator.isSampleSoftwareInContainer(
                            configurationManager.getContainerConfiguration()))
        {
            if (!configurationManager.isContainerConfiguredToBike() ||
                    !configurationManager.isContainerCompatibleWithBike())
            {
                // Next keeps the article but marks it invalid; Correction (NO_OPTION, index 1)
                // clears the cache and the part number, so the re-entered article counts as new
                // and its file is read again.
                final String[] options = { BUNDLE.getString("JOptionPane.Next"),
                            BUNDLE.getString("JOptionPane.Correction") };
                if (TestableJOptionPane.showOptionDialog(
                        BUNDLE.getString("FlashAssistant.ErrorMessage.ConfigNotValidForConnectedBike"),
                        BUNDLE.getString(FLASH_ASSISTANT_DIALOGTITLE), JOptionPane.DEFAULT_OPTION,
                        JOptionPane.PLAIN_MESSAGE, null, options, options[1]) == JOptionPane.NO_OPTION)
                {
                    valueArticleNo = "";
                    configurationManager.setConfigurationValue(ConfigurationKey.OEM_PARTNUMBER, "");
                    dialog.reenterArticleNo();
                    return 0;
                }

                dialog.setEditingStateArticlNo(FlashAssistantDialog.EditState.INVALID);
                return -2;
            }

            dialog.setEditingStateArticlNo(FlashAssistantDialog.EditState.VALID);
            return 1;
        }
        // Without a connected bike or a loaded container, or with sample software, the article is
        // marked valid without any compatibility check.
        dialog.setEditingStateArticlNo(FlashAssistantDialog.EditState.VALID);
        return -1;
    }

    // Returns 1 if valid, 0 if empty, -1 if the user chose to correct an equal value,
    // -2 if an equal value was kept, -3 if the configuration rejected the value, -4 if the dialog is not shown.
    private int validateBikeId()
    {
        if (dialog == null || !dialog.isVisible())
        {
            return -4;
        }
        // changed decides whether a duplicate raises the question; a duplicate already answered
        // with Next passes again without a popup.
        boolean changed = true;
        if (StringUtils.equals(valueBikeId, dialog.getBikeIdValue()))
        {
            changed = false;
        }
        else
        {
            valueBikeId = dialog.getBikeIdValue();
        }

        if (StringUtils.isBlank(valueBikeId))
        {
            return 0;
        }
        boolean ignoreSameValue = false;
        int retValCheckEqual = checkForEqualValues(valueBikeId, valueArticleNo, ENTRY_NAME_BIKEID,
                    ENTRY_NAME_ARTICLENO, changed);
        // Clearing the cache makes an identical value typed again count as new, so the question is
        // asked again instead of the duplicate passing silently.
        if (retValCheckEqual == -1)
        {
            valueBikeId = "";
            dialog.reenterBikeId();
            return -1;
        }
        if (retValCheckEqual == 0)
        {
            ignoreSameValue = true;
        }

        // The value is written even when it duplicates the article number and the user kept it.
        if (!writeAndValidateBikeId())
        {
            dialog.setEditingStateBikeId(FlashAssistantDialog.EditState.INVALID);
            return -3;
        }

        // A kept duplicate is shown as invalid but returns -2, which allValuesAcceptable and
        // shouldNextElementGetActivated accept. Example: article 12345, bike ID 12345 typed, Next
        // chosen: the ID is written, the field shows INVALID, the result is -2 and editing moves
        // on.
        if (ignoreSameValue)
        {
            dialog.setEditingStateBikeId(FlashAssistantDialog.EditState.INVALID);
            return -2;
        }

        dialog.setEditingStateBikeId(FlashAssistantDialog.EditState.VALID);
        return 1;
    }

    /**
     * Starts from the panel's current validity, so an unchanged value reports whether the panel
     * already accepts it. After setValue, success needs the panel to report the same text and to
     * be valid, which catches a controller that alters or refuses the value.
     */
    private boolean writeAndValidateBikeId()
    {
        boolean validValue = bikeConfigurationPanelController.getBikeIdController().isValid();

        if (!StringUtils.equals(valueBikeId, bikeConfigurationPanelController.getBikeIdController().getValue()))
        {
            bikeConfigurationPanelController.getBikeIdController().setValue(valueBikeId);
            if (StringUtils.equals(valueBikeId, bikeConfigurationPanelController.getBikeIdController().getValue()) &&
                    bikeConfigurationPanelController.getBikeIdController().isValid())
            {
                validValue = true;
            }
            else
            {
                validValue = false;
            }
        }

        return validValue;
    }

    /**
     * Same codes as validateBikeId except that -3 stands for both a hidden dialog and a rejected
     * value. Only null or an empty string counts as no input, so a comment of spaces goes on to
     * the checks.
     */
    private int validateComment()
    {
        if (dialog == null || !dialog.isVisible())
        {
            return -3;
        }

        boolean changed = true;
        if (StringUtils.equals(valueComment, dialog.getCommentValue()))
        {
            changed = false;
        }
        else
        {
            valueComment = dialog.getCommentValue();
        }

        if (StringUtils.isEmpty(valueComment))
        {
            return 0;
        }
        boolean ignoreSameValue = false;
        // Compared first with the article number, then with the bike ID; each match asks
        // separately, and Correction on either returns at once.
        int retValCheckEqual = checkForEqualValues(valueComment, valueArticleNo, ENTRY_NAME_COMMENT,
                    ENTRY_NAME_ARTICLENO, changed);
        if (retValCheckEqual == -1)
        {
            dialog.reenterComment();
            valueComment = "";
            return -1;
        }
        if (retValCheckEqual == 0)
        {
            ignoreSameValue = true;
        }
        retValCheckEqual = checkForEqualValues(valueComment, valueBikeId, ENTRY_NAME_COMMENT,
                    ENTRY_NAME_BIKEID, changed);
        if (retValCheckEqual == -1)
        {
            dialog.reenterComment();
            valueComment = "";
            return -1;
        }
        if (retValCheckEqual == 0)
        {
            ignoreSameValue = true;
        }

        if (!writeAndValidateComment())
        {
            dialog.setEditingStateComment(FlashAssistantDialog.EditState.INVALID);
            return -3;
        }

        if (ignoreSameValue)
        {
            dialog.setEditingStateComment(FlashAssistantDialog.EditState.INVALID);
            return -2;
        }

        dialog.setEditingStateComment(FlashAssistantDialog.EditState.VALID);
        return 1;
    }

    /**
     * Same write-then-confirm pattern as writeAndValidateBikeId, against the info text controller.
     */
    private boolean writeAndValidateComment()
    {
        boolean validValue = bikeConfigurationPanelController.getInfoTextController().isValid();

        if (!StringUtils.equals(valueComment, bikeConfigurationPanelController.getInfoTextController().getValue()))
        {
            bikeConfigurationPanelController.getInfoTextController().setValue(valueComment);
            if (StringUtils.equals(valueComment, bikeConfigurationPanelController.getInfoTextController().getValue()) &&
                    bikeConfigurationPanelController.getInfoTextController().isValid())
            {
                validValue = true;
            }
            else
            {
                validValue = false;
            }
        }

        return validValue;
    }

    /**
     * Codes as for validateComment. The key is checked in turn against the article number, the
     * bike ID and the cached comment, with Correction on any of them returning at once.
     */
    private int validateBatteryKey()
    {
        if (dialog == null || !dialog.isVisible())
        {
            return -3;
        }

        boolean changed = true;
        if (StringUtils.equals(valueBatteryKey, dialog.getBatteryLockKeyValue()))
        {
            changed = false;
        }
        else
        {
            valueBatteryKey = dialog.getBatteryLockKeyValue();
        }

        if (StringUtils.isBlank(valueBatteryKey))
        {
            return 0;
        }
        boolean ignoreSameValue = false;
        int retValCheckEqual = checkForEqualValues(valueBatteryKey, valueArticleNo, ENTRY_NAME_BATTERYKEY,
                    ENTRY_NAME_ARTICLENO, changed);
        if (retValCheckEqual == -1)
        {
            dialog.reenterBatLock();
            valueBatteryKey = "";
            return -1;
        }
        if (retValCheckEqual == 0)
        {
            ignoreSameValue = true;
        }
        retValCheckEqual = checkForEqualValues(valueBatteryKey, valueBikeId, ENTRY_NAME_BATTERYKEY,
                    ENTRY_NAME_BIKEID, changed);
        if (retValCheckEqual == -1)
        {
            dialog.reenterBatLock();
            valueBatteryKey = "";
            return -1;
        }
        if (retValCheckEqual == 0)
        {
            ignoreSameValue = true;
        }
        retValCheckEqual = checkForEqualValues(valueBatteryKey, valueComment, ENTRY_NAME_BATTERYKEY,
                    ENTRY_NAME_COMMENT, changed);
        if (retValCheckEqual == -1)
        {
            dialog.reenterBatLock();
            valueBatteryKey = "";
            return -1;
        }
        if (retValCheckEqual == 0)
        {
            ignoreSameValue = true;
        }

        if (!writeAndValidateBatLock())
        {
            dialog.setEditingStateBatLock(FlashAssistantDialog.EditState.INVALID);
            return -3;
        }

        if (ignoreSameValue)
        {
            dialog.setEditingStateBatLock(FlashAssistantDialog.EditState.INVALID);
            return -2;
        }

        dialog.setEditingStateBatLock(FlashAssistantDialog.EditState.VALID);
        return 1;
    }

    /**
     * Same write-then-confirm pattern as writeAndValidateBikeId, against the battery lock key
     * controller.
     */
    private boolean writeAndValidateBatLock()
    {
        boolean validValue = bikeConfigurationPanelController.getBatteryLockKeyController().isValid();

        if (!StringUtils.equals(valueBatteryKey,
                    bikeConfigurationPanelController.getBatteryLockKeyController().getValue()))
        {
            bikeConfigurationPanelController.getBatteryLockKeyController().setValue(valueBatteryKey);
            if (StringUtils.equals(valueBatteryKey,
                    bikeConfigurationPanelController.getBatteryLockKeyController().getValue()) &&
                    bikeConfigurationPanelController.getBatteryLockKeyController().isValid())
            {
                validValue = true;
            }
            else
            {
                validValue = false;
            }
        }

        return validValue;
    }

    // Returns -1 if the user chose to correct an equal value, 0 if equal values are kept, 1 if they differ.
    private int checkForEqualValues(final String value1, final String value2, final String value1Name,
                final String value2Name, final boolean valuesAreChanged)
    {
        // Equal but unchanged values return 0 without asking, so a Next answer holds as long as
        // the cached value stays the same; any popup result other than NO_OPTION counts as keep.
        if (StringUtils.equals(value1, value2))
        {
            if (valuesAreChanged)
            {
                final int same = showSameValuesEnteredMessage(value1Name, value2Name);
                if (same == JOptionPane.NO_OPTION)
                {
                    return -1;
                }
            }
            return 0;
        }
        return 1;
    }

    /**
     * Read from the global settings on every call; a missing setting logs an error and yields
     * false, which hides the battery key field and makes allValuesAcceptable treat it as valid.
     */
    private boolean isShowBatteryLockEnabled()
    {
        boolean result = false;
        try
        {
            result = SettingsProxy.getInstance().getGlobalSettings()
                        .getBoolean(FLASHASSISTANT_PROPERTY_BATTERYKEY_VISIBLE);
        }
        catch (final ConfigurationNotFoundException ex)
        {
            LOGGER.error("Failed to read flash assistant setting from global"
                        + " settings configuration. Default setting used.", ex);
        }

        return result;
    }

    /**
     * Same lookup for the comment setting; false also removes the comment from the editing order
     * and the sync step.
     */
    private boolean isCommentEnabled()
    {
        boolean result = false;
        try
        {
            result = SettingsProxy.getInstance().getGlobalSettings()
                        .getBoolean(CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE);
        }
        catch (final ConfigurationNotFoundException ex)
        {
            LOGGER.error("Failed to read configuration comment setting from global"
                        + " setting {} configuration. Default setting used.",
                        CONFIGURATIONTAB_PROPERTY_CONFIGURATION_COMMENT_VISIBLE, ex);
        }

        return result;
    }

    /**
     * False by default, so without the setting checkForFlashStep hides the ready dialog but starts
     * no write.
     */
    private boolean isFlashAutomaticallyActivated()
    {
        boolean result = false;
        try
        {
            result = SettingsProxy.getInstance().getGlobalSettings()
                        .getBoolean(FLASHASSISTANT_PROPERTY_FLASH_AUTOMATICALLY);
        }
        catch (final ConfigurationNotFoundException ex)
        {
            LOGGER.error("Failed to read flash assistant setting from global"
                        + " settings configuration. Default setting used.", ex);
        }

        return result;
    }
}
