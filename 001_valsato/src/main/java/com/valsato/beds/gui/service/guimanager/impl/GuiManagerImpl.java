/*
 * Tracks which GUI mode (EBIKE, BCT or BCS) applies, driven by hardware connection events that
 * arrive through onHardwareConnectionChanged and are routed to a connect or disconnect handler.
 * Both handlers and reset write the mode only through setGuiMode, which swaps it atomically and,
 * only when the value really differs, queues a notification of the registered listeners on the AWT
 * event thread. A separate flag records whether the last handled event reported a change, and
 * reset clears it. One lazily created instance is shared through getInstance.
 */
package com.valsato.beds.gui.service.guimanager.impl;

import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.api.GuiModeChangedListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.ebike.common.configuration.Constants;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This shared data-object class is the gui-manager which handles which Gui form is used depending on
 * the connected hardware device. See interface for more info
 */
public class GuiManagerImpl implements GuiManager, HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(GuiManagerImpl.class);

    /**
     * Starts at EBIKE, the same mode that reset and a BCS250 disconnect fall back to.
     */
    private final AtomicReference<GuiManager.GuiMode> currentGuiMode
            = new AtomicReference<>(GuiManager.GuiMode.EBIKE);
    /**
     * Written by each connect or disconnect event and cleared by reset; the handlers below decide
     * when it becomes true.
     */
    private final AtomicBoolean guiModeChanged = new AtomicBoolean(false);

    private final List<GuiModeChangedListener> guiModeChangedListeners = new ArrayList<>();

    private static GuiManagerImpl instance;

    // Singleton
    private GuiManagerImpl() {
        // do nothing
    }

    /**
     * Synchronized so that concurrent first calls all receive the same instance.
     */
    public static synchronized GuiManagerImpl getInstance() {
        if (instance == null) {
            instance = new GuiManagerImpl();
        }
        return instance;
    }

    /**
     * Gets the GuiMode for the current connected ECU.
     */
    @Override
    public synchronized GuiManager.GuiMode getGuiMode() {
        return currentGuiMode.get();
    }

    @Override
    public boolean isGuiInMode(final GuiMode mode) {
        return currentGuiMode.get() == mode;
    }

    @Override
    public boolean hasGuiModeChanged() {
        return guiModeChanged.get();
    }

    /**
     * Switches the GUI mode according to the connected ECU type.
     */
    private void onEcuConnect(final Constants.EcuType type) {
        GuiManager.GuiMode newMode = null;

        // Any type not listed leaves newMode null. A display type such as BUI270 arriving while in
        // BCS also leaves it null, so the GUI stays in BCS until a disconnect or reset.
        switch (type) {
            case BCT:
                newMode = GuiManager.GuiMode.BCT;
                break;
            case BCS250:
                newMode = GuiManager.GuiMode.BCS;
                break;
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:

                // Don't change GUI from BCS to EBIKE if not disconnected before
                if (currentGuiMode.get() != GuiManager.GuiMode.BCS) {
                    newMode = GuiManager.GuiMode.EBIKE;
                }
                break;
            default:
        }

        // A null mode and an unchanged mode both count as no change, so the flag is cleared in
        // either case.
        if (newMode != null && newMode != currentGuiMode.get()) {
            LOGGER.debug("GUI-Mode changed to {}", newMode);
            setGuiMode(newMode);
            guiModeChanged.set(true);
        } else {
            guiModeChanged.set(false);
        }
    }

    private void onEcuDisconnect(Constants.EcuType type) {
        // Only a BCS250 disconnect returns to EBIKE, and it reports a change even when the mode
        // was already EBIKE; any other disconnect keeps the mode and clears the flag.
        if (type == Constants.EcuType.BCS250) {
            setGuiMode(GuiMode.EBIKE);
            guiModeChanged.set(true);
        } else {
            guiModeChanged.set(false);
        }
    }

    /**
     * Listeners are still notified if the mode was BCT or BCS, although the flag is already false.
     */
    public void reset() {
        guiModeChanged.set(false);
        setGuiMode(GuiManager.GuiMode.EBIKE);
    }

    @Override
    public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {

        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

        // Actions other than connect and disconnect are ignored.
        switch (event.getAction()) {
            case ECU_CONNECTED:
                onEcuConnect(event.getComponent());
                break;
            case ECU_DISCONNECTED:
                onEcuDisconnect(event.getComponent());
                break;
        }
    }

    private synchronized void setGuiMode(final GuiMode newMode) {

        // getAndSet returns the previous mode in the same atomic step, so the old and new pair
        // handed to listeners is consistent.
        final GuiMode oldMode = currentGuiMode.getAndSet(newMode);

        // avoid notifications if guiMode has not changed
        if (oldMode != newMode) {
            // Listeners run later on the AWT event thread with the modes captured here. The
            // calling thread does not wait for them.
            EventQueue.invokeLater(() ->
                    guiModeChangedListeners.forEach(
                            guiModeChangedListener -> guiModeChangedListener.onGuiModeChanged(
                                    newMode, oldMode)));
        }
    }

    /**
     * Invoked if a new GuiModeChangedListener should be added to the active listener list.
     */
    @Override
    public void addGuiModeChangedListener(final GuiModeChangedListener guiModeChangedListener) {
        // Null and already registered listeners are skipped, so each listener is notified once per
        // change.
        if (guiModeChangedListener != null && !guiModeChangedListeners.contains(
                guiModeChangedListener)) {
            guiModeChangedListeners.add(guiModeChangedListener);
        }
    }

    /**
     * Invoked if a GuiModeChangedListener has to be deleted from the active listener list
     */
    @Override
    public void removeGuiModeChangedListener(final GuiModeChangedListener guiModeChangedListener) {
        guiModeChangedListeners.remove(guiModeChangedListener);
    }

    public String getOrderingName() {
        return "GuiManager";
    }
}
