/*
 * Drives the measurement-in-progress panel of a battery capacity test from operation-state and
 * progress events delivered by a BctEventHandler, and turns stop-button clicks into stop commands.
 * Each state event stores the new state in bctState and switches the panel between measurement and
 * discharge wording. The stop handler later reads that same field to pick the confirmation dialog
 * and the command to send. Progress events format the remaining time with the prefix chosen by the
 * last state event. When the device rejects a stop command, an error event is handed to every
 * registered listener on a single background thread.
 */
package com.valsato.beds.gui.panels.bct.measureinprogress.controller;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.common.bct.BctTestProgress;
import com.valsato.beds.gui.panels.bct.measureinprogress.MeasurementInProgressPanel;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEvent;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEventListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctMeasurementProgressEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles events published from the EcuConnectionState feature and from the MeasurementInProgressPanel.
 */
public class MeasurementInProgressController implements BctEventHandler.BctOperationStateListener,
        BctEventHandler.BctMeasurementProgressListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementInProgressController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Starts as the measurement prefix; setLabelTexts overwrites it on each running or error
     * state, so after a discharge state the progress text uses the discharge prefix.
     */
    private String remainingTimeLabel = BUNDLE.getString("StopMeasurementButtonPanel.lblRemainingTime.text");
    
    /**
     * Divisor that splits a total of remaining minutes into hours and leftover minutes.
     */
    private static final int MINUTES_MAX = 60;
    private static final String VICTOR_LABEL = BUNDLE.getString("CapacityTestTab.bctBatteryType.Victor");
    private static final String CLASSIC_PLUS_LABEL = BUNDLE.getString("CapacityTestTab.bctBatteryType.ClassicPlus");
    
    private static final String INFO_RUNNING_MEASUREMENT = BUNDLE.getString("MeasurementInProgressPanel.lblMeasRunning.text");
    private static final String INFO_ERROR_MEASUREMENT = BUNDLE.getString("MeasurementInProgressPanel.lblMeasError.text");
    private static final String INFO_RUNNING_DISCHARGE = BUNDLE.getString("MeasurementInProgressPanel.lblMeasRunning.dischargeRunning.text");
    private static final String INFO_ERROR_DISCHARGE = BUNDLE.getString("MeasurementInProgressPanel.lblMeasError.dischargeError.text");
    private static final String INFO_DO_NOT_DISCONNECT_MEASUREMENT = BUNDLE.getString("BCT.doNotDisconnectDuringMeassurement");
    private static final String INFO_DO_NOT_DISCONNECT_DISCHARGE = BUNDLE.getString("BCT.doNotDisconnectDuringDischarge");

    private static final String REMAINING_TIME_MEASUREMENT = BUNDLE.getString("StopMeasurementButtonPanel.lblRemainingTime.text");
    private static final String REMAINING_TIME_DISCHARGE = BUNDLE.getString("StopMeasurementButtonPanel.lblRemainingTime.dischargeTime.text");
    
    private static final String STOP_TEXT_MEASUREMENT = BUNDLE.getString("StopMeasurementButtonPanel.stopMeasurement.text");
    private static final String STOP_TEXT_DISCHARGE = BUNDLE.getString("StopMeasurementButtonPanel.stopMeasurement.stopDischarge.text");
    
    private static final String TOOLTIP_STOP_TEXT_MEASUREMENT = BUNDLE.getString("StopMeasurementButtonPanel.stopMeasurement.tooltip");
    private static final String TOOLTIP_STOP_TEXT_DISCHARGE = BUNDLE.getString("StopMeasurementButtonPanel.stopMeasurement.stopDischarge.tooltip");

    private static final String TITLE_MAIN_FRAME_MEASUREMENT = BUNDLE.getString("CapacityTestTab.lblTabTitle.text");
    private static final String TITLE_MAIN_FRAME_DISCHARGE = BUNDLE.getString("CapacityTestTab.lblTabTitle.discharge.text");

    private static final String DIALOG_MEASUREMENT_TITLE = BUNDLE.getString("BCT.stopMeasurement.confirmationDialog.title");
    private static final String DIALOG_MEASUREMENT_TEXT = BUNDLE.getString("BCT.stopMeasurement.confirmationDialog.text");
    private static final String DIALOG_DISCHARGE_TITLE = BUNDLE.getString("BCT.stopDischarge.confirmationDialog.title");
    private static final String DIALOG_DISCHARGE_TEXT = BUNDLE.getString("BCT.stopDischarge.confirmationDialog.text");

    /**
     * Classpath resource paths passed to setInfoIcon; ICON_WARN is used only for the two error
     * states.
     */
    private static final String ICON_INFO = "/com/valsato/beds/gui/panels/bct/ic_info_33.png";
    private static final String ICON_WARN = "/com/valsato/beds/gui/panels/bct/ic_warning_33.png";
    
	private final CommunicationManager communicationManager;
	private final BctEventHandler bctEventHandler;
	private final MeasurementInProgressPanel pnlMeasurementInProgress;

    /**
     * Starts as NOT_CONNECTED, so the stop button does nothing until a running state has been
     * received.
     */
    private BctState bctState = BctState.NOT_CONNECTED;
    /**
     * One worker thread, so listener callbacks run one after another in submission order, apart
     * from the thread that publishes them.
     */
    private final Executor executor =
            Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("EventPublisher-%d").build());
    /**
     * Read and changed only inside the synchronized methods below.
     */
    private final List<BctErrorEventListener> bctErrorCallbacks = new ArrayList<>();

    /**
     * The panel gets a placeholder info icon and text, which stay until the first matching state
     * event replaces them.
     */
    public MeasurementInProgressController(final MeasurementInProgressPanel panel, final EBikeApplication eBikeApp) {
   		this.pnlMeasurementInProgress = panel;
		this.communicationManager = eBikeApp.getCommunicationManager();
		this.bctEventHandler = eBikeApp.getBctEventHandler();
		pnlMeasurementInProgress.setInfoIcon(ICON_INFO);
		pnlMeasurementInProgress.setInfoText("Info");
        pnlMeasurementInProgress.getStopMeasurementButtonPanel().addActionListener(e -> onStopButtonClicked());
        // Subscription comes last, so events can reach this object only after its fields and the
        // button listener are set.
        init();
    }

    private void init() {
        bctEventHandler.subscribeBctMeasurementProgressChanges(this);
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    /**
     * Only TEST_RUNNING and DISCHARGE_RUNNING open a confirmation dialog; error and other states
     * make the click do nothing.
     */
    public void onStopButtonClicked() {
        String[] options = {
                BUNDLE.getString("JOptionPane.Ok"),
                BUNDLE.getString("JOptionPane.Cancel")
        };
        // A local copy ensures the null check and the switch see the same value even if a state
        // event replaces the field in between. A null state maps to NOT_CONNECTED because
        // switching on a null enum throws NullPointerException.
        final BctState state = bctState;
        switch (state == null ? BctState.NOT_CONNECTED : state) {
            case TEST_RUNNING:
                // Index 0 is the Ok option. Cancel is the preselected default, and any result
                // other than 0 leaves the measurement running.
                if (TestableJOptionPane.showOptionDialog(pnlMeasurementInProgress, DIALOG_MEASUREMENT_TEXT, DIALOG_MEASUREMENT_TITLE,
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) == 0) {
                    // The wait cursor goes on the parent container before the blocking stop call;
                    // nothing in this class restores it.
                    pnlMeasurementInProgress.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    stopMeasurement();
                }
                break;
            case DISCHARGE_RUNNING:
                if (TestableJOptionPane.showOptionDialog(pnlMeasurementInProgress, DIALOG_DISCHARGE_TEXT, DIALOG_DISCHARGE_TITLE,
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) == 0) {
                    pnlMeasurementInProgress.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    stopDischarge();
                }
                break;
            default:
                break;
        }
    }

    private void stopMeasurement() {
        // Only a REJECTED response raises an error event; any other response is not reported. The
        // event carries resource keys rather than text.
        if (communicationManager.getBctCom().stopMeasurement() == BctResponse.REJECTED) {
            publishEvent(new BctErrorEvent()
            		.setTextKey("MeasurementInProgressPanel.stopped.error.text")
            		.setTitleKey("MeasurementInProgressPanel.stopped.error.title"));
        }
    }

    /**
     * Same flow as stopMeasurement, but the error event uses discharge keys and is flagged as
     * discharge mode.
     */
    private void stopDischarge() {
        if (communicationManager.getBctCom().stopDischarge() == BctResponse.REJECTED) {
            publishEvent(new BctErrorEvent()
            		.setTextKey("MeasurementInProgressPanel.stopped.discharge.error.text")
            		.setTitleKey("MeasurementInProgressPanel.stopped.discharge.error.title")
            		.setDischargeMode(true));
        }
    }

    @Override
    public void onBctMeasurementProgress(BctMeasurementProgressEvent event) {
    	// set Timer texts
    	BctTestProgress testProgress = event.getMeasurementProgress();
    	// A progress event without progress data leaves the displayed time unchanged.
    	if (testProgress != null) {
    		int minutes = testProgress.getRemainingMinutes();
            // Example: 135 remaining minutes gives 135 / 60 = 2 and 135 % 60 = 15, so the text
            // reads "<prefix> 02h 15m". The %02d width is a minimum, so 100 hours or more print
            // with three digits.
            pnlMeasurementInProgress.setRemainingTime(String.format("%s %02dh %02dm", remainingTimeLabel, minutes / MINUTES_MAX, minutes % MINUTES_MAX));
    	}
	}

	@Override
	public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
        // The state is stored before the null check. A null state is therefore kept too, and the
        // stop button then treats it as not connected.
        this.bctState = event.getOperatingState();

        // set panels labels
        if (null != this.bctState) {
	        // Each case picks the title, the two info texts, the button label, the time prefix and
	        // the icon as one matching set. Error states keep the running wording but switch to
	        // the warning icon.
	        switch (this.bctState) {
	            case TEST_RUNNING:
	                setLabelTexts(TITLE_MAIN_FRAME_MEASUREMENT, INFO_RUNNING_MEASUREMENT, INFO_DO_NOT_DISCONNECT_MEASUREMENT,
	                		STOP_TEXT_MEASUREMENT, REMAINING_TIME_MEASUREMENT, ICON_INFO);
	                setTooltipTexts(TOOLTIP_STOP_TEXT_MEASUREMENT);
	                break;
	            case DISCHARGE_RUNNING:
	                setLabelTexts(TITLE_MAIN_FRAME_DISCHARGE, INFO_RUNNING_DISCHARGE, INFO_DO_NOT_DISCONNECT_DISCHARGE,
	                		STOP_TEXT_DISCHARGE, REMAINING_TIME_DISCHARGE, ICON_INFO);
	                setTooltipTexts(TOOLTIP_STOP_TEXT_DISCHARGE);
	                break;
	            case TEST_ERROR:
	                setLabelTexts(TITLE_MAIN_FRAME_MEASUREMENT, INFO_ERROR_MEASUREMENT, INFO_DO_NOT_DISCONNECT_MEASUREMENT,
	                		STOP_TEXT_MEASUREMENT, REMAINING_TIME_MEASUREMENT, ICON_WARN);
	                setTooltipTexts(TOOLTIP_STOP_TEXT_MEASUREMENT);
	                break;
	            case DISCHARGE_ERROR:
	            	setLabelTexts(TITLE_MAIN_FRAME_DISCHARGE, INFO_ERROR_DISCHARGE, INFO_DO_NOT_DISCONNECT_DISCHARGE,
	            			STOP_TEXT_DISCHARGE, REMAINING_TIME_DISCHARGE, ICON_WARN);
	                setTooltipTexts(TOOLTIP_STOP_TEXT_DISCHARGE);
	                break;
				// Any other state leaves all labels and the time prefix as they were.
				default:
					break;
	        }
		}
        
        // set panel info labels
        if (communicationManager.getBctCom().getSelectedBattery() == BctBatteryType.VICTOR) {
        	this.pnlMeasurementInProgress.setBatteryType(VICTOR_LABEL);
        } else if (communicationManager.getBctCom().getSelectedBattery() == BctBatteryType.CLASSIC) {
        	this.pnlMeasurementInProgress.setBatteryType(CLASSIC_PLUS_LABEL);
        }
	}
	
    /**
     * The remainingTimeLabel parameter shadows the field of the same name, which is why the
     * assignment below needs the this qualifier.
     */
    private void setLabelTexts(String titleFrame, 
    		String infoText, 
    		String infoText2, 
    		String measurementLabelText,
    		String remainingTimeLabel,
    		String iconPath) {
        this.pnlMeasurementInProgress.setMainTitle(titleFrame);
        this.pnlMeasurementInProgress.setInfoText(infoText);
        this.pnlMeasurementInProgress.setInfoText2(infoText2);
        this.pnlMeasurementInProgress.setInfoIcon(iconPath);
        this.pnlMeasurementInProgress.setLabel(measurementLabelText);
        this.remainingTimeLabel = remainingTimeLabel;
    }

    private void setTooltipTexts(String tooltipText) {
        this.pnlMeasurementInProgress.getStopMeasurementButtonPanel().setToolTipText(tooltipText);
    }
	
    /**
     * The contains check, based on equals, stops a listener from being registered twice and so
     * receiving each error twice.
     */
    public synchronized void addBctErrorListener(BctErrorEventListener listener) {
        if (!bctErrorCallbacks.contains(listener)) {
            bctErrorCallbacks.add(listener);
        }
    }

    public synchronized void removeBctErrorListener(BctErrorEventListener listener) {
        // Removing a listener that was never added has no effect.
        this.bctErrorCallbacks.remove(listener);
    }


    private synchronized void publishEvent(final BctErrorEvent event) {
        // Iteration runs under the lock, so the list cannot change during the loop. Each listener
        // gets its own task, and the callbacks run later on the executor thread, after the lock
        // has been released.
        bctErrorCallbacks.forEach(listener -> executor.execute(() -> listener.onBctError(event)));
    }
}
