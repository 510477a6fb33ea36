/*
 * Checks the clock, default, reset and config commands by what the class's shared PrinterStandIn
 * printer then holds in its settings and log. Each check polls with await until the change shows
 * or five seconds pass. The last test starts its own printers with options that make them refuse
 * the commands.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.commandline.internal.Cli;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import standin.PrinterStandIn;

class PrinterSettingsCommandsTest extends PrinterStandInTest {

    /**
     * The value comes first in equals, so a setting the printer lacks (null) keeps the wait going
     * instead of throwing.
     */
    private static void awaitSetting(String name, String value) {
        await(name + " = " + value, () -> value.equals(printer.setting(name)));
    }

    @Test
    void setsTheClockFromEachFormatOrTheLocalTime() {
        // --time takes a date and time, a time alone or a date alone, with the date in MM-dd-yyyy
        // order. The order is shown by the local-date check further down.
        run("clock", tcp(), "--time", "03-01-1990 12:12:12");
        awaitSetting("rtc.date", "03-01-1990");
        awaitSetting("rtc.time", "12:12:12");
        run("clock", tls(), "-t", "13:14:15", "--tls");
        awaitSetting("rtc.time", "13:14:15");
        run("clock", tcp(), "-t", "04-05-2001");
        awaitSetting("rtc.date", "04-05-2001");
        // A date-only run must leave the time set by the earlier time-only run.
        assertEquals("13:14:15", printer.setting("rtc.time"));
        // With no --time, the date is expected to come from the local clock.
        run("clock", tcp());
        awaitSetting("rtc.date", new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
        // Each value must give status 1 and an output starting "Invalid time": month 13, year
        // first, a time without seconds, and 30 February. The last one shows the date is checked
        // as a calendar date, not only by its pattern.
        for (String malformed : new String[] {"13-14-2001", "1990-03-01", "12:12", "02-30-2001 10:00:00"}) {
            Cli.Result result = run("clock", tcp(), "-t", malformed);
            assertEquals(1, result.status());
            assertTrue(result.out().startsWith("Invalid time " + malformed), result.out());
        }
    }

    @Test
    void restoresDefaultsAndResets() {
        // Both settings are moved off their defaults so each run has something to restore.
        // --printer must restore only media.type, --network only ip.addr, and --all both.
        printer.setSetting("media.type", "label");
        printer.setSetting("ip.addr", "10.0.0.5");
        run("default", tcp(), "--printer");
        awaitSetting("media.type", "continuous");
        assertEquals("10.0.0.5", printer.setting("ip.addr"));
        run("default", tcp(), "--network");
        awaitSetting("ip.addr", "127.0.0.1");
        printer.setSetting("media.type", "label");
        printer.setSetting("ip.addr", "10.0.0.5");
        run("default", tls(), "--all", "--tls");
        awaitSetting("media.type", "continuous");
        awaitSetting("ip.addr", "127.0.0.1");
        // The two resets are checked only by the entries the printer logs.
        run("reset", tcp(), "--network");
        awaitLog("NETWORK RESET");
        run("reset", tcp(), "--printer");
        awaitLog("RESTART");
    }

    @Test
    void printsEachConfigurationLabel() {
        run("config", tcp());
        run("config", tcp(), "--network");
        run("config", tls(), "--files", "--tls");
        run("config", tcp(), "--all");
        // Four runs must log two of each label. The test expects the plain, --network and --files
        // runs to print one kind each and --all to print all three.
        await("two of each label", () -> printer.log().stream().filter(e -> e.startsWith("CONFIGURATION LABEL")).count() == 2
                && printer.log().stream().filter(e -> e.startsWith("NETWORK CONFIGURATION LABEL")).count() == 2
                && printer.log().stream().filter(e -> e.startsWith("DIRECTORY LABEL")).count() == 2);
    }

    @Test
    void refusesAPrinterThatIsNotLinkOsOrSpeaksNoKnownLanguage() throws Exception {
        // Each extra printer is stopped in finally, so a failed assertion does not leave it
        // running.
        PrinterStandIn other = start("--no-linkos");
        try {
            Cli.Result result = run("config", "localhost:" + other.rawPort());
            assertEquals(1, result.status());
            assertTrue(result.out().startsWith("The printer is not a LinkOs printer"));
        } finally {
            other.stop();
        }
        // A printer whose control language is unknown must be refused even by default --all.
        other = start("--language", "unknown");
        try {
            assertTrue(run("default", "localhost:" + other.rawPort(), "--all").out().startsWith("The printer's control language is unknown"));
        } finally {
            other.stop();
        }
    }
}
