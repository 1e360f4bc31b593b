/*
 * Stand-in for the Windows service control helper. The service table lives in memory: the services
 * named in the system property standin.winservices (comma separated, default BoschDevNodeService)
 * are installed and stopped at first; starting one makes it run. Any other name is not installed.
 */
package com.valsato.bosch.utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinServicesUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(WinServicesUtil.class);

    private static final Map<String, ServiceState> SERVICES = new ConcurrentHashMap<>();

    static {
        for (String name : System.getProperty("standin.winservices", "BoschDevNodeService").split(",")) {
            if (!name.isBlank()) {
                SERVICES.put(name.trim(), ServiceState.STOPPED);
            }
        }
    }

    public enum ServiceState {
        RUNNING, STOPPED, UNKNOWN_SERVICE, UNKNOWN_STATE
    }

    public ServiceState checkService(String name) throws IOException {
        return SERVICES.getOrDefault(name, ServiceState.UNKNOWN_SERVICE);
    }

    public ServiceState startService(String name) throws IOException {
        if (SERVICES.computeIfPresent(name, (n, s) -> ServiceState.RUNNING) == null) {
            throw new IOException("Service not installed: " + name);
        }
        LOGGER.info("Service {} started", name);
        return SERVICES.get(name);
    }
}
