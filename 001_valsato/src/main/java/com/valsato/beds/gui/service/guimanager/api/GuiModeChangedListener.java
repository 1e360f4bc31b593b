package com.valsato.beds.gui.service.guimanager.api;

/**
 * Should be used by all Panels that are interested in the GuiModeChangedEvents.
 */
public interface GuiModeChangedListener {

    /**
     * Callback invoked if GuiMode has been changed.
     *
     * @param modeAfter  New GuiMode
     * @param modeBefore Old GuiMode
     */
    void onGuiModeChanged(GuiManager.GuiMode modeAfter, GuiManager.GuiMode modeBefore);
}
