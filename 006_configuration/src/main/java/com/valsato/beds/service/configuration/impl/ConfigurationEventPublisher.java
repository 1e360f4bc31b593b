/*
 * Fans configuration events out to registered listeners, submitting each notification as a
 * separate task to the shared application executor. Five collaborators have dedicated slots filled
 * through package-private setters. A panel controller, recognised by its class name, holds one
 * more slot, and every other listener sits in a copy-on-write list. publishEvent picks a route by
 * event subtype, and each route fixes the order in which tasks are submitted; add and remove are
 * synchronized, while publication reads the fields without locking.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.common.event.ApplicationEventQueue;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ConfigurationEventListener;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class ConfigurationEventPublisher {

    private final Executor executor = ApplicationEventQueue.getExecutor();

    /**
     * Copy-on-write lets forEach in the publish methods walk a stable snapshot while listeners are
     * added or removed concurrently.
     */
    private final List<ConfigurationEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Dedicated recipients, notified only by the routes that name them; each is set by a setter
     * below or, for the panel controller, by addListener.
     */
    private ConfigurationEventListener dataMining;
    private ConfigurationEventListener preliminaryContainerDownloader;
    private ConfigurationEventListener guiManager;
    private ConfigurationEventListener bikeIdentificationController;
    private ConfigurationEventListener devNodeCleanServiceManager;
    private ConfigurationEventListener bikeConfigurationPanelController;

    /*
     * --------------------------------------------------------------
     *
     * Listener management
     *
     * --------------------------------------------------------------
     */

    protected synchronized void addListener(ConfigurationEventListener listener) {
        // A panel controller goes into its own slot rather than the list, so a second one replaces
        // the first instead of being appended.
        if (isListenerBikeConfigurationPanelController(listener)) {
            bikeConfigurationPanelController = listener;
        } else {
            // Duplicates are rejected by equals, so adding the same listener twice still yields
            // one notification per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removing any panel controller clears the slot, even if the instance passed is not the one
     * stored.
     */
    protected synchronized void removeListener(ConfigurationEventListener listener) {
        if (isListenerBikeConfigurationPanelController(listener)) {
            bikeConfigurationPanelController = null;
        } else {
            listeners.remove(listener);
        }
    }

    /*
     * --------------------------------------------------------------
     *
     * Event publication
     *
     * --------------------------------------------------------------
     */

    protected void publishEvent(
            AbstractConfigurationEvent event) {
        // Events of any other subtype fall through every branch and are dropped silently.
        if (event instanceof BikeConfigurationChangedEvent) {
            publishBikeConfigurationChangedEvent((BikeConfigurationChangedEvent) event);
        } else if (event instanceof HardwareConnectionChangedEvent) {
            publishHardwareConnectionChangedEvent((HardwareConnectionChangedEvent) event);
        } else if (event instanceof ContainerConfigurationChangedEvent) {
            publishContainerConfigurationChangedEvent((ContainerConfigurationChangedEvent) event);
        }
    }

    /**
     * Submission order is the identification controller, then the panel controller, then each
     * listed listener in list order.
     */
    private void publishBikeConfigurationChangedEvent(BikeConfigurationChangedEvent event) {
        if (bikeIdentificationController != null) {
            executor.execute(
                    () -> bikeIdentificationController.onBikeConfigurationChanged(event));
        }

        if (bikeConfigurationPanelController != null) {
            executor.execute(() -> bikeConfigurationPanelController
                    .onBikeConfigurationChanged(event));
        }

        listeners.forEach(listener ->
                executor.execute(() -> listener.onBikeConfigurationChanged(event)));
    }

    private void publishHardwareConnectionChangedEvent(HardwareConnectionChangedEvent event) {
        // guiManager and devNodeCleanServiceManager are invoked without a null check, so their
        // setters must run before the first hardware event.
        executor.execute(() -> guiManager.onHardwareConnectionChanged(event));
        executor.execute(() -> devNodeCleanServiceManager.onHardwareConnectionChanged(event));

        if (bikeConfigurationPanelController != null) {
            executor.execute(() -> bikeConfigurationPanelController
                    .onHardwareConnectionChanged(event));
        }

        listeners.forEach(listener ->
                executor.execute(() -> listener.onHardwareConnectionChanged(event)));

        // The preliminary container downloader is likewise called unconditionally, after all
        // listed listeners have been submitted.
        executor.execute(() -> preliminaryContainerDownloader.onHardwareConnectionChanged(event));

        // The data mining listener is notified last, once reading the service parameters has finished.
        if (dataMining != null) {
            // Blocking on the READ_SERVICE_PARAMS process happens inside an executor task, not on
            // the publishing thread.
            executor.execute(() -> ApplicationProcessManager.getInstance()
                    .waitForApplicationProcessFinished(ApplicationProcessManager.ApplicationProcess.READ_SERVICE_PARAMS));
            executor.execute(() -> dataMining.onHardwareConnectionChanged(event));
        }
    }

    private void publishContainerConfigurationChangedEvent(ContainerConfigurationChangedEvent event) {
        // Unlike the other two routes, this one submits the listed listeners before the panel
        // controller.
        listeners.forEach(listener ->
                executor.execute(() -> listener.onContainerConfigurationChanged(event)));

        if (bikeConfigurationPanelController != null) {
            executor.execute(() -> bikeConfigurationPanelController
                    .onContainerConfigurationChanged(event));
        }
    }

    /*
     * --------------------------------------------------------------
     *
     * Setters
     *
     * --------------------------------------------------------------
     */

    void setDataMining(ConfigurationEventListener dataMining) {
        this.dataMining = dataMining;
    }

    void setPreliminaryContainerDownloader(ConfigurationEventListener preliminaryDownloader) {
        this.preliminaryContainerDownloader = preliminaryDownloader;
    }

    void setGuiManager(ConfigurationEventListener guiManager) {
        this.guiManager = guiManager;
    }

    void setBoschDevNodeCleanServiceManager(ConfigurationEventListener boschDevnodeServiceManager) {
        this.devNodeCleanServiceManager = boschDevnodeServiceManager;
    }

    void setBikeIdentificationController(ConfigurationEventListener bikeIdentificationController) {
        this.bikeIdentificationController = bikeIdentificationController;
    }

    /**
     * Matches by prefix of the runtime class's simple name, so a class named
     * BikeConfigurationPanelControllerImpl also qualifies; an anonymous class has an empty simple
     * name and never matches.
     */
    private boolean isListenerBikeConfigurationPanelController(ConfigurationEventListener listener) {
        return listener.getClass().getSimpleName().startsWith("BikeConfigurationPanelController");
    }

}
