package com.valsato.beds.service.moviecompression.ffmpeg;

import com.valsato.beds.service.moviecompression.CompressionImpl;
import com.valsato.beds.service.moviecompression.ffmpeg.model.CompressionQuality;
import com.valsato.beds.service.moviecompression.ffmpeg.model.Info;
import com.valsato.bosch.utils.process.Execution;
import com.valsato.bosch.utils.process.ProcessUtil;
import com.valsato.dart2.framework.util.benchmark.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.valsato.beds.service.moviecompression.api.Compression.FailureCode.EXCEPTION;
import static com.valsato.beds.service.moviecompression.api.Compression.FailureCode.INVALID_FILE;
import static com.valsato.beds.service.moviecompression.api.Compression.FailureCode.PROCESS_FAILED;
import static com.valsato.beds.service.moviecompression.ffmpeg.FFmpegOutputParser.PROGRESS_PATTERN;
import static com.valsato.beds.service.moviecompression.ffmpeg.FFmpegOutputParser.parseProgress;
import static com.valsato.beds.service.moviecompression.ffmpeg.model.CompressionQuality.NONE;
import static java.lang.String.format;

/**
 * Analyzes any given video and executes compression if necessary.
 *
 * To avoid some confusion:
 *  - getVideoInfo is the action to get essential information of a media file
 *  - compress will perform a compression process
 */
public class FFmpegCompressor {
    private static final Logger LOGGER = LoggerFactory.getLogger(FFmpegCompressor.class);
    /**
     * Milliseconds allowed for the ffmpeg info probe in getVideoInfo.
     */
    private static final int GET_INFO_TIMEOUT = 5000; //ms
    private static final String COMMAND = "ffmpeg.exe";

    private final ProcessUtil processUtil;
    private final ExecutorService service;

    /**
     * Creates a new helper
     * @param processUtil will be used to start the commands
     * @param service will be used to read console output when a process is started
     */
    public FFmpegCompressor(ProcessUtil processUtil, ExecutorService service) {
        this.processUtil = processUtil;
        this.service = service;
    }

    /**
     * Returns if a video needs to get compressed.
     * A video needs compression when its file is bigger than the estimated size
     * of the encoded video.
     *
     * @return true if conversion is needed
     */
    public boolean canBeConverted(File file) {
        Info info = getVideoInfo(file);
        CompressionQuality quality = CompressionQuality.fromVideoInfo(info);
        // A zero duration is never compared against an estimate. For example, a 300 MB file is
        // converted only if the estimate for its duration is below 300 MB.
        if (info != null && quality != NONE && info.getDuration() != 0) {
            return file.length() > quality.getEstimatedSizeForEncodedVideo(info.getDuration());
        }
        return false;
    }


