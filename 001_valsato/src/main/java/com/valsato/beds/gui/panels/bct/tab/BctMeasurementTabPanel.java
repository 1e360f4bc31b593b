/*
 * Holds the BCT measurement tab's five step panels as cards of one CardLayout. It exposes the
 * cards, the layout and itself through the BctStateViewProvider methods and the getters. The tab
 * controller uses the getters to attach a controller to each card, and it switches cards by the
 * names registered here.
 */
package com.valsato.beds.gui.panels.bct.tab;

import com.valsato.beds.gui.panels.bct.BctStateViewProvider;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypePanel;
import com.valsato.beds.gui.panels.bct.dischargefinished.DischargeFinishedPanel;
import com.valsato.beds.gui.panels.bct.measurefinished.MeasurementFinishedPanel;
import com.valsato.beds.gui.panels.bct.measureinprogress.MeasurementInProgressPanel;
import com.valsato.beds.gui.panels.bct.startmeasure.StartMeasurementPanel;
import com.valsato.beds.gui.panels.bct.tab.controller.BctMeasurementTabController;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.CardLayout;
import java.awt.Container;

public class BctMeasurementTabPanel extends TestableJPanel implements BctStateViewProvider {

    private static final long serialVersionUID = 7059753335300457353L;

    /**
     * This controller is not created here; the field stays null until setController is called.
     * Like the card fields, it is transient, so it is skipped when the panel is serialized.
     */
    private transient BctMeasurementTabController controller;

    private transient ChooseBatteryTypePanel chooseBatteryTypePanel;

    private transient DischargeFinishedPanel dischargeFinishedPanel;

    private transient MeasurementFinishedPanel measurementFinishedPanel;

    private transient MeasurementInProgressPanel measurementInProgressPanel;

    private transient StartMeasurementPanel startMeasurementPanel;

    public BctMeasurementTabPanel() {
        super();
        initComponents();
    }

    private void initComponents() {
        // The fields have no initializers and are still null at this point, so each of these
        // ternaries creates a new panel. The discharge panel is created directly.
        chooseBatteryTypePanel = (chooseBatteryTypePanel == null) ? new ChooseBatteryTypePanel() : chooseBatteryTypePanel;
        startMeasurementPanel = (startMeasurementPanel == null) ? new StartMeasurementPanel() : startMeasurementPanel;
        measurementInProgressPanel = (measurementInProgressPanel == null) ? new MeasurementInProgressPanel() : measurementInProgressPanel;
        measurementFinishedPanel = (measurementFinishedPanel == null) ? new MeasurementFinishedPanel() : measurementFinishedPanel;
        dischargeFinishedPanel = new DischargeFinishedPanel();

        setName("pnlBctMeasurementTab"); // NOI18N
        // The layout is installed before any card is added, so each add call registers its
        // constraint string as the card's name.
        setLayout(new CardLayout());
        // These card names must match the panel names in BctMeasurementTabController's
        // state-to-panel table. The test-running and discharge-running states both use the
        // measurementInProgressPanel card.
        add(chooseBatteryTypePanel, "chooseBatteryTypePanel"); // NOI18N
        add(startMeasurementPanel, "startMeasurementPanel"); // NOI18N
        add(measurementInProgressPanel, "measurementInProgressPanel"); // NOI18N
        add(measurementFinishedPanel, "measurementFinishedPanel"); // NOI18N
        add(dischargeFinishedPanel, "dischargeFinishedPanel");
    }

    @Override
    public CardLayout getCardLayout() {
        // The cast holds only while the CardLayout installed in initComponents stays in place.
        // Setting any other layout on this panel would make it throw ClassCastException.
        return (CardLayout) getLayout();
    }

    @Override
    public Container getContainer() {
        // Returns the panel itself, because the cards were added directly to it.
        return this;
    }

    public void setController(BctMeasurementTabController controller) {
        this.controller = controller;
    }

    public BctMeasurementTabController getController() {
        return controller;
    }

    public ChooseBatteryTypePanel getChooseBatteryTypePanel() {
        return chooseBatteryTypePanel;
    }

    public DischargeFinishedPanel getDischargeFinishedPanel() {
        return dischargeFinishedPanel;
    }

    public MeasurementFinishedPanel getMeasurementFinishedPanel() {
        return measurementFinishedPanel;
    }

    public MeasurementInProgressPanel getMeasurementInProgressPanel() {
        return measurementInProgressPanel;
    }

    public StartMeasurementPanel getStartMeasurementPanel() {
        return startMeasurementPanel;
    }

}
