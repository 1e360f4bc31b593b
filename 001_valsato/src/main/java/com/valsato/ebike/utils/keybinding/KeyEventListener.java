/*
 * Callback interface through which listeners receive EbikeKeyEvent instances.
 */
package com.valsato.ebike.utils.keybinding;

import com.valsato.ebike.utils.keybinding.events.EbikeKeyEvent;

public interface KeyEventListener {

    void onKeyEvent(EbikeKeyEvent keyEvent);
}
