/*
 * Loads a service case report from the CRM service for a customer and case number. While the
 * request runs, a progress dialog with a cancel button is shown. getReport creates a fresh
 * retrieve controller and sets up the factory's progress dialog so that its button cancels that
 * controller. It then shows the dialog on the event queue and starts the request with this object
 * as the listener. A success callback hands the retrieved data to the mask controller. An error or
 * failure shows a popup through the tab controller and resets the form on the event queue, keeping
 * the case number that was entered.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.CustomProgressDialog;
import com.valsato.beds.service.crmclient.report.api.CrmRetrieveReportController;
import com.valsato.beds.service.crmclient.report.api.CrmRetrieveReportListener;
import com.valsato.beds.service.crmclient.report.api.RetrievedReportData;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.EventQueue;
import java.awt.event.ActionListener;

import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrmReportLoading implements CrmRetrieveReportListener {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(CrmReportLoading.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    
    private final CrmInternalFactory crmInternalFactory;
    private final CrmMainTabPanelController crmMainTabPanelController;
    private final CrmMainMaskPanelController crmMainMaskPanelController;
    
    CrmReportLoading(CrmInternalFactory crmInternalFactory, CrmMainTabPanelController crmMainTabPanelController,
                     CrmMainMaskPanelController crmMainMaskPanelController) {
        this.crmInternalFactory = crmInternalFactory;
        this.crmMainTabPanelController = crmMainTabPanelController;
        this.crmMainMaskPanelController = crmMainMaskPanelController;
    }
    
    /**
     * Each call uses a new retrieve controller, so cancelling through the dialog only affects the
     * request started here.
     */
    void getReport(String customerNumber, String serviceCaseNumber) {
        CrmRetrieveReportController crmRetrieveReportController = crmInternalFactory.createCrmRetrieveReportController();
        CustomProgressDialog receiveXmlDataProgressDialog = crmInternalFactory.getReceiveXmlDataProgressDialog();
        initDialog(receiveXmlDataProgressDialog, crmRetrieveReportController, serviceCaseNumber);
        // Showing the dialog is queued on the event dispatch thread rather than done inline, so
        // the request below starts without waiting for the dialog to appear.
        EventQueue.invokeLater(() -> receiveXmlDataProgressDialog.setVisible(true));
        // The language code of the UI locale is sent along with the two numbers, and this object
        // receives the result callbacks.
        crmRetrieveReportController.retrieveReportAsync(customerNumber, serviceCaseNumber,
                I18NUtil.getLocale().getLanguage(), this);
    }
    
    private void initDialog(CustomProgressDialog receiveXmlDataProgressDialog,
                            CrmRetrieveReportController crmRetrieveReportController, String serviceCaseNumber) {
        // The bundle text is a format pattern, and the service case number is put into it to form
        // the loading message.
        receiveXmlDataProgressDialog.getlabel().setText(String.format(BUNDLE.getString("Crm.LoadingServiceCase"), serviceCaseNumber));
        // Closing the window through its frame does nothing, which leaves the button as the way to
        // abort the load.
        receiveXmlDataProgressDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Listeners from earlier calls are removed first. If the factory returns the same dialog
        // each time, an old handler would otherwise also cancel an earlier controller and raise
        // the abort popup again.
        for (ActionListener l: receiveXmlDataProgressDialog.getButton().getActionListeners()) {
            receiveXmlDataProgressDialog.getButton().removeActionListener(l);
        }
        receiveXmlDataProgressDialog.getButton().addActionListener(e -> cancelLoading(crmRetrieveReportController));
    }
    
    private void cancelLoading(CrmRetrieveReportController crmRetrieveReportController) {
        CrmReportLoading.LOGGER.debug("user pressed the cancel loading service case button");
        // The running request is cancelled first, then the abort is reported through the same
        // popup path that errors use.
        crmRetrieveReportController.cancelReceiveRequest();
        crmMainTabPanelController.uploadFailed(BUNDLE.getString("Crm.uploadAbort"), CrmMainTabPanelController.CRM_POPUP_TITLE);
    }
    
    @Override
    public void onRetrieveSuccess(RetrievedReportData data) {
        // Only the retrieved data is forwarded; the form is not reset on this path.
        crmMainMaskPanelController.onLoadingServiceCase(data);
    }

    @Override
    public void onRetrieveError(String errorCode, String errormessage) {
        crmMainTabPanelController.uploadFailed(errormessage, CrmMainTabPanelController.CRM_POPUP_TITLE);
        resetGui();
    }
    
    @Override
    public void onRetrieveFailure() {
        // A failure carries no error code, so it reuses the error path with a null code and the
        // generic loading error text from the bundle.
        onRetrieveError(null, BUNDLE.getString("Crm.LoadingServiceCase.Error"));
        resetGui();
    }
    
    private void resetGui() {
        CrmHelper.delegateToEventQueue(() -> {
            // The case number is saved before the form is reset and written back afterwards, so
            // the number the user entered survives a failed load.
            String caseNumber = crmMainMaskPanelController.getCaseNumber();
            crmMainMaskPanelController.resetFormularToInitValues();
            crmMainMaskPanelController.setCaseNumberAndAddToHistory(caseNumber, false);
        }, true);
    }
    
}
