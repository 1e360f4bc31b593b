package com.valsato.beds.gui.panels.diagnostictab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;

/**
 * @Description This class extends from BmsSubTab. Describes the operations and
 *              characteristics regarding the diagnostic tab of the BBP2.
 */
public class Bbp2Subtab extends BmsSubTab {
    
    private static final long serialVersionUID = -2933374714463089131L;
    
    
    /**
     * Create the diagnostic tab of the BBP2
     * 
     * @param rightsManager Rights manager
     * @param configurationManager Configuration manager instance
     * @param communicationManager Communication manager instance
     * @param serviceParameterDatapool Service Parameter Datapool
     */
    public Bbp2Subtab(RightsManager rightsManager, ConfigurationManager configurationManager,
            CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool) {
        super(rightsManager, configurationManager, communicationManager, serviceParameterDatapool);
        
        // Replaces the identification set by the parent constructor. Environment building and the
        // sample markers therefore use the BMS2 identification, but only once construction has
        // finished.
        ecuIdentification = this.bikeIdentification.getBms2Identification();
    }
    
    /**
     * @return The component name BBP2
     */
    @Override
    public String getTableComponentName() {
        // A constant, as required, because the base constructor calls this before this class's own
        // fields are set.
        return "BBP2";
    }
    
    @Override
    public void fillTable(boolean readFromEcu) {
        // With no BMS2 connected, nothing is read. The table contents and the empty flag are left
        // as they were.
        if (bikeIdentification.isBms2Connected()) {
            super.fillTable(readFromEcu);
        }
    }
}
