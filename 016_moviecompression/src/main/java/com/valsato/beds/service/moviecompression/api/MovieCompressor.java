package com.valsato.beds.service.moviecompression.api;

import java.io.File;
import java.util.function.Consumer;

/**
 * Handles compression of videos.
 */
public interface MovieCompressor {
    /**
     * Checks if a file deserves to be compressed.
     *
     * @param file videofile
     * @param resultConsumer will process the information whether the file may be compressed or not
     */
    void checkForCompressionAvailable(File file, Consumer<CompressionCheckResults> resultConsumer);

    /**
     * Starts the execution. File to compress must exist.
     */
    Compression compress(File file, File outputFile);

    /**
     * Cancels all running and queued compressions.
     */
    void cancelAllCompressions();

    /**
     * NO_COMPRESSION_NECESSARY is also the answer for a missing file or a directory, so it does
     * not mean the file was probed.
     */
    enum CompressionCheckResults {
        NO_COMPRESSION_NECESSARY,
        COMPRESSION_CAN_BE_DONE
    }
}
