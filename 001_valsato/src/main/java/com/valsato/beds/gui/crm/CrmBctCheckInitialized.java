package com.valsato.beds.gui.crm;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BmsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.gui.BatterySelectionChecker;

import java.awt.EventQueue;
import java.util.LinkedList;
import java.util.List;

/**
 * Decides at CRM start whether a connected BCT allows CRM mode, and reads battery data if it does.
 */
class CrmBctCheckInitialized {
	
	private final CrmInternalFactory crmInternalFactory;
	private final CommunicationManager communicationManager;
	private final ConfigurationManager configManager;
	private final BatterySelectionChecker batterySelectionChecker;
	
	CrmBctCheckInitialized(CrmInternalFactory crmInternalFactory){
		this.crmInternalFactory = crmInternalFactory;
		this.batterySelectionChecker = this.crmInternalFactory.createBatterySelectionChecker();
		this.communicationManager =  crmInternalFactory.getEBikeApplication().getCommunicationManager();
		this.configManager = crmInternalFactory.getEBikeApplication().getConfigurationManager();	
	}
	
    /**
     * Check if CRM-Mode can be started.
     *
     * @return true to continue initialization, false to abort
     */
	boolean doInitializationCheck(){
		// Without a BCT there is nothing to check and CRM may start.
		if(!this.crmInternalFactory.getConfigurationManager().getBikeIdentification().isBctConnected()) {
			return true;			
		}
        return checkBctState();
    }
	
    /**
     * Checks if a battery can be read. If it is, read it
     * 
     * @return true if the battery can be read
     */
    private boolean checkBctState() {
        BctState currentState = this.communicationManager.getBctCom().readOperatingState();

        // A running test or discharge on the BCT always blocks CRM mode.
        if (currentState == BctState.TEST_RUNNING || currentState == BctState.DISCHARGE_RUNNING) {
            // abort CRM in any case
            return false;
        } else {
        	// if BCT is connected and valid, battery reading over BCT not
        	// necessary: ask for battery type manually like in normal mode
        	return this.handleBatterySelection(currentState);
        }
    }

    private boolean handleBatterySelection(BctState currentState) {
        if(!this.batterySelectionChecker.isBctBatteryTypeSet()) {
    		// The progress dialog is hidden so the battery selection dialog is not covered.
    		// selectBattery shows it again whatever the user chose.
    		this.hideProgressDialog();
            return this.selectBattery(currentState);
        } else {
            this.getBatteryData(currentState);
            return true;
        }        
    }
    
    /**
     * Battery selection by user
     * @param currentState the current operating state of the BCT
     * @return false if the user aborted the battery selection
     */
    private boolean selectBattery(BctState currentState) {
        if(this.batterySelectionChecker.ensureBatteryIsSelected()) {
            showProgressDialog();
            this.getBatteryData(currentState);
            return true;
        } else {
            // user aborted battery selection
            showProgressDialog();
            return false;
        }        
    }
    
    /**
     * Get battery data
     * @param currentState the current operating state of the BCT
     */
    private void getBatteryData(BctState currentState) {       
        // read the data from the battery unless a BCT discharge or test has finished
        if (currentState != BctState.DISCHARGE_FINISHED && currentState != BctState.TEST_FINISHED) {
            // Data is read only if the extended session with security access at the user's level
            // is granted. On a negative response, nothing is read and the session is left as it
            // is.
            ComplexResponse response = this.communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(this.crmInternalFactory.getRightsManager().getUserLevel());
            if (response.isPositive()) {
                List<ServiceParameter> parametersToRead = buildCrmBat1Request();
                // The returned bundle is not used here; the call only triggers the read.
                this.crmInternalFactory.getServiceParameterDatapool().getCleanServiceParameterBundle(parametersToRead);
                // Switches back to the default session after reading.
                this.communicationManager.getBms1Com().startDefaultSession(false);
            }
        }
    }

    /**
     * Shows the progress dialog to user
     */
    private void showProgressDialog() {
		// Queued on the AWT event thread, so the visibility changes after this method returns.
		EventQueue.invokeLater(() -> this.crmInternalFactory.getReadingBikeDataProgressDialog().setVisible(true));
	}
    
    /**
     * Hides the progress-dialog from user 
     */
    private void hideProgressDialog() {
		EventQueue.invokeLater(() -> this.crmInternalFactory.getReadingBikeDataProgressDialog().setVisible(false));
	}
	
    /**
     * Build request for CRM bt1 - decide if complete or reduced
     * If product is application, we request the complete version
     * @return list of all SVT needed for CRM
     */
	private List<ServiceParameter> buildCrmBat1Request() {
        // HW and SW version are always requested. The rest is requested only for an application
        // BMS, and the last four are skipped for BBP1xx types.
        List<ServiceParameter> parametersToRequest = new LinkedList<>();
        parametersToRequest.add(BmsServiceParameter.HW_VERSION);
        parametersToRequest.add(BmsServiceParameter.SW_VERSION);
        if (this.configManager.getBikeIdentification().getBms1Identification().isApplication()) {
            // complete version
            parametersToRequest.add(BmsServiceParameter.PART_NUMBER);
            parametersToRequest.add(BmsServiceParameter.SERIAL_NUMBER);
            parametersToRequest.add(BmsServiceParameter.BATTERY_VOLTAGE);
            parametersToRequest.add(BmsServiceParameter.BATTERY_TEMPERATURE);
            parametersToRequest.add(BmsServiceParameter.BATTERY_CHARGE_STATE);
            parametersToRequest.add(BmsServiceParameter.BATTERY_DEACTIVATION);
            parametersToRequest.add(BmsServiceParameter.LOAD_CYCLES);
            parametersToRequest.add(BmsServiceParameter.MAX_TEMP_LIFETIME);
            parametersToRequest.add(BmsServiceParameter.DURATION_THERMAL_PROTECTION);
            parametersToRequest.add(BmsServiceParameter.PROV_AH_OVER_LIFETIME);
            if(!(this.configManager.getBikeIdentification().getBms1Identification().getComponentType().isBBP1xx())){
                parametersToRequest.add(BmsServiceParameter.LOWEST_BATTERY_CELL_VOLTAGE);
                parametersToRequest.add(BmsServiceParameter.PRODUCT_CODE);
                parametersToRequest.add(BmsServiceParameter.MIN_PACK_TEMPERATURE);
                parametersToRequest.add(BmsServiceParameter.BATTERY_CODE);
            }
        }
        return parametersToRequest;
    }
}
