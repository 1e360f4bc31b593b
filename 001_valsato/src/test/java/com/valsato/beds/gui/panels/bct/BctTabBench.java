package com.valsato.beds.gui.panels.bct;

import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.ebike.gui.DefaultDongleStateListener;
import com.valsato.ebike.gui.Dialogs;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.MainTabbedController;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.JLabel;

/**
 * Test wiring of the BCT and BCS tabs: the real services over the simulated BCT (the ECU parts'
 * {@link SimulatedBikeBench}, OEM dongle) and an application joined as the start joins it (from a point
 * behind the licence check) with its main window, whose MainTabbedController builds and switches the
 * tab sets. Modal option panes are answered by {@link Dialogs}.
 */
final class BctTabBench implements ApplicationController {

    private static BctTabBench shared;

    final SimulatedBikeBench bikes;
    final EBikeApplication app;
    final MainTabbedController tabs;
    final Dialogs dialogs = new Dialogs();

    static synchronized BctTabBench get() throws Exception {
        if (shared == null) {
            shared = new BctTabBench();
        }
        return shared;
    }

    private BctTabBench() throws Exception {
        ConfigUtil.configFileValidation();
        bikes = SimulatedBikeBench.with("bct");
        app = new EBikeApplication(this, bikes.rights, bikes.detector);
        app.setCommunicationManager(bikes.comm);
        app.setEcuConnectionStateHandler(bikes.ecu);
        app.setBctEventHandler(bikes.ecu.getBctEventHandler());
        app.setConfigurationManager(bikes.cfg);
        app.setDongleMonitor(bikes.dongles);
        app.setDefaultDongleStateListener(new DefaultDongleStateListener(app, bikes.dongles));
        app.initialize();
        onEdt(app::createGUI);
        // the dongle was plugged before the application joined: its state is handed on
        app.getDefaultDongleStateListener().onDongleStateChanged(new DongleStateChangedEvent(true, true));
        app.startUp();
        tabs = app.getApplicationPanel().getMainTabbedController();
    }

    /** Plugs the profile from the bike's tab set on, so the program sees the tester or charger connect. */
    void plug(String profile) {
        onEdt(GuiManagerImpl.getInstance()::reset);
        bikes.plug(profile);
    }

    /** The first component of the type (with the name, if given) in the container's tree. */
    static <T> T find(Container container, Class<T> type, String name) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String labelText(Container container, String name) {
        return find(container, JLabel.class, name).getText();
    }

    static void onEdt(Runnable action) {
        try {
            EventQueue.invokeAndWait(action);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public void prepareUserLevelChange() {
    }
}
