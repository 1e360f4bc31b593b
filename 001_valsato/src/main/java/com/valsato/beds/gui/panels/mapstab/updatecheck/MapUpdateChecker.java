/*
 * Contract for a component that reacts to rights changes and tells registered listeners whether
 * newer maps exist on the server, or that this state has been reset.
 */
package com.valsato.beds.gui.panels.mapstab.updatecheck;

import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;

public interface MapUpdateChecker extends RightsChangedEventListener {

    void resetUpdateAvailableState();

    void registerForMapsUptodateStateChangeEvents(MapUptodateListener listener);

    void unregisterForMapsUptodateStateChangeEvents(MapUptodateListener listener);

    interface MapUptodateListener {

        void onMapsUptodateStateChange(boolean newMapsAvailableOnServer);
    }
}
