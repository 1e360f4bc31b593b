package com.valsato.beds.gui.utilities;

import java.io.Serializable;

/**
 * Callback for a button's enabled state. Implementations must be serializable.
 */
public interface BtnStateListener<T> extends Serializable {

    /**
     * @param enabled flag to set if an button is enabled
     */
    void buttonStateChanged(T enabled);
}
