/*
 * Runs the weblink command through the CLI against the shared printer from PrinterStandInTest,
 * with a local server socket as the weblink server. Each test sets both location settings, runs
 * the command and reads back the settings or output. Together they cover full success, slot
 * selection and a URL that nothing answers.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.commandline.internal.Cli;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigureWeblinkCommandTest extends PrinterStandInTest {

    private static ServerSocket server;
    private static String url;

    /** A weblink server that takes every connection. */
    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which goes into the URL.
        server = new ServerSocket(0);
        url = "http://localhost:" + server.getLocalPort() + "/weblink/";
        // Accepts connections until the socket is closed, when accept throws and the loop ends;
        // accepted sockets are never read.
        new Thread(() -> {
            try {
                while (true) {
                    server.accept();
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
    }

    @AfterAll
    static void stopServer() throws IOException {
        // Closing the socket ends the accepting thread.
        server.close();
    }

    private static void locations(String first, String second) {
        printer.setSetting("weblink.ip.conn1.location", first);
        printer.setSetting("weblink.ip.conn2.location", second);
    }

    @Test
    void setsALocationRestartsAndChecksThatThePrinterReachedIt() {
        // Both locations are empty, so auto selection picks location 1.
        locations("", "");
        Cli.Result result = run("weblink", tcp(), url, "-v");
        assertEquals(0, result.status(), result.out());
        // -v adds the step lines, and the output must end with the restart, reconnect and verify
        // messages followed by the success line.
        assertTrue(result.out().endsWith("Restarting printer\nConnecting to printer\nVerifying connection to Zebra Weblink server\n\nPrinter was successfully configured\n"));
        assertEquals(url, printer.setting("weblink.ip.conn1.location"));
        assertEquals("connected", printer.setting("weblink.ip.conn1.status"));
    }

    @Test
    void picksTheLocationThatHoldsTheUrlElseAnEmptyOneOrTheOneForced() {
        locations("http://other/", url);
        // The url already sits in location 2, so location 1 must stay unchanged.
        run("weblink", tcp(), url);
        assertEquals("http://other/", printer.setting("weblink.ip.conn1.location"));
        locations("http://other/", "");
        // Location 1 holds another URL and location 2 is empty, so location 2 gets the url.
        run("weblink", tcp(), url);
        assertEquals(url, printer.setting("weblink.ip.conn2.location"));
        locations("http://other/", "http://third/");
        // Both locations hold other URLs, so auto selection fails.
        assertTrue(run("weblink", tcp(), url).out().startsWith("Both weblink locations are in use"));
        run("weblink", tcp(), url, "-1");
        assertEquals(url, printer.setting("weblink.ip.conn1.location"));
    }

    @Test
    void failsWhenNothingAnswersTheUrl() throws IOException {
        int closed;
        // Binds and then closes a socket to get a port that is most likely no longer listening.
        try (ServerSocket unused = new ServerSocket(0)) {
            closed = unused.getLocalPort();
        }
        locations("", "");
        Cli.Result result = run("weblink", tcp(), "http://localhost:" + closed + "/", "--force_location_2");
        assertEquals(1, result.status());
        // The message names the forced slot 2 and the status the printer reported, unreachable.
        assertTrue(result.out().startsWith("The printer could not connect to http://localhost:" + closed + "/ (weblink.ip.conn2.status: unreachable)"), result.out());
    }
}
