/*
 * Mutable carrier for a service-tab sub-tab change, read by
 * ServiceTabBtnStateController.onServiceTabButtonStateChanged for the listener, disabled flag,
 * selected sub-tab and notClassicPlus. The setters return this so an event can be built in one
 * chained expression, except setListener, which returns void and must be called as a separate
 * statement. The oem field has no setter here and is only printed by toString.
 */
package com.valsato.beds.gui.panels.servicetab.controller;

import com.valsato.beds.gui.utilities.BtnStateListener;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Event for ButtonState changed in the service tab panel.
 *
 */
public class ServiceTabSubtabChangeEvent {

    private BtnStateListener listener;

    private boolean disabled;
    private boolean oem;
    private boolean notClassicPlus;
    private SELECTED_COMPONENT selectedComponent;
    private boolean batteryTab;

    /**
     * identifies the sub tab that the user has selected.
     */
    public enum SELECTED_COMPONENT {
        PN_GEAR_BOX, SPANE_DU, PN_ABS;
    }

    public boolean isNotClassicPlus() {
        return notClassicPlus;
    }

    public ServiceTabSubtabChangeEvent setNotClassicPlus(boolean notClassicPlus) {
        this.notClassicPlus = notClassicPlus;
        return this;
    }

    public SELECTED_COMPONENT getSelectedComponent() {
        return selectedComponent;
    }

    public ServiceTabSubtabChangeEvent setSelectedComponent(SELECTED_COMPONENT selectedComponent) {
        this.selectedComponent = selectedComponent;
        return this;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public ServiceTabSubtabChangeEvent setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public BtnStateListener getListener() {
        return listener;
    }

    /**
     * Returns void, unlike the other setters, so it cannot appear inside a setter chain.
     */
    public void setListener(BtnStateListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // Prints the state fields, including oem, but leaves out the listener and batteryTab.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("disabled", disabled).append("oem", oem).append("notClassicPlus", notClassicPlus)
                .append("selectedComponent", selectedComponent).toString();
    }

    public boolean isBatteryTab() {
        return batteryTab;
    }

    public ServiceTabSubtabChangeEvent setBatteryTab(boolean batteryTab) {
        this.batteryTab = batteryTab;
        return this;
    }

}
