package com.valsato.ebike.common.util;

/**
 * Heap usage of the running JVM for log lines.
 */
public final class HeapSpaceInfo {

    private static final long MB = 1024L * 1024L;

    private HeapSpaceInfo() {
    }

    public static String getHeapSpaceLogInfo() {
        final Runtime runtime = Runtime.getRuntime();
        final long total = runtime.totalMemory();
        final long free = runtime.freeMemory();
        return String.format("Heap space: used %d MB, free %d MB, total %d MB, max %d MB",
                (total - free) / MB, free / MB, total / MB, runtime.maxMemory() / MB);
    }
}
