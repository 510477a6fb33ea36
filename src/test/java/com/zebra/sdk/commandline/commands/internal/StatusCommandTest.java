/*
 * Checks the quick, --printer, --odometer and -r forms of the status command against the printer's
 * sensors, its label count and its open sockets, using the run, tcp and tls helpers and the shared
 * printer from PrinterStandInTest.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StatusCommandTest extends PrinterStandInTest {

    @Test
    void quickAndPrinterStatusFollowTheSensors() {
        assertEquals("Ready to print\n", run("status", tcp()).out());
        printer.setSensor("head_open", true);
        printer.setSensor("ribbon_out", true);
        // The printer is shared by every test, so the finally block clears both sensors again even
        // when an assertion fails; otherwise later tests would start with a printer that is not
        // ready.
        try {
            assertEquals("Not ready to print: Head open, Ribbon out\n", run("status", tcp()).out());
            assertTrue(run("status", tls(), "--printer", "--tls").out().startsWith(
                    "Ready to print: false\nHead open: true\nPaper out: false\nRibbon out: true\nPaused: false\n"));
        } finally {
            printer.setSensor("head_open", false);
            printer.setSensor("ribbon_out", false);
        }
    }

    @Test
    void odometerCountsThePrintedLabels() {
        run("send", tcp(), "^XA^FDcount^FS^PQ3^XZ");
        // The odometer is read only after the label shows in the log, because the send can return
        // before the printer counts it; ^PQ3 makes one entry with quantity 3.
        awaitLog("LABEL x3 ^XA^FDcount^FS^PQ3^XZ");
        assertTrue(run("status", tcp(), "--odometer").out().contains("odometer.total_label_count: 3\n"));
    }

    @Test
    void portStatusListsListeningPortsAndThisConnection() {
        String ports = run("status", tcp(), "-r").out();
        assertTrue(ports.matches("(?s)" + printer.rawPort() + " +RAW +LISTEN.*" + printer.tlsPort() + " +TLS +LISTEN.*"
                + printer.rawPort() + " +RAW +ESTABLISHED +127\\.0\\.0\\.1:\\d+\n"), ports);
    }
}
