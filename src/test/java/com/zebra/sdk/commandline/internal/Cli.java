/*
 * Runs CommandLineMain.run in this process with System.out swapped for a buffer and System.in
 * swapped for the given bytes, then returns the exit status with everything printed. Both streams
 * are put back in finally, even when run throws, so later tests print to the real console again.
 */
package com.zebra.sdk.commandline.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Runs a command line through the start, as `java -jar ZSDK_API.jar` does, with the given standard input.
 */
public final class Cli {

    public record Result(int status, String out) {
    }

    public static Result run(String... args) {
        return runWithInput(new byte[0], args);
    }

    public static Result runWithInput(byte[] input, String... args) {
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes sure every println has reached the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        System.setIn(new ByteArrayInputStream(input));
        try {
            return new Result(CommandLineMain.run(args), buffer.toString());
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
    }
}
