package com.valsato.beds.service.moviecompression;

import com.valsato.beds.service.moviecompression.api.Compression;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ObjLongConsumer;

/**
 * Provides callbacks for events during various parts of converting.
 *
 * Keeps the outfile current/updated on success.
 */
public class CompressionImpl implements Compression {
    /**
     * Every callback runs on this executor, never on the thread that registers it or reports a
     * state change.
     */
    private final ExecutorService service;
    private final Consumer<CompressionImpl> doneHandler;
    private final File videoFile;
    private File outputFile;
    private Future future;
    /**
     * Callbacks start as no-ops. start() clears onStartCallback, and success or failure clear the
     * others, so a null callback means that event can no longer fire.
     */
    private Runnable onStartCallback = () -> {};
    private ObjLongConsumer<Integer> onProgressCallback = (t, u) -> {};
    private Consumer<File> onSuccessCallback = f -> {};
    private BiConsumer<FailureCode, String> onFailureCallback = (c, s) -> {};
    private boolean started;
    private int progress;
    private long estimatedTime;
    private boolean complete;
    private boolean converted;
    private FailureCode failureCode;
    private String failureMessage;

    /**
     * CANCELED_BY_CALL is the message for the public cancel(). CANCELED_INTERNALLY is passed by
     * MovieCompressorImpl when it clears its queue.
     */
    private static final String CANCELED_BY_CALL = "Canceled by cancel call";
    static final String CANCELED_INTERNALLY = "Canceled by internal reason";

    CompressionImpl(ExecutorService service, Consumer<CompressionImpl> doneHandler, File videoFile, File outputFile) {
        this.service = service;
        this.doneHandler = doneHandler;
        this.videoFile = videoFile;
        this.outputFile = outputFile;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public File getOutputFile() {
        return outputFile;
    }

    synchronized void setFuture(Future future) {
        this.future = future;
    }

    @Override
    public synchronized Compression onStart(Runnable runnable) {
        // Once start has fired, a late listener runs right away instead of being stored.
        if (started) {
            service.execute(runnable);
        } else {
            onStartCallback = runnable;
        }
        return this;
    }

    @Override
    public Compression onProgress(ObjLongConsumer<Integer> progressConsumer) {
        // A listener registered while running gets the last reported progress and estimate
        // immediately. After completion it is ignored.
        if (!complete) {
            onProgressCallback = progressConsumer;
            if (started) {
                service.execute(() -> progressConsumer.accept(progress, estimatedTime));
            }
        }
        return this;
    }

    @Override
    public synchronized Compression onSuccess(Consumer<File> resultVideoConsumer) {
        // After completion only a success is replayed to a late listener. After a failure this
        // listener is never called.
        if (complete) {
            if (converted) {
                // success had been reported in the past, just pass the result file to the callback
                service.execute(() -> resultVideoConsumer.accept(outputFile));
            }
        } else {
            onSuccessCallback = resultVideoConsumer;
        }
        return this;
    }

    @Override
    public synchronized Compression onFailure(BiConsumer<FailureCode, String> errorMessageConsumer) {
        // A late failure listener only gets the stored code and message if the outcome was a
        // failure.
        if (complete) {
            if (CompressionImpl.this.failureCode != null) {
                // failure has been reported in the past, just pass the message to the callback as well
                service.execute(() -> errorMessageConsumer.accept(CompressionImpl.this.failureCode, CompressionImpl.this.failureMessage));
            }
        } else {
            this.onFailureCallback = errorMessageConsumer;
        }
        return this;
    }

    @Override
    public void cancel() {
        cancel(CANCELED_BY_CALL);
    }

    /**
     * @return true when the compression may be started now, false otherwise.
     */
    synchronized boolean tryStart() {
        // may only start once and never after completion (cancel triggers completion as well)
        boolean result = !started && !complete;
        if (result) {
            started = true;
        }
        return result;
    }

    /**
     * Called from service execution thread.
     */
    public synchronized boolean start() {
        if (isCanceled()) {
            // no start on cancel
            return false;
        }
        started = true;
        // The start callback fires only once. Nulling it makes later onStart calls take the
        // already-started branch.
        if (onStartCallback != null) {
            service.execute(onStartCallback);
            onStartCallback = null;
        }
        return true;
    }

    /**
     * Called from service execution thread.
     */
    public synchronized boolean progress(int progress, long estimatedTime) {
        if (isCanceled()) {
            // no progress on cancel
            return false;
        }
        this.progress = progress;
        this.estimatedTime = estimatedTime;
        // Read into a local so the queued task keeps this callback even if completion clears the
        // field before the task runs.
        ObjLongConsumer<Integer> callback = onProgressCallback;
        if (callback != null) {
            service.execute(() -> callback.accept(progress, estimatedTime));
        }
        return true;
    }

    /**
     * Called from service execution thread.
     */
    public synchronized void success(File outputFile) {
        if (isCanceled()) {
            // no success on cancel
            return;
        }
        // Capture the listener before the fields are cleared, so the queued task still has it.
        Consumer<File> callback = this.onSuccessCallback;
        this.complete = true;
        this.converted = true;
        this.outputFile = outputFile;
        this.onProgressCallback = null;
        this.onFailureCallback = null;
        this.onSuccessCallback = null;
        if (callback != null) {
            service.execute(() -> {
                // doneHandler runs first, so the queue can move on before the user callback runs
                // in the same executor task.
                doneHandler.accept(this);
                callback.accept(outputFile);
            });
        }
    }

    /**
     * Called from service execution thread.
     */
    public synchronized void failure(FailureCode failureCode, String failureMessage) {
        if (isCanceled()) {
            // no failure on cancel
            return;
        }
        BiConsumer<FailureCode, String> callback = this.onFailureCallback;
        this.complete = true;
        this.failureCode = failureCode;
        this.failureMessage = failureMessage;
        this.onStartCallback = null;
        this.onProgressCallback = null;
        this.onSuccessCallback = null;
        this.onFailureCallback = null;
        if (callback != null) {
            service.execute(() -> {
                doneHandler.accept(this);
                callback.accept(failureCode, failureMessage);
            });
        }
    }

    public synchronized void cancel(String reason) {
        // future is null while the compression still waits in the queue. Otherwise the running
        // task is interrupted.
        if (future != null) {
            future.cancel(true);
        }
        // Cancellation is reported as a failure with the CANCELED code and the given reason as
        // message.
        failure(FailureCode.CANCELED, reason);
    }

    private boolean isCanceled() {
        // completed by a cancellation, which is stored as a failure with the CANCELED code
        return failureCode == FailureCode.CANCELED;
    }
}
