package com.valsato.beds.service.moviecompression;

import com.valsato.beds.service.moviecompression.api.Compression;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ObjLongConsumer;

/**
 * Passes the error to the failure callback.
 */
public class InvalidFileCompression implements Compression {
    /**
     * Returned for a file that is missing or not a regular file. It never runs and keeps no state.
     */
    private final ExecutorService service;
    private final File file;

    InvalidFileCompression(ExecutorService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public Compression onStart(Runnable runnable) {
        // It is never queued, so a start listener runs right away.
        service.execute(runnable);
        return this;
    }

    @Override
    public Compression onProgress(ObjLongConsumer<Integer> progressConsumer) {
        // invalid operation doesn't progress
        return this;
    }

    @Override
    public Compression onSuccess(Consumer<File> resultVideoConsumer) {
        // invalid operation doesn't come to success either
        return this;
    }

    @Override
    public Compression onFailure(BiConsumer<FailureCode, String> errorMessageConsumer) {
        // Every registration gets its own INVALID_FILE report, with the file's absolute path as
        // the message.
        service.execute(() -> errorMessageConsumer.accept(FailureCode.INVALID_FILE, file.getAbsolutePath()));
        return this;
    }

    @Override
    public void cancel() {
        // nothing to cancel, the operation is invalid from the start
    }
}
