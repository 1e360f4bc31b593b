/*
 * Checks the purchase date each time the picker changes. An empty date, a date after today or one
 * before 1 January 2009 gets the invalid border and colour; any other date gets the look-and-feel
 * defaults. After that the controller re-checks the send button.
 */
package com.valsato.beds.gui.crm;

import com.github.lgooddatepicker.optionalusertools.DateChangeListener;
import com.github.lgooddatepicker.zinternaltools.DateChangeEvent;

import java.time.LocalDate;

import javax.swing.UIManager;

class CrmDateChangeListener implements DateChangeListener {

    private static final LocalDate PURCHASE_DATE_MIN = LocalDate.of(2009, 1, 1);

    private final CrmMainMaskPanel crmMainMaskPanel;
    private final CrmMainMaskPanelController crmMainMaskPanelController;

    public CrmDateChangeListener(CrmMainMaskPanel crmMainMaskPanel, CrmMainMaskPanelController crmMainMaskPanelController) {
        this.crmMainMaskPanel = crmMainMaskPanel;
        this.crmMainMaskPanelController = crmMainMaskPanelController;
    }

    @Override
    public void dateChanged(DateChangeEvent dce) {
        validateDate(dce);
        crmMainMaskPanelController.validateBtnSend();
    }

    private void validateDate(DateChangeEvent dce) {
        // Both bounds are strict, so today and 2009-01-01 are accepted, while 2008-12-31, tomorrow
        // or a cleared field are not.
        if (dce.getNewDate() == null || dce.getNewDate().isAfter(LocalDate.now()) || dce.getNewDate().isBefore(PURCHASE_DATE_MIN)) {
            crmMainMaskPanel.getTxtPurchaseDate().getComponentDateTextField().setBorder(CrmMainMaskPanelController.BORDER_INVALID);
            crmMainMaskPanel.getTxtPurchaseDate().getComponentDateTextField().setForeground(CrmMainMaskPanelController.FOREGROUND_INVALID);
        } else {
            crmMainMaskPanel.getTxtPurchaseDate().getComponentDateTextField().setBorder(UIManager.getBorder("TextField.border"));
            crmMainMaskPanel.getTxtPurchaseDate().getComponentDateTextField().setForeground(UIManager.getColor("TextField.foreground"));
        }
    }
}
