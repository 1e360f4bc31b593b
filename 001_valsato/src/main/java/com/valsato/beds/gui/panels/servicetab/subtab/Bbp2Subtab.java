/*
 * Subtab named "BBP2" that shows data for the second BMS. After the parent constructor runs, it
 * switches to the BMS2 identification. cleanData resets the BMS2 service parameter cache, and the
 * table is filled only while BMS2 is reported as connected.
 */
package com.valsato.beds.gui.panels.servicetab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.gui.EBikeApplication;

public class Bbp2Subtab extends BmsSubTab {

    private static final long serialVersionUID = -2933374714463089131L;

    public Bbp2Subtab(final EBikeApplication eBikeApplication,
                         final RightsManager rightsManager,
                         final ConfigurationManager configurationManger,
                         final CommunicationManager bikeConfigurationManager,
                         final ServiceParameterDatapool serviceParameterDatapool) {
        super(eBikeApplication, rightsManager, configurationManger, bikeConfigurationManager, serviceParameterDatapool);
        // Replaces the identification set during superclass construction; anything read while the
        // parent constructors ran saw the earlier value.
        this.ecuIdentification = bikeIdentification.getBms2Identification();
    }

    @Override
    protected String getTableComponentName() {
        return "BBP2";
    }

    @Override
    protected void cleanData() {
        serviceParameterDatapool.resetServiceParameterCache(ServiceParameter.Ecu.BMS2);
    }

    @Override
    public void fillTable(final boolean readFromEcu) {
        if (bikeIdentification.isBms2Connected()) {
            super.fillTable(readFromEcu);
        }
    }
}
