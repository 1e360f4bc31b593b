/*
 * Connects DischargeFinishedPanel to the battery-capacity communication service. On construction
 * it registers a listener on the panel's selection button; the listener confirms that the
 * measurement has finished and shows a wait cursor around the call. detectSelectedBatteryType,
 * called separately, writes the selected battery's localized name into the panel's battery line.
 */
package com.valsato.beds.gui.panels.bct.dischargefinished;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplication;

import java.awt.Cursor;

public class DischargeFinishedPanelController {
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final DischargeFinishedPanel pnlDischargeFinished;
    private final CommunicationManager communicationManager;

    private static final String VICTOR_LABEL = "CapacityTestTab.bctBatteryType.Victor";
    private static final String CLASSIC_PLUS_LABEL = "CapacityTestTab.bctBatteryType.ClassicPlus";

    /**
     * Takes the communication manager from the application once. The panel passed in must already
     * be built, because init registers the listener straight away.
     */
    public DischargeFinishedPanelController(final DischargeFinishedPanel dischargeFinishedPanel, final EBikeApplication eBikeApp) {
        pnlDischargeFinished = dischargeFinishedPanel;
        communicationManager = eBikeApp.getCommunicationManager();
        init();
    }

    private void init() {
        pnlDischargeFinished.getBatterySelectionButton().addActionListener(e -> finishMeasurement());
    }

    private void finishMeasurement() {

        pnlDischargeFinished.getBatterySelectionButton().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // getParent returns null until the panel has been added to a container, so this step
        // requires the panel to be in a container before the button is used.
        pnlDischargeFinished.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // confirm that the measurement is finished
        communicationManager.getBctCom().confirmMeasurementFinished();

        // set normal cursor again
        pnlDischargeFinished.getBatterySelectionButton().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void detectSelectedBatteryType() {
        // Asks for the selected battery separately in each branch. Any type other than VICTOR or
        // CLASSIC leaves the label's text unchanged.
        if (communicationManager.getBctCom().getSelectedBattery() == BctBatteryType.VICTOR) {
            pnlDischargeFinished.getLabelBatteryLine().setText(BUNDLE.getString(VICTOR_LABEL));
        }
        else if (communicationManager.getBctCom().getSelectedBattery() == BctBatteryType.CLASSIC) {
            pnlDischargeFinished.getLabelBatteryLine().setText(BUNDLE.getString(CLASSIC_PLUS_LABEL));
        }
    }

}
