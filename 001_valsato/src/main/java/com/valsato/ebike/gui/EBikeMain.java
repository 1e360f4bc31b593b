package com.valsato.ebike.gui;

import com.valsato.beds.bdp.interaction.BdpConnectionStarter;
import com.valsato.beds.gui.splashscreen.SplashScreenLauncher;
import com.valsato.beds.service.communication.impl.CommunicationManagerImpl;
import com.valsato.beds.service.configuration.impl.ConfigurationManagerImpl;
import com.valsato.beds.service.dongleblacklist.impl.DongleBlacklistFactory;
import com.valsato.beds.service.donglemanager.impl.EventBasedDongleManager;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.imp.EcuConnectionStateHandlerFactory;
import com.valsato.beds.service.hiddriverwrapper.impl.DataReceiver;
import com.valsato.beds.service.hiddriverwrapper.impl.GTIoTHidAdapterImpl;
import com.valsato.beds.service.rightsmanager.impl.BoschDongleConnectionDetector;
import com.valsato.beds.service.rightsmanager.impl.RightsManagerImpl;
import com.valsato.beds.settings.download.CloudSettingsDownloadTrigger;
import com.valsato.beds.settings.global.cloud.CloudSettingsUpdater;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.dart2.bosch.updateserver.settings.CloudSettingsDownloader;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.ebike.gui.genericprogress.EBikeGenericProgressBar;
import com.valsato.ebike.utils.ConfigUtil;
import com.valsato.framework.plugin.hardware.usb.hid.HidDriver;
import com.valsato.rdc.RemotePluginFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start: creates the services of the program, joins them and sets them going, then builds the
 * main window.
 */
public class EBikeMain implements ApplicationController {

    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeMain.class);

    final HidDriver driver = new HidDriver();
    final DataReceiver receiver = new DataReceiver();
    EventBasedDongleManager dongles;
    BoschDongleConnectionDetector detector;
    RightsManagerImpl rights;
    CommunicationManagerImpl comm;
    EcuConnectionStateHandler ecu;
    BctEventHandler bct;
    ConfigurationManagerImpl cfg;
    EBikeApplication app;

    public static void main(String[] args) throws ConfigurationNotFoundException {
        final EBikeMain main = new EBikeMain();
        SplashScreenLauncher.getInstance().showSplashScreen();
        ConfigUtil.configFileValidation();
        new CloudSettingsUpdater(new CloudSettingsDownloader()).updateCloudSettings();

        main.createServices();
        main.createApplication();
        // The licence check: the dongle's id against the dongle blacklist.
        new DongleBlacklistEvaluator(main.app, main, new DongleBlacklistFactory(), main.dongles);
        main.startApplication();
    }

    /**
     * The device and ECU services: HID driver and receiver, dongle, rights, communication, ECU
     * connection state and configuration.
     */
    void createServices() {
        dongles = new EventBasedDongleManager(TokenPluginProxy.getInstance().getToken(TokenPluginProxy.TokenType.LOCAL));
        detector = new BoschDongleConnectionDetector();
        rights = new RightsManagerImpl(this, dongles, detector);

        comm = new CommunicationManagerImpl(rights, BoschServer.getInstance());
        ecu = EcuConnectionStateHandlerFactory.createInstance(comm, rights);
        bct = ecu.getBctEventHandler();
        cfg = new ConfigurationManagerImpl(comm, rights);
        rights.addListener(cfg);
        ecu.subscribeEcuConnectionStateChanges(cfg);
        bct.subscribeBctOperationStateChanges(cfg);

        receiver.addHidDeviceConnectionChangedListener(dongles);
        receiver.addHidDeviceConnectionChangedListener(ecu);
        // Started once its listeners are joined, so the events of devices already plugged reach them.
        new GTIoTHidAdapterImpl(driver, receiver).startDeviceListener();
    }

    /**
     * The application controller with the services and its listeners.
     */
    void createApplication() {
        app = new EBikeApplication(this, rights, detector);
        app.setCommunicationManager(comm);
        app.setEcuConnectionStateHandler(ecu);
        app.setBctEventHandler(bct);
        app.setConfigurationManager(cfg);
        app.setDongleMonitor(dongles);
        app.setDefaultDongleStateListener(new DefaultDongleStateListener(app, dongles));
        ecu.subscribeChargingStateChanges(app);
        ecu.subscribeProgressBarEvent(EBikeGenericProgressBar.getInstance());
        RemotePluginFacade.getInstance().addListener(app);
    }

    /**
     * Builds the main window and starts the application (waiting for the dongle) off the event thread.
     */
    void startApplication() {
        new BdpConnectionStarter(rights);
        new CloudSettingsDownloadTrigger(rights);

        app.initialize();
        app.createGUI();
        new Thread(() -> {
            try {
                app.startUp();
            } catch (ConfigurationNotFoundException ex) {
                LOGGER.error("Start up failed", ex);
            } catch (InterruptedException ex) {
                LOGGER.error("Start up interrupted", ex);
                Thread.currentThread().interrupt();
            }
        }, "application-startup").start();
    }

    @Override
    public void exit() {
        LOGGER.info("Exit application");
        System.exit(0);
    }

    @Override
    public void prepareUserLevelChange() {
        LOGGER.info("Dongle of another user level: resetting the GUI");
        app.resetGui();
    }
}
