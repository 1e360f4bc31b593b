/*
 * Base for configuration events, carrying a mutable map of attribute keys to values for
 * subclasses. Adding a key twice replaces the earlier value, and an unknown key reads back as
 * null.
 */
package com.valsato.beds.service.configuration.event;

import com.valsato.beds.service.configuration.Attribute;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractConfigurationEvent {

    private final Map<Attribute.Key, Attribute.Value> results = new HashMap<>();

    public void addAttribute(Attribute.Key key, Attribute.Value value) {
        results.put(key, value);
    }

    public Attribute.Value getAttribute(Attribute.Key key) {
        return results.get(key);
    }
}
