/*
 * Receives BctErrorEvent reports that BCT panel controllers raise.
 */
package com.valsato.beds.gui.panels.bct.tab.controller;

public interface BctErrorEventListener {

    void onBctError(BctErrorEvent event);

}
