/*
 * Immutable event that carries one action type and is handed to KeyEventListener.onKeyEvent.
 */
package com.valsato.ebike.utils.keybinding.events;

public class EbikeKeyEvent {

    /**
     * These are the only actions an event can name, and the type is fixed at construction.
     */
    public enum KeyEventType {
        READ_CONFIG_FROM_FILE,
        WRITE_CONFIG_TO_BIKE,
        ACTIVATE_SAVE_MANUFACTURE_LOG,
        ACTIVATE_FLASH_WITHOUT_CFF,
        TOGGLE_FLASH_ASSISTANT
    }

    private final KeyEventType keyEventType;

    public EbikeKeyEvent(KeyEventType keyEventType) {
        this.keyEventType = keyEventType;
    }

    public KeyEventType getKeyEventType() {
        return keyEventType;
    }
}
