package com.valsato.beds.gui.configtab.bike.abs;

import java.util.Objects;

/**
 * One entry of the ABS variant combo box: the parameter id of a BAS variant and its displayed
 * name. Two items are equal when id and name are equal, so a set of items keeps each variant once.
 */
public class BasVariantItem {

    private final String id;
    private final String name;

    public BasVariantItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BasVariantItem)) {
            return false;
        }
        BasVariantItem other = (BasVariantItem) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    /**
     * The combo box shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
