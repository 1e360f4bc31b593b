/*
 * Accepts compression requests for existing files, wraps each in a CompressionImpl and keeps it in
 * a FifoQueue. A compression is submitted to the executor only when queue() returns true;
 * otherwise it waits. When a compression completes, its done handler removes it from the queue on
 * the AWT event thread and submits whatever remove() returns. FFmpegCompressor runs the actual
 * work on the executor and reports back through the CompressionImpl, which also holds the Future
 * so a cancel can interrupt the running task.
 */
package com.valsato.beds.service.moviecompression;

import com.valsato.beds.service.moviecompression.api.Compression;
import com.valsato.beds.service.moviecompression.api.MovieCompressor;
import com.valsato.beds.service.moviecompression.ffmpeg.FFmpegCompressor;
import com.valsato.beds.service.moviecompression.util.FifoQueue;

import java.awt.EventQueue;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.valsato.beds.service.moviecompression.api.MovieCompressor.CompressionCheckResults.COMPRESSION_CAN_BE_DONE;
import static com.valsato.beds.service.moviecompression.api.MovieCompressor.CompressionCheckResults.NO_COMPRESSION_NECESSARY;

public class MovieCompressorImpl implements MovieCompressor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MovieCompressorImpl.class);
    private final ExecutorService service;
    private final FFmpegCompressor compressor;
    private final FifoQueue<CompressionImpl> compressionQueue = new FifoQueue<>();

    public MovieCompressorImpl(ExecutorService service, FFmpegCompressor compressor) {
        this.service = service;
        this.compressor = compressor;
    }

    @Override
    public void checkForCompressionAvailable(File file, Consumer<CompressionCheckResults> resultConsumer) {
        if (file.exists() && file.isFile()) {
            service.execute(() -> {
                boolean canBeCompressed = compressor.canBeConverted(file);
                resultConsumer.accept(canBeCompressed ? COMPRESSION_CAN_BE_DONE: NO_COMPRESSION_NECESSARY);
            });
        } else {
            // A missing path or a directory is answered immediately on the calling thread, while
            // the real check runs asynchronously on the executor.
            resultConsumer.accept(NO_COMPRESSION_NECESSARY);
        }
    }

    @Override
    public Compression compress(File file, File outputFile) {
        if (file.exists() && file.isFile()) {
            // onCompressionDone is passed as the done handler, which CompressionImpl runs before
            // the success or failure callback, so the queue advances on every completion.
            CompressionImpl compression = new CompressionImpl(service, this::onCompressionDone, file, outputFile);
            // If queue() returns false, the compression stays queued until an earlier one
            // completes and onCompressionDone submits it.
            if (compressionQueue.queue(compression)) {
                submitCompression(compression);
            }
            return compression;
        } else {
            // compression cannot be performed on a non existing file
            return new InvalidFileCompression(service, file);
        }
    }

    @Override
    public void cancelAllCompressions() {
        // clear() returns the removed compressions; each one cancels its Future, if set, and
        // reports a CANCELED failure carrying the internal reason.
        compressionQueue.clear().forEach(compression -> compression.cancel(CompressionImpl.CANCELED_INTERNALLY));
    }

    /**
     * Called whenever a compression has been completed.
     */
    private void onCompressionDone(CompressionImpl compression) {
        // must work on the EDT
        EventQueue.invokeLater(() -> compressionQueue.remove(compression).ifPresent(this::submitCompression));
    }

    /**
     * Submits the compression only if it has neither been started nor completed yet.
     */
    private synchronized void submitCompression(CompressionImpl compression) {
        // tryStart() is false for a compression already started or already completed (a cancel
        // counts as completed), so repeated submits never run ffmpeg twice.
        if (compression.tryStart()) {
            LOGGER.debug("Starting compression of {}", compression.getVideoFile());
            Future future = service.submit(() -> compressor.compress(compression));
            // The Future is kept so a later cancel can interrupt the running conversion through
            // future.cancel(true).
            compression.setFuture(future);
        }
    }
}
