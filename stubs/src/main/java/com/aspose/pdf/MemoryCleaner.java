// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// static clean-up. The stand-in keeps no static caches, font registry, thread locals or temp files, so these find
// nothing to clear.
package com.aspose.pdf;

public final class MemoryCleaner {

    private MemoryCleaner() {
    }

    public static void clearStaticInstances() {
    }

    public static void clearFontRegistry() {
    }

    public static void clearCurrentThreadLocals() {
    }

    public static void clearAllTempFiles() {
    }
}
