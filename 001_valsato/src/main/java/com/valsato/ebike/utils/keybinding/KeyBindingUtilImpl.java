/*
 * Binds OEM shortcut keys to a Swing component and turns accepted presses into EbikeKeyEvent
 * notifications for the registered KeyEventListener objects. Each binding goes through
 * KeyEventBinder, and most are made only if the user is at OEM level when binding runs. When a key
 * is pressed, each action then checks the GUI mode, the rights mode or the selected tab. Download,
 * read-config and flash-assistant presses share one lock flag, so among those three only one press
 * is accepted per 500 ms, and a Timer task releases the lock. Events go to listeners on one
 * background thread, one task per listener, in publication order. Some presses act directly
 * instead, through dialogs, the rights manager or the bike configuration controller.
 */
package com.valsato.ebike.utils.keybinding;

import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanelController;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.keybinding.events.EbikeKeyEvent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the key bindings to the appropriate user interface component, consumes the events and fires the event to all
 * registered listeners (publish).
 */
public class KeyBindingUtilImpl implements KeyBindingUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(KeyBindingUtilImpl.class);
	
    /**
     * Bundle holding the dialog titles and messages, loaded once for the class.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /** The amount of ms in which further locked hotkey events are ignored */
    private static final int HOTKEY_LOCK_RELEASE_TIME = 500;

    /**
     * A single thread runs listener callbacks one at a time, in the order publishEvent queued
     * them, and away from the thread that handled the key press.
     */
    private final Executor keyEventExecutor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("RightsChangedEventPublisher-%d").build());

    private final RightsManager rightsManager;
    private final GuiManager guiManager;
    private final ConfigurationManager configurationManager;
    private final EBikeApplication eBikeApplication;
    /**
     * Shared by the download, read-config and flash-assistant actions; it is true while a press
     * from any of them is inside its 500 ms lock window.
     */
    private final AtomicBoolean hotkeysLocked = new AtomicBoolean(false);
    /**
     * A java.util.Timer owns one background thread, which runs the HotkeyLockRemover tasks.
     */
    protected Timer hotkeysLockTimer;
    private final BikeConfigurationPanelController bikeConfigPanelController;


    /**
     * Guarded by this object's monitor, since add, remove and publish are all synchronized.
     */
    private final List<KeyEventListener> listeners = new ArrayList<>();

    public KeyBindingUtilImpl(final BikeConfigurationPanelController bikeConfigPnlController, final EBikeApplication ebikeApp,
            final ConfigurationManager configManager, final RightsManager rightsMan) {
    	bikeConfigPanelController = bikeConfigPnlController;
        this.eBikeApplication = ebikeApp;
        this.configurationManager = configManager;
        this.rightsManager = rightsMan;
        // The GUI manager comes from its singleton, not from the constructor arguments; the timer
        // is created per instance, so each instance has its own timer thread and lock flag.
        this.guiManager = GuiManagerImpl.getInstance();
        this.hotkeysLockTimer = new Timer();
    }

    /**
     * Timer task that clears the shared lock flag, making the three locked hotkeys usable again.
     */
    private class HotkeyLockRemover extends TimerTask {
        private final AtomicBoolean hotKeysLocked;

        public HotkeyLockRemover(final AtomicBoolean hotKeysLocked) {
            this.hotKeysLocked = hotKeysLocked;
        }

        @Override
        public void run() {
            LOGGER.debug("Enable distribution of hotkey events again ...");
            hotKeysLocked.set(false);
        }
    }

    /**
     * Each of these five bindings checks the OEM level once, at this call; a user who reaches OEM
     * level later gets none of them until this runs again.
     */
    @Override
    public void bindConfigKeyStrokesTo(final JComponent component){
        this.bindKeyManufactureDataOem(component);
        this.bindKeyDownload(component);
        this.bindKeyReadConfig(component);
        this.bindKeyConfigFlash(component);
        this.bindKeyToggleFlashAssistant(component);
    }

    // ------------------------------------------ Manufacture Data Oem ----------------------------------------------------

    private void bindKeyManufactureDataOem(final JComponent component){
        // The name links the InputMap entry to the ActionMap entry, so each binding on one
        // component needs its own name.
        KeyEventBinder.bindComponent(component)
            .toStroke(MANUFACTURE_DATA_KEY_STROKE)
            .withName("oemManufactureDataEnable")
            .onStrokeExecute(this::manufactureDataOemAction)
            .onlyExecuteOnCondition(this.rightsManager.isUserInLevel(UserLevel.OEM))
            .bind();
    }

    /**
     * Publishes ACTIVATE_SAVE_MANUFACTURE_LOG with no further check, lock or dialog.
     */
    private void manufactureDataOemAction(final ActionEvent e) {
        LOGGER.info("Key combo for enabling manufacture data button pressed.");
        this.publishEvent(new EbikeKeyEvent(EbikeKeyEvent.KeyEventType.ACTIVATE_SAVE_MANUFACTURE_LOG));
    }

    // ------------------------------------------ OEM Submode -------------------------------------------------------------

    @Override
   public void bindKeySubModeOemTo(final JComponent component){
        KeyEventBinder.bindComponent(component)
            .toStroke(OEM_SUB_MODE_KEY_STROKE)
            .withName("oemSwitchSubMode")
            .onStrokeExecute(this::subModeOemAction)
            .onlyExecuteOnCondition(this.rightsManager.isUserInLevel(UserLevel.OEM))
            .bind();
    }

    private void subModeOemAction(final ActionEvent e) {
        LOGGER.info("Key combo for switching the OEM submode pressed.");

        // Switching is allowed only while isBctConnected is false and the GUI is in EBIKE mode.
        if(!this.configurationManager.getBikeIdentification().isBctConnected() && guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE)) {

            // Toggles between OEM_WORKER and OEM_ADMIN; in any other mode the press changes
            // nothing.
            if(this.rightsManager.getMode().equals(Mode.OEM_WORKER)) {
                this.rightsManager.setMode(Mode.OEM_ADMIN);
            } else if(this.rightsManager.getMode().equals(Mode.OEM_ADMIN)) {
                this.rightsManager.setMode(Mode.OEM_WORKER);
            }
        }
    }

    // ------------------------------------------------- Config Flash ------------------------------------------------------------

    private void bindKeyConfigFlash(final JComponent component) {
        KeyEventBinder.bindComponent(component)
            .toStroke(CONFIG_FLASH_KEY_STROKE)
            .withName("oemConfigFlashEnable")
            .onStrokeExecute(this::configFlashAction)
            .onlyExecuteOnCondition(this.rightsManager.isUserInLevel(UserLevel.OEM))
            .bind();
    }

    private void configFlashAction(final ActionEvent e) {
        // Acts only when the first tab (index 0) of the main tabbed pane is selected and the mode
        // is OEM_ADMIN; otherwise the press is ignored without a log entry.
        if(this.eBikeApplication.getApplicationPanel().getMainTabbedController()
                 .getEBikeMainTabbed().getTabbedPane()
                 .getSelectedIndex() == 0 && this.rightsManager.getMode().equals(Mode.OEM_ADMIN)) {

            LOGGER.info("Key combo for enabling configuration flashing without a container in OEM mode pressed.");

            // With a container loaded, the press shows a warning and publishes nothing.
            if (this.configurationManager.isContainerLoaded()) {
                TestableJOptionPane.showMessageDialog(
                    BUNDLE.getString("EBikeConfigurationTab.writeBikeConfigurationData.error.containerSelected.message"),
                    BUNDLE.getString("EBikeConfigurationTab.writeBikeConfigurationData.error.containerSelected.title"),
                    JOptionPane.WARNING_MESSAGE);
            } else {
                TestableJOptionPane.showMessageDialog(
                    BUNDLE.getString("OemKeyBindingUtil.configFlashWithoutCff.optionPane.message"),
                    BUNDLE.getString("OemKeyBindingUtil.configFlashWithoutCff.optionPane.title"),
                    JOptionPane.INFORMATION_MESSAGE);
                // The event is published only after showMessageDialog returns.
                this.publishEvent(new EbikeKeyEvent(EbikeKeyEvent.KeyEventType.ACTIVATE_FLASH_WITHOUT_CFF));
            }
        }
    }

    // ----------------------------------------------------- Download --------------------------------------------------------------

    private void bindKeyDownload(final JComponent component){
        KeyEventBinder.bindComponent(component)
            .toStroke(DOWNLOAD_KEY_STROKE)
            .withName("oemDownload")
            .onStrokeExecute(this::downloadOemAction)
            .onlyExecuteOnCondition(this.rightsManager.isUserInLevel(UserLevel.OEM))
            .bind();
    }

    private void downloadOemAction(final ActionEvent e) {
        // The OEM level is checked again at press time, on top of the check at binding. The lock
        // is tried last, so a press rejected by the level or mode check never takes it.
        if(this.rightsManager.isUserInLevel(UserLevel.OEM)
            && guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE)
            && this.hotkeysLocked.compareAndSet(false, true)) {

            // Releases the lock after HOTKEY_LOCK_RELEASE_TIME ms. Until then, a press of F3, F1
            // or F8 fails compareAndSet and is rejected. For example, F3 at 0 ms is accepted, F1
            // at 200 ms is rejected, and F3 at about 600 ms is accepted again.
            this.hotkeysLockTimer.schedule(new HotkeyLockRemover(this.hotkeysLocked), HOTKEY_LOCK_RELEASE_TIME);

            LOGGER.info("Key combo for download to bike accepted.");
            this.publishEvent(new EbikeKeyEvent(EbikeKeyEvent.KeyEventType.WRITE_CONFIG_TO_BIKE));

        } else {
            LOGGER.info("Key combo for download to bike rejected.");
        }
    }

    // --------------------------------------------------------- FlashAssistant ----------------------------------------------

    private void bindKeyToggleFlashAssistant(final JComponent component){
        KeyEventBinder.bindComponent(component)
            .toStroke(TOGGLE_FLASH_ASSISTANT_KEY_STROKE)
            .withName("oemToggleFlashAssistant")
            .onStrokeExecute(this::toggleFlashAssistantAction)
            .onlyExecuteOnCondition(this.rightsManager.isUserInLevel(UserLevel.OEM))
            .bind();
    }

    private void toggleFlashAssistantAction(final ActionEvent e) {
        // Unlike download and read-config, this requires OEM_WORKER to be the active rights mode
        // instead of checking the user level, but it shares the same lock.
        if ((rightsManager.isModeActive(Mode.OEM_WORKER))
                && guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE)
                && hotkeysLocked.compareAndSet(false, true)) {
            hotkeysLockTimer.schedule(new HotkeyLockRemover(hotkeysLocked), HOTKEY_LOCK_RELEASE_TIME);
            LOGGER.info("Key for toggle the flash assistant accepted.");
            this.publishEvent(new EbikeKeyEvent(EbikeKeyEvent.KeyEventType.TOGGLE_FLASH_ASSISTANT));
        } else {
            LOGGER.info("Key for toggle the flash assistant rejected.");
        }
    }

    // -------------------------------------------------- Read Config ---------------------------------------------------------

    private void bindKeyReadConfig(final JComponent component){
        KeyEventBinder.bindComponent(component)
            .toStroke(READ_CONFIG_KEY_STROKE)
            .withName("oemReadConfig")
            .onStrokeExecute(this::readConfigOemAction)
            .onlyExecuteOnCondition(this.rightsManager.isUserInLevel(UserLevel.OEM))
            .bind();
    }

    private void readConfigOemAction(final ActionEvent e) {
        // Same guard order and lock as downloadOemAction; only the published event type differs.
        if( this.rightsManager.isUserInLevel(UserLevel.OEM)
            && guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE)
            && this.hotkeysLocked.compareAndSet(false, true)) {

            this.hotkeysLockTimer.schedule(new HotkeyLockRemover(this.hotkeysLocked), HOTKEY_LOCK_RELEASE_TIME);

            LOGGER.info("Key combo for reading bike configuration from file accepted");
            this.publishEvent(new EbikeKeyEvent(EbikeKeyEvent.KeyEventType.READ_CONFIG_FROM_FILE));
        } else {
            LOGGER.info("Key combo for reading bike configuration from file rejected.");
        }
    }

    // --------------------------------------------------- Non-Simulated Flashing --------------------------------------------------------------

    @Override
    public void bindKeysForForceFlashingTo(final JComponent component){
        // No onlyExecuteOnCondition is set, so the condition keeps its default of true and this
        // stroke is bound for every user level.
        KeyEventBinder.bindComponent(component)
            .toStroke(KEY_STROKE_COMBO)
            .withName("nonSimulatedFlashing")
            .onStrokeExecute(this::forceFlashing)
            .bind();
    }

    private void forceFlashing(final ActionEvent e) {
        // Acts only while the bike configuration tab is active.
        if (eBikeApplication.getApplicationPanel()
                .getMainTabbedController().isBikeConfigurationTabActive()) {
            LOGGER.info("Secret non-simulated flashing key combo pressed: eBike will be flashed instead of simulating.");

            final int option = TestableJOptionPane.showConfirmDialog(
                BUNDLE.getString("NonSimulatedFlashingUtil.overwriteFlash.optionPane.message"),
                BUNDLE.getString("NonSimulatedFlashingUtil.overwriteFlash.optionPane.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            // Only OK_OPTION forces flashing; Cancel or closing the dialog does nothing.
            if (option == JOptionPane.OK_OPTION) {
                this.bikeConfigPanelController.forceFlashing();
            }
        }
    }

    // --------------------- Observer Pattern functions ---------------------------------------------------------------------------------------

    /**
     * Adds the specified listener to receive {@link EbikeKeyEvent} from this observable.
     * If the {@code KeyEventListener} is already registered, it is not re-added again.
     *
     * @param listener the listener
     */
    public synchronized void addKeyEventListener(final KeyEventListener listener) {

        // The duplicate test uses the list's contains, so equals decides. An equal listener
        // registered twice keeps a single entry and gets each event once.
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes the specified listener from this observable.
     *
     * @param listener the listener
     */
    public synchronized void removeKeyEventListener(final KeyEventListener listener) {
        // Removing a listener that was never added leaves the list as it was.
        this.listeners.remove(listener);
    }

    /**
     * Publishes the specified event to all registered listeners asynchronous.
     *
     * @param event the {@code EbikeKeyEvent} to publish
     */
    private synchronized void publishEvent(final EbikeKeyEvent event) {
        // Holding the monitor while queuing keeps the listener set fixed during one publication.
        // The listener calls run later on the executor thread, so publishEvent returns before any
        // of them has run. Each listener gets its own task, so one that throws does not stop
        // delivery to the others.
        this.listeners.forEach(listener -> this.keyEventExecutor.execute(() -> listener.onKeyEvent(event)));
    }
}
