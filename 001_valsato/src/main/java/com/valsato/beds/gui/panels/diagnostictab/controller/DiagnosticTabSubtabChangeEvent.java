/*
 * Mutable, fluently built event that carries a diagnostic-tab sub-tab change to the controller:
 * the listener to install, the disabled flag, notClassicPlus and the selected component. Setters
 * return the event for chaining, except setListener, which returns void. toString reports
 * disabled, oem, notClassicPlus and selectedComponent, but not the listener or batteryTab.
 */
package com.valsato.beds.gui.panels.diagnostictab.controller;

import com.valsato.beds.gui.utilities.BtnStateListener;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DiagnosticTabSubtabChangeEvent {

    private BtnStateListener listener;

    private boolean disabled, oem, notClassicPlus;

    private SELECTED_COMPONENT selectedComponent;

    private boolean batteryTab;

    public boolean isNotClassicPlus() {
        return notClassicPlus;
    }

    public DiagnosticTabSubtabChangeEvent setNotClassicPlus(boolean notClassicPlus) {
        this.notClassicPlus = notClassicPlus;
        return this;
    }

    public SELECTED_COMPONENT getSelectedComponent() {
        return selectedComponent;
    }

    public DiagnosticTabSubtabChangeEvent setSelectedComponent(final SELECTED_COMPONENT selectedComponent) {
        this.selectedComponent = selectedComponent;
        return this;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public DiagnosticTabSubtabChangeEvent setDisabled(final boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public BtnStateListener getListener() {
        return listener;
    }

    public void setListener(BtnStateListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("disabled",
                        disabled)
                .append("oem",
                        oem)
                .append("notClassicPlus",
                        notClassicPlus)
                .append("selectedComponent",
                        selectedComponent)
                .toString();
    }

    public boolean isBatteryTab() {
        return batteryTab;
    }

    public DiagnosticTabSubtabChangeEvent setBatteryTab(final boolean batteryTab) {
        this.batteryTab = batteryTab;
        return this;
    }

    /**
     * The controller compares against SPANE_DU (drive-unit buttons), PN_ABS (sensor test reset)
     * and PN_BMS (customer reports while a BCT is connected).
     */
    public enum SELECTED_COMPONENT {
        PN_GEAR_BOX, SPANE_DU, PN_ABS, PN_BMS
    }
}
