/*
 * Gives each subclass one printer shared for the whole class, addresses for its raw TCP and TLS
 * ports, and a way to run the command line in-process. Tests check results with await, which tries
 * the condition, sleeps 20 ms between tries, and fails after about five seconds with the printer's
 * log.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.fail;

import com.zebra.sdk.commandline.internal.Cli;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.PrinterStandIn;

/**
 * Tests that run commands against a printer stand-in, started for each test class.
 */
abstract class PrinterStandInTest {

    /**
     * The tests in one class share this printer, so they see each other's settings, files and log
     * entries.
     */
    static PrinterStandIn printer;

    @BeforeAll
    static void startPrinter() throws IOException {
        printer = start();
    }

    @AfterAll
    static void stopPrinter() {
        printer.stop();
    }

    static PrinterStandIn start(String... options) throws IOException {
        String[] args = {"--raw", "0", "--tls", "0", "--ftp", "0", "--restart-millis", "500", "--keystore", System.getProperty("javax.net.ssl.trustStore")};
        // The caller's options go after the ten fixed arguments. For example, start("--no-linkos")
        // passes those ten followed by --no-linkos.
        String[] all = java.util.Arrays.copyOf(args, args.length + options.length);
        System.arraycopy(options, 0, all, args.length, options.length);
        return PrinterStandIn.start(all);
    }

    static String tcp() {
        return "localhost:" + printer.rawPort();
    }

    static String tls() {
        return "localhost:" + printer.tlsPort();
    }

    static Cli.Result run(String... args) {
        return Cli.run(args);
    }

    /** Waits for the printer to have done what it was sent. */
    static void await(String what, BooleanSupplier condition) {
        // The condition is tested before each sleep, so a condition that already holds returns at
        // once.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("The printer did not get to: " + what + "; its log: " + printer.log());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                fail(e);
            }
        }
    }

    static void awaitLog(String entry) {
        // Matches a whole log entry, not part of one.
        await(entry, () -> printer.log().contains(entry));
    }
}
