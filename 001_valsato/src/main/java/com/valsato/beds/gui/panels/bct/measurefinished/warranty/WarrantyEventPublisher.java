package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans warranty results out to the registered listeners, in registration order, on the thread that
 * publishes them.
 */
public class WarrantyEventPublisher {

    /**
     * Copy-on-write, so a listener may deregister itself while it is notified.
     */
    private final List<WarrantyCaseChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A listener already registered is not added again, so it is notified once per event.
     */
    public void registerWarrantyCaseChangedListener(WarrantyCaseChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deregisterWarrantyCaseChangedListener(WarrantyCaseChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param warrantyCase the case just determined; may be null when the conditions could not be
     *        parsed
     */
    public void publishWarrantyConditionUpdatedInfo(WarrantyCase warrantyCase) {
        for (WarrantyCaseChangedListener listener : listeners) {
            listener.onWarrantyCaseChanged(warrantyCase);
        }
    }

    public void publishWarrantyConditionsMissingInfo() {
        for (WarrantyCaseChangedListener listener : listeners) {
            listener.onWarrantyConditionsMissing();
        }
    }
}
