package com.valsato.beds.service.moviecompression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.moviecompression.api.Compression.FailureCode;
import com.valsato.beds.service.moviecompression.api.MovieCompressor;
import com.valsato.beds.service.moviecompression.api.MovieCompressor.CompressionCheckResults;
import com.valsato.beds.service.moviecompression.ffmpeg.FFmpegCompressor;
import com.valsato.bosch.utils.process.ProcessUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Video compression with Debian's ffmpeg, which must be on the PATH as ffmpeg.exe (see README).
 */
class MovieCompressorImplTest {

  @TempDir
  Path tmp;

  private final ExecutorService service = Executors.newCachedThreadPool();

  private final MovieCompressor compressor = new MovieCompressorImpl(service, new FFmpegCompressor(new ProcessUtil(), service));

  @Test
  void uncompressedVideoIsFoundCompressibleAndCompressed() throws Exception {
    // one second of raw 320x240 video: about 2.9 MB, far above the estimate for an encoded second
    File video = tmp.resolve("raw.avi").toFile();
    Process ffmpeg = new ProcessBuilder("ffmpeg.exe", "-hide_banner", "-loglevel", "error", "-f", "lavfi", "-i",
        "testsrc=duration=1:size=320x240:rate=25", "-c:v", "rawvideo", "-pix_fmt", "yuv420p", video.getPath())
        .inheritIO().start();
    assertEquals(0, ffmpeg.waitFor());

    CompletableFuture<CompressionCheckResults> check = new CompletableFuture<>();
    compressor.checkForCompressionAvailable(video, check::complete);
    assertEquals(CompressionCheckResults.COMPRESSION_CAN_BE_DONE, check.get(30, TimeUnit.SECONDS));

    CompletableFuture<Object> result = new CompletableFuture<>();
    File output = tmp.resolve("compressed.mp4").toFile();
    compressor.compress(video, output).onSuccess(result::complete).onFailure((code, message) -> result.complete(code + ": " + message));
    assertEquals(output, result.get(60, TimeUnit.SECONDS));
    assertTrue(output.length() > 0 && output.length() < video.length());
  }

  @Test
  void fileThatIsNoVideoFails() throws Exception {
    File text = tmp.resolve("notes.mp4").toFile();
    Files.writeString(text.toPath(), "no video in here");

    CompletableFuture<FailureCode> result = new CompletableFuture<>();
    compressor.compress(text, tmp.resolve("out.mp4").toFile()).onFailure((code, message) -> result.complete(code));
    assertEquals(FailureCode.INVALID_FILE, result.get(30, TimeUnit.SECONDS));
  }
}
