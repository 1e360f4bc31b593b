/*
 * Shows and hides the manual configuration dialog, creating it through the factory the first time
 * it is needed. On close it hands the result back to the mask controller as an Optional, which is
 * empty when the dialog was cancelled.
 */
package com.valsato.beds.gui.crm;

import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.util.Optional;

class CrmManualConfigurationDialogController {

    private CrmManualConfigurationDialog dialog;
    private final CrmInternalFactory crmInternalFactory;
    private final CrmMainMaskPanelController crmMainMaskPanelController;

    public CrmManualConfigurationDialogController(CrmInternalFactory crmInternalFactory, CrmMainMaskPanelController crmMainMaskPanelController) {
        this.crmInternalFactory = crmInternalFactory;
        this.crmMainMaskPanelController = crmMainMaskPanelController;
    }

    void showDialogWithData(Optional<CrmManualConfigurationDialogModel> optionalModel) {
        // With no model present, a fresh model from the factory fills the dialog.
        CrmManualConfigurationDialogModel model = optionalModel.isPresent() ? optionalModel.get() : crmInternalFactory.createCrmManualConfigurationModel();
        createDialogIfNeccessary();

        // The dialog is refilled from the model and packed on every show, then centred on the
        // default parent frame.
        dialog.resetValuesFromModel(model);
        dialog.pack();
        dialog.setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());

        dialog.setVisible(true);
    }

    void closeDialog(boolean canceled, CrmManualConfigurationDialogModel model) {
        // Cancelling drops the model, so the mask controller receives Optional.empty(). Confirming
        // first writes the chosen wheel unit into the model.
        if (canceled) {
            model = null;
        } else {
            dialog.updateWheelCircumferenceUnitInModel();
        }

        crmMainMaskPanelController.setOptionalCrmManualConfigurationDialogModel(Optional.ofNullable(model));
        dialog.setVisible(false);
    }

    void setAllDialogFieldsEnabled(boolean enabled) {
        // Creates the dialog if needed, so fields can be enabled or disabled before it is ever
        // shown.
        createDialogIfNeccessary();
        dialog.setAllFieldsEnabled(enabled);
    }

    void createDialogIfNeccessary() {
        if (null == dialog) {
            dialog = crmInternalFactory.createCrmManualConfigurationDialog(this);
        }
    }
}
