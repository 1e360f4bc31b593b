package com.valsato.beds.service.rightsmanager.impl;

import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * One executor thread delivers every event in publish order. A slow listener therefore delays all
 * later deliveries to all listeners.
 */
public class RightsChangedEventPublisher {

  private final List<RightsChangedEventListener> listeners = new ArrayList<>();

  private final Executor executor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("RightsChangedEventExecutor-%d").build());

  /**
   * Adds a {@code RightsChangedEventListener} that is notified on a separate executor thread.
   *
   * NOTE: Catch and handle runtime exceptions, they can't be caught here!
   *
   * @param lis The listener to add.
   */
  protected synchronized void addListener(final RightsChangedEventListener lis) {
    // Duplicates are ignored, so each listener gets each event once.
    if (!this.listeners.contains(lis)) {
      this.listeners.add(lis);
    }
  }

  /**
   * Removes a {@code RightsChangedEventListener}.
   *
   * @param lis The listener to remove.
   */
  protected synchronized void removeListener(final RightsChangedEventListener lis) {
    listeners.remove(lis);
  }

  /**
   * Publishes an event to all listeners.
   *
   * @param ev The event to publish.
   */
  protected synchronized void publishEvent(final RightsChangedEvent ev) {
    // Only queues one task per listener. Add and remove share this lock, so a listener added after
    // this call misses this event.
    listeners.forEach(listener -> executor.execute(() -> listener.onRightsChanged(ev)));
  }
}
