package com.valsato.bosch.utils.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs external programs and collects their error output (the normal output is discarded).
 */
public class ProcessUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtil.class);
    private static final int PIPE_SIZE = 64 * 1024;

    /**
     * Runs the command and waits at most the timeout; a process still running then is killed.
     *
     * @param timeoutMs longest run time in milliseconds
     * @param command   program and arguments
     * @throws IOException if the program cannot be started or the wait is interrupted
     */
    public Execution execute(int timeoutMs, String... command) throws IOException {
        Process process = start(command);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread reader = copy(process.getErrorStream(), err, null);
        try {
            if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                LOGGER.warn("{} did not finish within {} ms, killing it", command[0], timeoutMs);
                process.destroyForcibly();
                process.waitFor();
            }
            reader.join();
        } catch (InterruptedException ex) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for " + command[0], ex);
        }
        return new Execution(process.exitValue(), err.toString(Charset.defaultCharset()));
    }

    /**
     * Runs the command until it ends. Its error output is handed to the progress consumer as a
     * stream while the process runs (the consumer must read it on another thread) and is also
     * collected for {@link Execution#getErr()}.
     *
     * @param progressConsumer receives the stream of the error output
     * @param command          program and arguments
     * @throws IOException if the program cannot be started or the wait is interrupted
     */
    public Execution execute(Consumer<InputStream> progressConsumer, String... command) throws IOException {
        Process process = start(command);
        PipedOutputStream pipeOut = new PipedOutputStream();
        PipedInputStream pipeIn = new PipedInputStream(pipeOut, PIPE_SIZE);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread reader = copy(process.getErrorStream(), err, pipeOut);
        progressConsumer.accept(pipeIn);
        try {
            process.waitFor();
            reader.join();
        } catch (InterruptedException ex) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for " + command[0], ex);
        }
        return new Execution(process.exitValue(), err.toString(Charset.defaultCharset()));
    }

    private static Process start(String... command) throws IOException {
        LOGGER.debug("Executing {}", String.join(" ", command));
        return new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    /**
     * Copies the stream into the buffer and, while it is read, into the pipe; closes the pipe at the end.
     */
    private static Thread copy(InputStream in, ByteArrayOutputStream buffer, PipedOutputStream pipe) {
        Thread thread = new Thread(() -> {
            byte[] chunk = new byte[4096];
            boolean piping = pipe != null;
            try (InputStream source = in) {
                int n;
                while ((n = source.read(chunk)) >= 0) {
                    synchronized (buffer) {
                        buffer.write(chunk, 0, n);
                    }
                    if (piping) {
                        try {
                            pipe.write(chunk, 0, n);
                            pipe.flush();
                        } catch (IOException ex) {
                            LOGGER.debug("Progress reader stopped reading", ex);
                            piping = false;
                        }
                    }
                }
            } catch (IOException ex) {
                LOGGER.warn("Reading process error output failed", ex);
            } finally {
                if (pipe != null) {
                    try {
                        pipe.close();
                    } catch (IOException ex) {
                        LOGGER.debug("Closing progress pipe failed", ex);
                    }
                }
            }
        }, "Process-Error-Reader");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
