/*
 * A handle for one compression: each on* method registers a callback and returns the same handle
 * for chaining, cancel stops the work, and FailureCode tells failures apart.
 */
package com.valsato.beds.service.moviecompression.api;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ObjLongConsumer;

public interface Compression {
    Compression onStart(Runnable runnable);

    Compression onProgress(ObjLongConsumer<Integer> progressConsumer);

    Compression onSuccess(Consumer<File> resultVideoConsumer);

    Compression onFailure(BiConsumer<FailureCode, String> errorMessageConsumer);

    void cancel();

    enum FailureCode {
        INVALID_FILE, CANCELED, EXCEPTION, PROCESS_FAILED
    }
}
