package com.valsato.beds.gui.service.guimanager.api;

/**
 * Manager that determines and keeps track if the DART2 is used in e-Bike or BCx Gui mode. In order
 * to use this interface correctly it is necessary to call the reset method in a connection
 * terminated action from the hardwarechangedlisteners. Also it has to be ensured that
 * GuiModeChangedListeners that consume or produce changes of a mode do so on the UI Thread of the
 * panels.
 *
 * The mode can be changed by the ECU connect event and reset by calling the reset method.
 *
 * Valid sequence:
 * <p>
 * 1. fire connect event 2. process connect event and recognize connected device. change the GUI mode
 * if needed. If the GUI mode is set GuiModeChangedListeners are notified of the changes
 * </p>
 * <p>
 * -----------Mode can be obtained and monitored between
 * now-------------------------------------------------
 * </p>
 * <p>
 * 1. fire disconnect event (on different thread! different from 1.fire connect)
 * </p>
 * <p>
 * 2. reset this component. 3. newly created hardwarechangedlisteners can work with correct settings
 * ---------------------- from this point.
 * </p>
 */
public interface GuiManager {

    /**
     * EBIKE is the mode at start and after a reset. BCT and BCS are switched on when an ECU of the
     * matching type connects.
     */
    enum GuiMode {
        /**
         * BCS only goes back to EBIKE on a BCS250 disconnect or a reset. Connecting an e-Bike
         * display keeps BCS.
         */
        EBIKE,
        BCT,
        BCS
    }

    /**
     * Gets the GuiMode for the current connected ECU.
     */
    GuiMode getGuiMode();

    /**
     * @return true if current gui in given mode
     */
    boolean isGuiInMode(GuiMode mode);

    /**
     * @return true if current gui mode has changed, false if not or if a reset has been performed.
     */
    boolean hasGuiModeChanged();

    /**
     * Invoked if a new GuiModeChangedListener should be added to the active listener list.
     */
    void addGuiModeChangedListener(GuiModeChangedListener guiModeChangedListener);

    /**
     * Invoked if a GuiModeChangedListener has to be deleted from the active listener list
     */
    void removeGuiModeChangedListener(GuiModeChangedListener guiModeChangedListener);
}
