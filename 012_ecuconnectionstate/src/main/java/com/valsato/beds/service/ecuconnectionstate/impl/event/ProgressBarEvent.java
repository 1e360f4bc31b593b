/*
 * Mutable bean describing a progress dialog: name, message key, value and a show or dispose state.
 * All four fields start as Java defaults (null or 0) until set. The state is set only by
 * showProgressBar or disposeProgressBar.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.event;

/**
 * An event triggering the ProgressBar dialog
 *
 */
public class ProgressBarEvent {

    public static enum PROGRESS_BAR_STATE {
        SHOW,
        DISPOSE
    }

    private String name;
    private String progressMessageKey;
    private int progressBarValue;
    /**
     * Null until showProgressBar or disposeProgressBar is called, so readers of getState must
     * handle null.
     */
    private PROGRESS_BAR_STATE state;

    public String getName() {
        return name;
    }

    public void setName(final String aName) {
        name = aName;
    }


    public String getProgressMessageKey() {
        return progressMessageKey;
    }

    public void setProgressMessageKey(final String aProgressMessageKey) {
        progressMessageKey = aProgressMessageKey;
    }

    public int getProgressBarValue() {
        return progressBarValue;
    }

    /**
     * No range check; any int, negative or above a percentage scale, is stored as given.
     */
    public void setProgressBarValue(final int aProgressBarValue) {
        progressBarValue = aProgressBarValue;
    }

    public PROGRESS_BAR_STATE getState() {
        return state;
    }

    public void showProgressBar() {
        state = PROGRESS_BAR_STATE.SHOW;
    }

    public void disposeProgressBar() {
        state = PROGRESS_BAR_STATE.DISPOSE;

    }

}
