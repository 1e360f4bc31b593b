package com.valsato.beds.gui.crm;

import com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener;

import java.awt.EventQueue;

/**
 * Listener for initially send report.
 * This listener will be used during sending the crm report.
 */
class CrmReportAliveServerListenerOnReportSendingImpl implements CrmReportAliveServerListener {
	
	/**
	 * handover transfer progress dialog
	 */
	private final CrmProgressDialog sendingDialog;
	/**
	 * handover main controller.
	 */
	private final CrmMainTabPanelController crmMainTabPanelController;
	
	/**
	 * Creates a new listener to handle crm report status check on crm report sending.
	 * @param sendingDialog handover transfer progress dialog
	 * @param crmMainTabPanelController handover crm main controller
	 */
	public CrmReportAliveServerListenerOnReportSendingImpl(final CrmProgressDialog sendingDialog,
			final CrmMainTabPanelController crmMainTabPanelController) {
		super();
		this.sendingDialog = sendingDialog;
		this.crmMainTabPanelController = crmMainTabPanelController;
	}

	/* (non-Javadoc)
	 * @see com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener#onServerReachable()
	 */
	public void onServerReachable() {
		// The callback may come from a non-Swing thread. Showing the modal dialog through
		// invokeLater runs it on the EDT and does not block the caller.
		EventQueue.invokeLater(()-> sendingDialog.setVisible(true));
	}

	/* (non-Javadoc)
	 * @see com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener#onServerNotReachable(java.lang.String, java.lang.String, boolean)
	 */
	public void onServerNotReachable(final String errorMessage,
			final String timeAvailableAgain, final boolean aliveServiceReached) {
		// true marks the report-sending context. The start check passes false for the same call.
		EventQueue.invokeLater(() -> crmMainTabPanelController.serverNotReachable(timeAvailableAgain, aliveServiceReached, true));
	}

}
