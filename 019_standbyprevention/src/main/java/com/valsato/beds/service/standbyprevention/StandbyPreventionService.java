/*
 * Keeps the machine from idling into standby by nudging the mouse pointer by one pixel on a
 * fixed-rate schedule. The constructor registers for remote session events and starts the schedule
 * at once. An established session cancels the schedule and an ended session restarts it. start and
 * stop share the future field under the object's lock.
 */
package com.valsato.beds.service.standbyprevention;

import com.valsato.bosch.utils.ui.MouseInterface;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;
import com.valsato.rdc.RemotePluginFacade;

import java.awt.Point;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to prevent the running computer from going into standby.
 */
public class StandbyPreventionService implements Runnable,
		RemoteClientDartPlugin.RemoteClientListener {

	private final static Logger LOGGER = LoggerFactory
			.getLogger(StandbyPreventionService.class);

	private final ScheduledExecutorService executor;
	private ScheduledFuture future;
	private final MouseInterface mouseInterface;
	private final int gracePeriod;

	/**
	 * The sign flips after each move, so the pointer alternates: from y=100 it goes to 101, then
	 * back to 100.
	 */
	private int pingPongPixelDistance = 1;

	public StandbyPreventionService(final ScheduledExecutorService executor,
			final MouseInterface mouseInterface,
			final RemotePluginFacade remotePluginFacade, int gracePeriod) {

		this.executor = executor;
		this.mouseInterface = mouseInterface;
		this.gracePeriod = gracePeriod;

		remotePluginFacade.addListener(this);
		start();
	}

	@Override
	public void run() {
		moveMouse();
	}

	@Override
	public void onClientIDChanged(String id) {
	}

	@Override
	public void onConnectionStateChanged(boolean established, String server) {
	}

	@Override
	public void onSessionStateChanged(boolean established, String peerId) {
		if (established) {
			stop();
		} else {
			start();
		}
	}

	private synchronized void start() {
		// The null check makes repeated start calls no-ops, so a second session-ended event does
		// not schedule a second task.
		if (future == null) {
			// The first move runs immediately, then one follows every gracePeriod milliseconds.
			future = executor.scheduleAtFixedRate(this, 0, gracePeriod,
					TimeUnit.MILLISECONDS);
			// toSeconds truncates, so a gracePeriod of 1500 logs as 1 sec.
			LOGGER.debug("Mouse robot started with grace period {} sec",
					TimeUnit.MILLISECONDS.toSeconds(gracePeriod));
		}
	}

	private synchronized void stop() {
		if (future != null) {
			// Passing true interrupts a run that is in progress, and clearing the field lets the
			// next start schedule again.
			future.cancel(true);
			future = null;
			LOGGER.debug("Mouse robot stopped because of remove client session");
		}
	}
	
	private void moveMouse() {
		Point position = mouseInterface.getMousePosition();
		mouseInterface.setMousePosition(new Point(position.x,
				(position.y + pingPongPixelDistance)));
		pingPongPixelDistance = -pingPongPixelDistance;
	}

}
