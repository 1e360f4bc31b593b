package com.valsato.bosch.utils;

import java.lang.management.ManagementFactory;

/**
 * Facts about the host system, read from the JVM.
 */
public final class SystemInformation {

    private static SystemInformation instance;

    private SystemInformation() {
    }

    public static synchronized SystemInformation getInstance() {
        if (instance == null) {
            instance = new SystemInformation();
        }
        return instance;
    }

    /**
     * @return the operating system name, e.g. "Windows 10"
     */
    public String getOsName() {
        return System.getProperty("os.name");
    }

    /**
     * @return the operating system version, e.g. "10.0"
     */
    public String getOsBuildNumber() {
        return System.getProperty("os.version");
    }

    /**
     * @return the hardware architecture, e.g. "amd64"
     */
    public String getPlatform() {
        return System.getProperty("os.arch");
    }

    /**
     * @return "64-bit" or "32-bit"
     */
    public String getSystemtype() {
        String model = System.getProperty("sun.arch.data.model");
        if (model == null) {
            model = System.getProperty("os.arch", "").contains("64") ? "64" : "32";
        }
        return model + "-bit";
    }

    /**
     * @return the processor (architecture and number of cores), e.g. "amd64, 8 cores"
     */
    public String getProcessortypeAndRate() {
        String identifier = System.getenv("PROCESSOR_IDENTIFIER");
        return (identifier != null ? identifier : System.getProperty("os.arch")) + ", "
                + Runtime.getRuntime().availableProcessors() + " cores";
    }

    /**
     * @return the physical memory in MB, e.g. "16384 MB"
     */
    public String getPhysicalMemory() {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            long bytes = ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize();
            return bytes / (1024L * 1024L) + " MB";
        }
        return null;
    }
}
