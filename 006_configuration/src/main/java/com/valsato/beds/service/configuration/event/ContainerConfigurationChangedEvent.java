/*
 * Describes a change to the loaded configuration container: what happened, what triggered it, and
 * the new and old values. The value fields are transient and stored as given, and toString quotes
 * each part for logging.
 */
package com.valsato.beds.service.configuration.event;

public class ContainerConfigurationChangedEvent extends AbstractConfigurationEvent {
    private final Action action;
    private final Trigger trigger;
    private final transient Object newValue;
    private final transient Object oldValue;

    /**
     * Arguments arrive in new-then-old order, the reverse of BikeConfigurationChangedEvent. The
     * parameter named element is stored as the trigger.
     */
    public ContainerConfigurationChangedEvent(Object source, Action action, Trigger element, Object newValue, Object oldValue) {
        super();
        this.action = action;
        this.trigger = element;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    @Override
    public String toString() {
        return "'" + action + "', '" + trigger + "', '" + oldValue + "' -> '" + newValue + "'";
    }

    public Action getAction() {
        return this.action;
    }

    public Trigger getTrigger() {
        return this.trigger;
    }

    public Object getNewValue() {
        return this.newValue;
    }

    public Object getOldValue() {
        return this.oldValue;
    }

    public enum Action {CHANGED, LOADED, UNLOADED}

    public enum Trigger {BIKE_MODEL, BIKE_TYPE, PRODUCT_LINE, ABS_PAR_ID, FILE, INTERNET, BUI_RESET}

}
