package com.valsato.dart2.framework.odxparser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in (stubs/) for an ECU of the ODX diagnostic database: its diagnostic services by short name, as
 * the simulated bike file defines them ({@link OdxDatabase}).
 */
public class OdxEcu {

    private final String shortName;
    final Map<String, OdxService> services = new LinkedHashMap<>();

    OdxEcu(String shortName) {
        this.shortName = shortName;
    }

    /** The service of that short name, or null if this ECU has none. */
    public OdxService getServiceByShortname(String name) {
        return services.get(name);
    }

    @Override
    public String toString() {
        return shortName;
    }
}
