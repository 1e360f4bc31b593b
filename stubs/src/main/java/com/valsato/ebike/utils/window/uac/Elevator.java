/*
 * Stand-in for the Windows UAC elevation helper ("run as administrator"). There is no elevation here:
 * the program is started with the rights of this process, with the arguments split at blanks.
 */
package com.valsato.ebike.utils.window.uac;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Elevator {

    private static final Logger LOGGER = LoggerFactory.getLogger(Elevator.class);

    private Elevator() {
    }

    public static void executeAsAdministrator(String command, String args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(command);
        if (!args.isBlank()) {
            cmd.addAll(Arrays.asList(args.trim().split("\\s+")));
        }
        LOGGER.info("Executing {}", cmd);
        new ProcessBuilder(cmd).directory(new File(command).getAbsoluteFile().getParentFile()).start();
    }
}
