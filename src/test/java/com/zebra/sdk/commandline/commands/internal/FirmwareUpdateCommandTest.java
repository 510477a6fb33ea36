package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.commandline.internal.Cli;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PrinterStandIn;

class FirmwareUpdateCommandTest extends PrinterStandInTest {

    @TempDir
    Path dir;

    private String firmware(String version) throws Exception {
        return Files.writeString(dir.resolve(version + ".zpl"), "! FIRMWARE " + version + " 4\r\nBODY").toString();
    }

    private static long restarts() {
        return printer.log().stream().filter("RESTART"::equals).count();
    }

    @Test
    void updatesWhenTheVersionDiffersOrIsForcedAndWaitsForThePrinter() throws Exception {
        Cli.Result result = run("update", tcp(), firmware("V68.20.16Z"), "--verbose");
        assertEquals(0, result.status(), result.out());
        assertTrue(result.out().contains("Current printer firmware is V68.20.15Z, upgrading to V68.20.16Z...\n\rSending "));
        assertTrue(result.out().endsWith("Printer TCP:" + tcp() + " is online again\n"), result.out());
        assertEquals("V68.20.16Z", printer.setting("appl.name"));
        assertEquals(1, restarts());
        assertTrue(run("update", tcp(), firmware("V68.20.16Z"), "-v").out().contains("Printer is up to date with firmware version V68.20.16Z, not updating printer."));
        assertEquals(1, restarts());
        assertEquals(0, run("update", tls(), firmware("v68.20.16z"), "--force", "--tls").status());
        assertEquals(2, restarts());
    }

    @Test
    void failsWhenThePrinterDoesNotComeBackWithinTheTimeout() throws Exception {
        PrinterStandIn slow = start("--restart-millis", "3000");
        try {
            Cli.Result result = run("update", "localhost:" + slow.rawPort(), firmware("V69.1.1Z"), "--timeout", "200");
            assertEquals(1, result.status());
            assertTrue(result.out().startsWith("Error updating printer firmware.\nPlease check if your printer is online and try again.\n"
                    + "The printer did not come back within 200 ms"), result.out());
        } finally {
            slow.stop();
        }
    }
}
