package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.CustomProgressDialog;
import com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for start or stop the component read progress.
 * This listener will used for start crm reports and will be informed
 * about success or failure of the crm service alive check.
 */
class CrmReportAliveServerListenerOnStartImpl implements CrmReportAliveServerListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CrmReportAliveServerListenerOnStartImpl.class);
	
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	/**
	 * handover internal creator of crm objects.
	 */
	private final CrmInternalFactory crmFactory;
	/**
	 * Tracks the connected components
	 */
	private List<ComponentType> connectedComponentsPre;
	
	/**
	 * handover main controller.
	 */
	private final CrmMainTabPanelController crmMainTabPanelController;

	/**
	 * Shows the user a progress element during reading/check the bike.
	 * This dialog indicates to the user that the data reading must be completed before
	 * transferring a initially send report.
	 */
	private final CustomProgressDialog readingDataProgressDlg;


	/**
	 * Creates a Handler for start reading the bike data initially, before sending crm report data.
	 * @param crmMainTabPanelController to handle the card switch
	 * @param crmFactory to have access to all handover relevant data
	 */
	CrmReportAliveServerListenerOnStartImpl(final CrmMainTabPanelController crmMainTabPanelController, final CrmInternalFactory crmFactory) {
		super();
		this.crmFactory = crmFactory;
		this.crmMainTabPanelController = crmMainTabPanelController;
		// The reading dialog is fetched once and reused for every show and hide.
		this.readingDataProgressDlg = crmFactory.getReadingBikeDataProgressDialog();
	}

	/**
	 * Prepares to start the crm report sending.
	 */
	void prepareStart() {
		// The reading dialog is shown before the alive check result arrives. It is closed in both
		// the reachable and the not-reachable path.
		EventQueue.invokeLater(() -> readingDataProgressDlg.setVisible(true));
	}
	
	/**
	 * Handler method to close the reading data progress dialog.
	 */
	private void closeReadingDataProgressDialog() {
		LOGGER.debug("Close crm service reading data progress dialog");
		// Must run on the EDT. Both callers, done() and serverNotReady via invokeLater, do.
		readingDataProgressDlg.setVisible(false);
	}

	/**
	 * Runs the BCT initialization check and reads the connected components in a background thread.
	 * Afterwards the reading dialog is closed and either the invalid BCT state card is shown
	 * or the crm xml data is filled.
	 */
	private void serverReady() {
		// The BCT check and the component reading run off the EDT, so the reading dialog stays
		// responsive.
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			protected Boolean doInBackground() {
				boolean result = crmFactory.createBctChecker().doInitializationCheck();
				// Written on the worker thread and read only in fillCrmXml, which runs from done()
				// after doInBackground has finished.
				connectedComponentsPre = crmFactory.getConfigurationManager().getBikeIdentification().getAllConnectedComponentTypes();
				return result;
			}

			@Override
			protected void done() {
				// Closed first, regardless of the check result or any failure.
				closeReadingDataProgressDialog();
				boolean result = false;
				try {
					// If get() throws, result stays false, and the invalid BCT state card is
					// shown.
					result = get();
				} catch (InterruptedException e) {
					LOGGER.error("Error getting result from btc initialization check", e);
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					LOGGER.error("Error getting result from btc initialization check", e);
				}
				if (!result) {
					crmMainTabPanelController.switchGuiToCard(CrmMainTabPanel.Cards.CARD_BCT_HAS_WRONG_STATE, BUNDLE.getString("Crm.StartCheckBct.InvalidBctState"), null);
				} else {
					fillCrmXml();
				}
			}
		};
		worker.execute();
	}

	/**
	 * Creates the {@link CrmXmlData}, warns the user if the connected components changed
	 * during reading or if diagnosis data is incomplete, and hands the data to the main controller.
	 */
	private void fillCrmXml() {
		// Built before the components are read a second time. The second read is compared with the
		// one taken during the BCT check.
		CrmXmlData xmlForSending = new CrmXmlData(crmFactory);
		final List<ComponentType> connectedComponentsPost = crmFactory.getConfigurationManager().getBikeIdentification().getAllConnectedComponentTypes();
		// Only the number of connected components is compared. The result is a warning only, and
		// the data is still handed on.
		if (connectedComponentsPre.size() != connectedComponentsPost.size()) {
			final String message = BUNDLE.getString("Crm.generatingProblem") + "\n" + BUNDLE.getString("EBikeReport.checkUsbTryAgain");
			final String title = BUNDLE.getString("EBikeReport.incompleteData.title");
			TestableJOptionPane.showMessageDialog(message, title, JOptionPane.WARNING_MESSAGE);
		} else if (xmlForSending.hasNegativResponses()) {
			final String title = BUNDLE.getString("EBikeReport.incompleteData.title");
			final String message = BUNDLE.getString("Message.IncompleteComponentDiagnosisData")
					+ "\n" + BUNDLE.getString("Message.TransferDataAnyway");
			TestableJOptionPane.showMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE);
		}
		// Reached in every case, after any warning dialog.
		crmMainTabPanelController.switchGuiToCard(CrmMainTabPanel.Cards.CARD_MAINMASK, "", null);
		crmMainTabPanelController.setXmlForSending(xmlForSending);
	}
	
	/**
	 * Informs the user that the server is currently not available.
	 * Using the relevant time to display an time until when the upload testing will be blocked.
	 * @param timeAvailableAgain time string when the check can be done again.
	 * @param aliveServiceReached indicator if the alive service could be contacted or if it was a failure
	 */
	private void serverNotReady(final String timeAvailableAgain, final boolean aliveServiceReached) {
		closeReadingDataProgressDialog();
		crmMainTabPanelController.serverNotReachable(timeAvailableAgain, aliveServiceReached, false);
	}

	/* (non-Javadoc)
	 * @see com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener#onServerReachable()
	 */
	public void onServerReachable() {
		// No invokeLater here, because SwingWorker.execute may be called from any thread and
		// done() runs on the EDT.
		serverReady();
	}

	/* (non-Javadoc)
	 * @see com.valsato.beds.service.crmclient.report.api.CrmReportAliveServerListener#onServerNotReachable(java.lang.String, java.lang.String, boolean)
	 */
	public void onServerNotReachable(final String errorMessage,
			final String timeAvailableAgain, final boolean aliveServiceReached) {
		// Dialog and card changes must run on the EDT.
		EventQueue.invokeLater(() -> serverNotReady(timeAvailableAgain, aliveServiceReached));
	}

}
