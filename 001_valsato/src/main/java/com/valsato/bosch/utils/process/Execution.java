package com.valsato.bosch.utils.process;

/**
 * Result of a finished process: exit code and error output.
 */
public class Execution {

    private final int exitCode;
    private final String err;

    public Execution(int exitCode, String err) {
        this.exitCode = exitCode;
        this.err = err;
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * @return everything the process wrote to its error output
     */
    public String getErr() {
        return err;
    }
}
