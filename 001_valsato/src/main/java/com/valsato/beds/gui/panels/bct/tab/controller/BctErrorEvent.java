package com.valsato.beds.gui.panels.bct.tab.controller;

/** Carries the data passed to 'BctErrorEventListener#onBctError'. */
public class BctErrorEvent {

    /**
     * Title and text are resource bundle keys. The listener resolves them, and they stay null
     * unless set.
     */
    private String titleKey;

    private String textKey;

    /**
     * Stays false unless set, so an event without it is handled as a measurement error.
     */
    private boolean dischargeMode = false;

    /**
     * @return String; title key.
     */
    public String getTitleKey() {
        return titleKey;
    }

    /**
     * @param titleKey String; title key.
     * @return BctErrorEvent; this instance
     */
    public BctErrorEvent setTitleKey(String titleKey) {
        // Setters return this, so an event can be built in one chained expression.
        this.titleKey = titleKey;
        return this;
    }

    /**
     * @return String; text key.
     */
    public String getTextKey() {
        return textKey;
    }

    /**
     * @param textKey String; text key.
     * @return BctErrorEvent; this instance
     */
    public BctErrorEvent setTextKey(String textKey) {
        this.textKey = textKey;
        return this;
    }

    /**
     * @param dischargeMode boolean; Flag indicating if discharge mode is active.
     * @return BctErrorEvent; this instance
     */
    public BctErrorEvent setDischargeMode(boolean dischargeMode) {
        this.dischargeMode = dischargeMode;
        return this;
    }

    /**
     * @return boolean; Discharge mode was active when the error occurred.
     */
    public boolean isDischargeMode() {
        return this.dischargeMode;

    }
}
