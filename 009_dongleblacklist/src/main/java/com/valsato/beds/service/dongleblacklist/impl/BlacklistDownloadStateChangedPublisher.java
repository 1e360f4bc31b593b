/*
 * Keeps a list of download-failure listeners and calls each of them, in registration order, with
 * the kind of failure. The downloader fires it from its scheduler thread.
 */
package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.BlacklistDownloadStateChanged;
import com.valsato.beds.service.dongleblacklist.api.BlacklistDownloadStateChangedListener;

import java.util.ArrayList;
import java.util.List;

public class BlacklistDownloadStateChangedPublisher {

    /**
     * Plain ArrayList, so a listener added twice is notified twice. A listener that adds or
     * removes listeners inside its callback makes the loop throw ConcurrentModificationException.
     */
    List<BlacklistDownloadStateChangedListener> listeners = new ArrayList<>();

    /**
     * Notifies all registered listeners of the given state.
     */
    public void fireChangedState(BlacklistDownloadStateChanged state) {
        for (BlacklistDownloadStateChangedListener runner : this.listeners) {
            runner.onDownloadFailed(state);
        }
    }

    public void addListener(BlacklistDownloadStateChangedListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(BlacklistDownloadStateChangedListener listener) {
        this.listeners.remove(listener);
    }

}
