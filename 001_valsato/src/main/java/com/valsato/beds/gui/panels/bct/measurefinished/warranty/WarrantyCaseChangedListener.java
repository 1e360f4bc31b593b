package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

/**
 * This interface needed for messages to the controller 'BctMeasurementResultSaveDialogController'.
 */
public interface WarrantyCaseChangedListener {

    /**
     * Callback method for a changed warranty case.
     * @param warrantyCase how the battery was used
     */
    void onWarrantyCaseChanged(WarrantyCase warrantyCase);

    /**
     * Callback method for missing warranty conditions.
     */
    void onWarrantyConditionsMissing();
}
