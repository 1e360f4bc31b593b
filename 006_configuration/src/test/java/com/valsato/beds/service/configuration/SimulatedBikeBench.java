package com.valsato.beds.service.configuration;

import com.valsato.beds.service.communication.impl.CommunicationManagerImpl;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareConnectionStateChange;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareSystem;
import com.valsato.beds.service.configuration.impl.ConfigurationManagerImpl;
import com.valsato.beds.service.donglemanager.impl.EventBasedDongleManager;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.imp.EcuConnectionStateHandlerFactory;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderFactory;
import com.valsato.beds.service.hiddriverwrapper.impl.DataReceiver;
import com.valsato.beds.service.hiddriverwrapper.impl.GTIoTHidAdapterImpl;
import com.valsato.beds.service.rightsmanager.impl.BoschDongleConnectionDetector;
import com.valsato.beds.service.rightsmanager.impl.RightsManagerImpl;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.ebike.utils.ConfigUtil;
import com.valsato.framework.plugin.hardware.usb.hid.HidDriver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test wiring: the real services joined as the start joins them, over the device stand-ins of stubs/
 * (HID driver → DataReceiver/GTIoTHidAdapterImpl → EventBasedDongleManager → RightsManagerImpl →
 * CommunicationManagerImpl → EcuConnectionStateHandler → ConfigurationManagerImpl).
 */
public final class SimulatedBikeBench implements HardwareConnectionChangesListener {

    private static SimulatedBikeBench shared;

    public final HidDriver driver = new HidDriver();
    public final DataReceiver receiver = new DataReceiver();
    public final BoschDongleConnectionDetector detector = new BoschDongleConnectionDetector();
    public final EventBasedDongleManager dongles =
            new EventBasedDongleManager(TokenPluginProxy.getInstance().getToken(TokenPluginProxy.TokenType.LOCAL));
    public final RightsManagerImpl rights = new RightsManagerImpl(new ApplicationController() {
        @Override
        public void exit() {
        }

        @Override
        public void prepareUserLevelChange() {
        }
    }, dongles, detector);
    public CommunicationManagerImpl comm;
    public EcuConnectionStateHandler ecu;
    public ConfigurationManagerImpl cfg;
    /** Hardware connection events of the configuration manager, in order. */
    public final List<HardwareConnectionChangedEvent> events = new CopyOnWriteArrayList<>();
    private String profile;

    private SimulatedBikeBench() {
        receiver.addHidDeviceConnectionChangedListener(dongles);
        dongles.setGuiInitialized(true);
    }

    /** Only the dongle chain (driver, receiver, dongle manager, rights), no dongle plugged yet. */
    public static SimulatedBikeBench dongleChain() {
        return new SimulatedBikeBench();
    }

    /** The whole chain (OEM dongle, one per test run) with the bike profile plugged and identified. */
    public static synchronized SimulatedBikeBench with(String bikeProfile) {
        if (shared == null) {
            shared = new SimulatedBikeBench();
            shared.comm = new CommunicationManagerImpl(shared.rights, BoschServer.getInstance());
            shared.ecu = EcuConnectionStateHandlerFactory.createInstance(shared.comm, shared.rights);
            shared.cfg = new ConfigurationManagerImpl(shared.comm, shared.rights);
            shared.rights.addListener(shared.cfg);
            shared.ecu.subscribeEcuConnectionStateChanges(shared.cfg);
            shared.ecu.getBctEventHandler().subscribeBctOperationStateChanges(shared.cfg);
            shared.cfg.addListener(shared);
            PreliminaryContainerDownloaderFactory.createPreliminaryContainerDownloader(
                    shared.cfg.getContainerConfiguration().getContainerController(), shared.cfg.getBikeIdentification(),
                    ConfigUtil.getDisplayVersion(), shared.cfg.getBikeIdentification().getSystemType());
            shared.receiver.addHidDeviceConnectionChangedListener(shared.ecu);
            shared.plugDongle("OEM");
            shared.ecu.startConnectionStateDetection();
        }
        if (!bikeProfile.equals(shared.profile)) {
            shared.plug(bikeProfile);
        }
        return shared;
    }

    /** Plugs a profile of the simulated bike file and waits for its system connect event. */
    public void plug(String bikeProfile) {
        unplug();
        events.clear();
        driver.plugBike(bikeProfile);
        profile = bikeProfile;
        HardwareSystem system = "bct".equals(bikeProfile) ? HardwareSystem.BCT_SYSTEM : HardwareSystem.BIKE_SYSTEM;
        // the same drive unit plugged again reconnects
        await(() -> hasEvent(HardwareConnectionStateChange.SYSTEM_CONNECTED, system)
                || hasEvent(HardwareConnectionStateChange.SYSTEM_RECONNECTED, system));
    }

    public void unplug() {
        if (profile != null) {
            events.clear();
            driver.unplugBike();
            await(() -> hasEvent(HardwareConnectionStateChange.SYSTEM_DISCONNECTED, null));
            profile = null;
        }
    }

    public boolean hasEvent(HardwareConnectionStateChange action, HardwareSystem system) {
        return events.stream().anyMatch(e -> e.getAction() == action && (system == null || e.getSystemType() == system));
    }

    /** Plugs the dongle stand-in with the given user level and waits for its rights. */
    public void plugDongle(String userLevel) {
        System.setProperty("standin.dongle.userlevel", userLevel);
        new GTIoTHidAdapterImpl(driver, receiver).startDeviceListener();
        await(dongles::getCurrentState);
        rights.waitForRightsInitialized();
    }

    /** Waits up to 30 s for the condition. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new AssertionError(ex);
            }
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        events.add(event);
    }
}
