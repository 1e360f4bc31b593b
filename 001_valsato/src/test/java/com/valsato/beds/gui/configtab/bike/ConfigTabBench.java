package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.gui.configtab.bike.container.ContainerFileSelectionPanel;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareConnectionStateChange;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareSystem;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.DefaultDongleStateListener;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.genericprogress.EBikeGenericProgressBar;
import com.valsato.rdc.RemotePluginFacade;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Test wiring: the simulated bike with its services (SimulatedBikeBench, OEM dongle) and the application with its
 * main window joined as EBikeMain joins them (behind the licence check); the configuration tab is the one the main
 * window builds. Helpers press its hotkeys and the buttons of its own dialogs (option panes and file choosers are
 * answered by {@link com.valsato.ebike.gui.Dialogs}).
 */
final class ConfigTabBench implements ApplicationController {

    private static ConfigTabBench shared;

    final SimulatedBikeBench bike;
    final EBikeApplication app;
    final BikeConfigurationPanel panel;
    final BikeConfigurationPanelController controller;

    static synchronized ConfigTabBench get() {
        if (shared == null) {
            shared = new ConfigTabBench();
        }
        return shared;
    }

    private ConfigTabBench() {
        bike = SimulatedBikeBench.with("default");
        try {
            // Settings the start's configuration template provides: manufacturing log folder, last opened file.
            String folder = Files.createTempDirectory("manufacture-log").toString();
            SettingsProxy.getInstance().getGlobalSettings().setProperty("manufacture_log_directory", folder);
            SettingsProxy.getInstance().getGlobalSettings().setProperty("last_opened_file", folder + "/x");
        } catch (ConfigurationNotFoundException | IOException ex) {
            throw new AssertionError(ex);
        }
        app = new EBikeApplication(this, bike.rights, bike.detector);
        app.setCommunicationManager(bike.comm);
        app.setEcuConnectionStateHandler(bike.ecu);
        app.setBctEventHandler(bike.ecu.getBctEventHandler());
        app.setConfigurationManager(bike.cfg);
        app.setDongleMonitor(bike.dongles);
        DefaultDongleStateListener dongleListener = new DefaultDongleStateListener(app, bike.dongles);
        app.setDefaultDongleStateListener(dongleListener);
        bike.ecu.subscribeChargingStateChanges(app);
        bike.ecu.subscribeProgressBarEvent(EBikeGenericProgressBar.getInstance());
        RemotePluginFacade.getInstance().addListener(app);
        app.initialize();
        app.createGUI();
        try {
            // as EBikeMain.startApplication: the start-up (dongle wait, inactivity detector) after the window; the
            // dongle came before the window: its connect event is delivered again
            dongleListener.onDongleStateChanged(new DongleStateChangedEvent(true, true));
            app.startUp();
        } catch (ConfigurationNotFoundException | InterruptedException ex) {
            throw new AssertionError(ex);
        }
        panel = app.getApplicationPanel().getMainTabbedController().getBikeConfigTab();
        controller = panel.getController();
        // The dongle and the bike came before the window: deliver their events again, as when they are plugged now.
        bike.rights.fireChangedEvent();
        // The same bike plugged again is reported as a reconnect.
        bike.unplug();
        bike.driver.plugBike("default");
        SimulatedBikeBench.await(() -> bike.hasEvent(HardwareConnectionStateChange.SYSTEM_RECONNECTED, HardwareSystem.BIKE_SYSTEM));
        edt(() -> { });
    }

    /** The shared bench in OEM admin mode (switched with the hotkey of the main window where needed). */
    static ConfigTabBench oemAdmin() {
        ConfigTabBench tab = get();
        if (tab.bike.rights.getMode() != Mode.OEM_ADMIN) {
            tab.pressOnRoot("oemSwitchSubMode");
        }
        SimulatedBikeBench.await(() -> tab.bike.rights.getMode() == Mode.OEM_ADMIN);
        edt(() -> { });
        return tab;
    }

    /** Ticks the update checkbox and clicks the tab's "container from the update server" button. */
    void downloadContainer() {
        ContainerFileSelectionPanel selection = panel.getUpdatePanel().getContainerFileSelectionPanel();
        SimulatedBikeBench.await(() -> selection.getChbUpdate().isEnabled());
        edt(() -> {
            if (!selection.getChbUpdate().isSelected()) {
                selection.getChbUpdate().doClick();
            }
        });
        SimulatedBikeBench.await(() -> selection.getBtnContainerFromInternet().isShowing() && selection.getBtnContainerFromInternet().isEnabled());
        edt(() -> selection.getBtnContainerFromInternet().doClick());
    }

    /** Switches the OEM mode (worker/admin) with the hotkey of the main window. */
    void pressOnRoot(String actionName) {
        edt(() -> press(panel.getRootPane(), actionName));
    }

    static void press(JComponent component, String actionName) {
        component.getActionMap().get(actionName).actionPerformed(new ActionEvent(component, 0, actionName));
    }

    static void edt(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Waits for the visible button of that name in a dialog and clicks it. */
    static void clickButton(String name) {
        javax.swing.AbstractButton button = answer(javax.swing.AbstractButton.class, b -> { }, name);
        EventQueue.invokeLater(button::doClick);
    }

    static <T extends Component> T answer(Class<T> kind, Consumer<T> action, String name) {
        AtomicReference<T> found = new AtomicReference<>();
        SimulatedBikeBench.await(() -> {
            edt(() -> {
                for (Window w : Window.getWindows()) {
                    T c = w instanceof JDialog && w.isShowing() ? findNamed(w, kind, name) : null;
                    if (c != null && found.get() == null) {
                        found.set(c);
                        action.accept(c);
                    }
                }
            });
            return found.get() != null;
        });
        return found.get();
    }

    static <T extends Component> T findNamed(Component c, Class<T> kind, String name) {
        if (kind.isInstance(c) && name.equals(c.getName()) && c.isShowing()) {
            return kind.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = findNamed(child, kind, name);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Override
    public void exit() {
    }

    @Override
    public void prepareUserLevelChange() {
    }
}
