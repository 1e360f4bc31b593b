package com.valsato.ebike.common.configuration;

/**
 * One named value of an ECU request or response, as the ODX layer prints it (value and unit are
 * text). Nested structures arrive flattened, so a name is looked up without a path.
 */
public class Parameter {

    private final String name;
    private final String value;
    private final String unit;

    public Parameter(String name, String value) {
        this(name, value, null);
    }

    public Parameter(String name, String value, String unit) {
        this.name = name;
        this.value = value;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value + (unit == null || unit.isEmpty() ? "" : " " + unit);
    }
}
