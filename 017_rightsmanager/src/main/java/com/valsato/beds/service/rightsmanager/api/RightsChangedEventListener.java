package com.valsato.beds.service.rightsmanager.api;

/*
 * Implementations of the listener interface should not escape the communication with a UI adapter!
 *
 * NOTE: Events can be fired in any case even if the UI hasn't been loaded.
 */
public interface RightsChangedEventListener {

  /**
   * Runs on the publisher's executor thread, never on the thread that fired the event.
   */
  void onRightsChanged(RightsChangedEvent ev);
}