    /**
     * Converts a video based on information from getVideoInfo.
     */
    public void compress(CompressionImpl compression) {
        try {
            Stopwatch stopwatch = new Stopwatch();
            stopwatch.start();
            LOGGER.info("Starting video conversion of '{}'", compression.getVideoFile());
            // start() runs before probing, so onStart listeners fire even if the probe then fails.
            compression.start();
            Info info = getVideoInfo(compression.getVideoFile());
            // gracefully shutdown on failure
            if (info == null) {
                LOGGER.error("Failed to read info of '{}'", compression.getVideoFile());
                compression.failure(INVALID_FILE, "Failed to receive video information");
                return;
            }
            CompressionQuality quality = CompressionQuality.fromVideoInfo(info);
            if (quality == NONE) {
                LOGGER.info("Compression is not necessary for '{}'", compression.getVideoFile());
                // No conversion is needed here. The input file itself is reported as the result
                // and the output file is not written.
                compression.success(compression.getVideoFile());
                return;
            }
            // The frame rate is capped at 30: 59.94 becomes 30 and 25 stays 25. It is passed with
            // two decimals, as "30.00".
            final double fps = info.getVideoFramerate() > 30 ? 30: info.getVideoFramerate();
            String inputFilePath = compression.getVideoFile().getAbsolutePath();
            String outputFilePath = compression.getOutputFile().getAbsolutePath();
            // The process output is read on the executor so progress is reported while ffmpeg
            // runs, and the exit code is checked once execute returns. With a video size of 1280,
            // a 1920-wide input is scaled to 1280 and a 640-wide one stays 640. The -1 keeps the
            // aspect ratio.
            Execution execution = processUtil.execute(
                inputStream -> service.execute(() -> readProgressOutput(compression, info, stopwatch, inputStream)),
                COMMAND,
                // hide banner
                "-hide_banner",
                // overwrite output files
                "-y",
                // input file
                "-i", inputFilePath,
                // video codec
                "-c:v", "mpeg4",
                // video bitrate
                "-b:v", format("%dk", quality.getVideoBitrate()),
                // transform input file to maximum size (no upscaling)
                "-vf", format("scale='min(%d,iw)':-1", quality.getVideoSize()),
                // audio codec
                "-c:a", "aac",
                // audio bitrate
                "-b:a", format("%dk", quality.getAudioBitrate()),
                // set frame rate per second
                "-r", format("%.2f", fps),
                // output format
                "-f", "mp4",
                // set output file
                outputFilePath);
            // Only exit code 0 counts as success. Anything else reports stderr as the failure
            // message.
            if (execution.getExitCode() == 0) {
                LOGGER.info("Video conversion completed successfully");
                compression.success(compression.getOutputFile());
            } else {
                LOGGER.error("Video conversion failed with exit code {} and message {}", execution.getExitCode(), execution.getErr());
                compression.failure(PROCESS_FAILED, execution.getErr());
            }
        } catch (Exception e) {
            LOGGER.error("Video conversion failed", e);
            // Any exception ends as EXCEPTION with its message, which may be null.
            compression.failure(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Reads the progress output until the stream ends and reports it to the compression.
     */
    private void readProgressOutput(CompressionImpl compression, Info info, Stopwatch stopwatch, InputStream inputStream) {
        try (Scanner errScanner = new Scanner(inputStream)) {
            // read all changing lines until the stream breaks
            String line;
            // A horizon of 0 searches without limit, so timestamps are found even in lines
            // rewritten with carriage returns. Null means the stream has ended. Any hh:mm:ss.xx
            // timestamp followed by whitespace counts.
            while ((line = errScanner.findWithinHorizon(PROGRESS_PATTERN, 0)) != null) {
                double elapsedDuration = parseProgress(line);
                double elapsedSeconds = (double) stopwatch.getMillisecondsElapsed() / 1000;
                // Example: 50 s of a 200 s video done after 10 s of wall time gives progress 25
                // and an estimate of (200 - 50) * 10 / 50 = 30 s.
                int progress = (int) (elapsedDuration * 100 / info.getDuration());
                // Zero elapsed media time would divide by zero, so the estimate stays 0 until the
                // first non-zero timestamp.
                double estimationTime = elapsedDuration == 0 ? 0.0 : (info.getDuration()- elapsedDuration) * elapsedSeconds / elapsedDuration;
                LOGGER.trace("readProgressOutput, read={}, progress={}, estimationTime={}", line, progress, estimationTime);
                // The estimate is truncated to whole seconds before conversion to milliseconds, so
                // 30.7 s becomes 30000.
                compression.progress(progress, ((long)estimationTime) * 1000);
            }
        }
    }

    /**
     * Returns the essential information out of a video required to analyze a video is being processed further
     * @param file get information of
     * @return scoped/filled information in a user friendly data object
     */
    private Info getVideoInfo(File file) {
        try {
            LOGGER.trace("getVideoInfo({})", file);
            // Given only an input file, ffmpeg prints the stream information to stderr, which is
            // what gets parsed. The exit code is ignored.
            Execution execution = processUtil.execute(GET_INFO_TIMEOUT, COMMAND, "-hide_banner", "-i", file.getAbsolutePath());
            Info info = FFmpegOutputParser.parseInfo(execution.getErr().replaceAll("\r?\n", "\r\n"));
            LOGGER.trace("getVideoInfo({}), info={}", file, info);
            return info;
        } catch (IOException e) {
            LOGGER.error("Failed get info for file {}", file.toString(), e);
            return null;
        }
    }
}
