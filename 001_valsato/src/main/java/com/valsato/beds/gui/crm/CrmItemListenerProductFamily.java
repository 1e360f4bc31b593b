package com.valsato.beds.gui.crm;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Optional;

import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * ItemListener resetting the serial and part number
 * fields when the product family changes
 *
 */
class CrmItemListenerProductFamily implements ItemListener {

    private final CrmMainMaskPanel crmMainMaskPanel;
    private final CrmMainMaskPanelController crmMainMaskPanelController;
    private final CrmDocumentListener txtSerialNumberListener;
    private final CrmMainTabPanelController crmMainTabPanelController;

    CrmItemListenerProductFamily(
            CrmMainMaskPanel crmMainMaskPanel,
            CrmMainMaskPanelController crmMainMaskPanelController,
            CrmDocumentListener txtSerialNumberListener,
            CrmMainTabPanelController crmMainTabPanelController) {

        this.crmMainMaskPanel = crmMainMaskPanel;
        this.crmMainMaskPanelController = crmMainMaskPanelController;
        this.txtSerialNumberListener = txtSerialNumberListener;
        this.crmMainTabPanelController = crmMainTabPanelController;
    }

    /**
     * A change of selection fires a DESELECTED and then a SELECTED event. All resets below read
     * the current selection, so running them twice gives the same result.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        // A negative index means nothing is selected, and the combo box is then marked invalid.
        if (crmMainMaskPanel.getCmbProductfamily().getSelectedIndex() >= 0) {
            crmMainMaskPanel.getCmbProductfamily().setBorder(UIManager.getBorder("Combobox.border"));
        } else {
            crmMainMaskPanel.getCmbProductfamily().setBorder(CrmMainMaskPanelController.BORDER_INVALID);
        }

        // Identity comparison works because the items are enum constants. Only the deselection of
        // BDU clears the model; selecting BDU keeps it.
        if ((event.getItem() == CrmComboBoxItem.PRODUCT_FAMILY_BDU) && (event.getStateChange() == ItemEvent.DESELECTED)) {
            // When the BDU product family is deselected the manual configuration model is cleared.
            crmMainMaskPanelController.setOptionalCrmManualConfigurationDialogModel(Optional.ofNullable(null));
        }

        // Clears both fields first so that a value from the previous family does not remain when
        // the new family has no stored number.
        crmMainMaskPanel.getTxtSerialNumber().setText("");
        resetSerialNumberToInit();
        crmMainMaskPanel.getTxtPartNumber().setText("");
        resetPartNumberToInit();
        // Runs after the fields are reset so that visibility and the send button are validated
        // against the new values.
        checkManualConfigurationVisibility();
        crmMainMaskPanelController.validateBtnSend();
    }


    private void resetSerialNumberToInit() {

        // With nothing selected the field is locked, and an empty serial number is not accepted.
        if (crmMainMaskPanel.getCmbProductfamily().getSelectedIndex() < 0) {
            crmMainMaskPanel.getTxtSerialNumber().setEnabled(false);
            txtSerialNumberListener.setEmptyAllowed(false);
            return;
        }

        boolean emptyAllowed = false;
        String value = "";
        CrmXmlData xmlForSending = crmMainTabPanelController.getXmlForSending();

        switch ((CrmComboBoxItem) crmMainMaskPanel.getCmbProductfamily().getSelectedItem()) {
            case PRODUCT_FAMILY_BDU:
                value = xmlForSending.getDuSerialnumber();
                break;
            case PRODUCT_FAMILY_BUI:
                value = xmlForSending.getHmiSerialnumber();
                break;
            case PRODUCT_FAMILY_BCT:
                value = xmlForSending.getBctSerialnumber();
                break;
            case PRODUCT_FAMILY_BCS:
                value = xmlForSending.getBcsSerialnumber();
                break;
            case PRODUCT_FAMILY_ABS:
                value = xmlForSending.getAbsSerialnumber();
                break;
            case PRODUCT_FAMILY_BBP:
                value = xmlForSending.getBms1Serialnumber();
                break;
            case PRODUCT_FAMILY_BBP2:
                value = xmlForSending.getBms2Serialnumber();
                break;
            // The report data has no serial number for these families: value stays empty, the
            // field stays editable and an empty entry is accepted.
            case PRODUCT_FAMILY_BRC:
            case PRODUCT_FAMILY_OTHERS:
                emptyAllowed = true;
                break;
        }

        // If the value is not empty we do not need the possibility to edit the serial number field
        boolean enabled = true;
        // A null or empty getter result leaves the field empty and editable. A stored serial
        // number is filled in and locked.
        if (StringUtils.isNotEmpty(value)) {
            crmMainMaskPanel.getTxtSerialNumber().setText(value);
            enabled = false;
        }

        // Do not enable the serial number field if the product family combo box is disabled
        crmMainMaskPanel.getTxtSerialNumber().setEnabled(enabled && crmMainMaskPanel.getCmbProductfamily().isEnabled());

        txtSerialNumberListener.setEmptyAllowed(emptyAllowed);
    }

    private void resetPartNumberToInit() {
        if (crmMainMaskPanel.getCmbProductfamily().getSelectedIndex() < 0) {
            crmMainMaskPanel.getTxtPartNumber().setEnabled(false);
            return;
        }

        String value = "";
        CrmXmlData xmlForSending = crmMainTabPanelController.getXmlForSending();

        // BRC and OTHERS have no case here, so their part number stays empty and editable.
        switch ((CrmComboBoxItem) crmMainMaskPanel.getCmbProductfamily().getSelectedItem()) {
            case PRODUCT_FAMILY_BDU:
                value = xmlForSending.getDuPartnumber();
                break;
            case PRODUCT_FAMILY_BUI:
                value = xmlForSending.getHmiPartnumber();
                break;
            case PRODUCT_FAMILY_BCT:
                value = xmlForSending.getBctPartnumber();
                break;
            case PRODUCT_FAMILY_BCS:
                value = xmlForSending.getBcsPartnumber();
                break;
            case PRODUCT_FAMILY_ABS:
                value = xmlForSending.getAbsPartnumber();
                break;
            case PRODUCT_FAMILY_BBP:
                value = xmlForSending.getBms1Partnumber();
                break;
            case PRODUCT_FAMILY_BBP2:
                value = xmlForSending.getBms2Partnumber();
                break;
        }

        // If the value is not empty we do not need the possibility to edit the part number field
        boolean enabled = true;
        if (StringUtils.isNotEmpty(value)) {
            crmMainMaskPanel.getTxtPartNumber().setText(value);
            enabled = false;
        }

        // Do not enable the part number field if the product family combo box is disabled
        crmMainMaskPanel.getTxtPartNumber().setEnabled(enabled && crmMainMaskPanel.getCmbProductfamily().isEnabled());
    }

    /**
     * Checks if the button for the manual configuration of this report is visible or not.
     * It is visible if the product family is BDU and the drive unit was not connected
     * according to the report data. The button is validated afterwards.
     */
    private void checkManualConfigurationVisibility() {

        CrmComboBoxItem seletedProductFamily = (CrmComboBoxItem) crmMainMaskPanel.getCmbProductfamily().getSelectedItem();
        // The button is shown only for BDU when the report says the drive unit was not connected.
        boolean visible = seletedProductFamily == CrmComboBoxItem.PRODUCT_FAMILY_BDU &&
                !crmMainTabPanelController.getXmlForSending().isDuConnected();
        crmMainMaskPanel.getBtnManualConfiguration().setVisible(visible);
        crmMainMaskPanelController.validateBtnManualConfiguration();
    }

}
