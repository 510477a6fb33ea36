/*
 * Before any test, points the shared printer at a CloudStandIn through the weblink command and
 * builds the REMOTE:<id>:<rmi port> address the tests use. Commands and Connection objects given
 * that address are expected to reach the printer through the cloud's RMI registry. The results are
 * still checked on the printer's own log, files and settings. Tests that change sensors clear them
 * again, since the printer and the cloud stay up for the whole class.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.settings.AlertCondition;

import java.net.ServerSocket;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CloudStandIn;

/**
 * Commands and connections that reach the printer stand-in through the cloud stand-in, which the weblink command
 * points it at.
 */
class RemoteCommandsTest extends PrinterStandInTest {

    private static int rmiPort;
    private static String id;
    private static String remote;

    @BeforeAll
    static void connectThePrinterToTheCloud() throws Exception {
        // Opens a socket on port 0 only to learn a free port number for the RMI registry, then
        // closes it so the registry can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            rmiPort = free.getLocalPort();
        }
        // A weblink port of 0 takes any free port, which weblinkPort then reports.
        CloudStandIn cloud = CloudStandIn.start(rmiPort, 0);
        assertEquals(0, run("weblink", tcp(), "http://localhost:" + cloud.weblinkPort() + "/").status());
        // Every remote address is built from the printer's device.unique_id setting.
        id = printer.setting("device.unique_id");
        remote = "REMOTE:" + id + ":" + rmiPort;
    }

    @Test
    void commandsReachTheRemotePrinter() {
        assertEquals("Ready to print\n", run("status", remote).out());
        run("send", remote, "^XA^FDremote^FS^XZ");
        awaitLog("LABEL x1 ^XA^FDremote^FS^XZ");
        // The test expects media.type to be at its default, since no test in this class changes
        // it.
        assertEquals("{\"media.type\":\"continuous\"}\n", run("sendJSON", remote, "{}{\"media.type\":null}").out());
        // The file is put straight into the printer so ls and get can be checked against known
        // content.
        printer.files().put("E:REMOTE.ZPL", "^XA^XZ".getBytes());
        assertEquals("E:REMOTE.ZPL\n", run("ls", remote, "E:REMOTE.*").out());
        assertEquals("^XA^XZ", run("get", remote, "E:REMOTE.ZPL").out());
    }

    @Test
    void sendJsonOverTheSettingsChannel() {
        // A REMOTE_STATUS address goes over the settings channel instead of the raw one.
        assertEquals("{\"device.unique_id\":\"" + id + "\"}\n", run("sendJSON", "REMOTE_STATUS:" + id + ":" + rmiPort, "{}{\"device.unique_id\":null}").out());
    }

    @Test
    void aPrinterThatTheCloudDoesNotHoldIsRefused() {
        // An id the cloud holds no channel for must give this message.
        assertTrue(run("status", "REMOTE:NOSUCHPRINTER:" + rmiPort).out().startsWith("Printer NOSUCHPRINTER is not connected to the Zebra servlet"));
    }

    @Test
    void aRestartedPrinterIsFoundAgain() throws Exception {
        // The RESTART entries are counted first, so the final check depends only on the resets
        // made here.
        long restarts = printer.log().stream().filter("RESTART"::equals).count();
        for (String kind : new String[] {"REMOTE:", "REMOTE_STATUS:"}) {
            Connection connection = ConnectionBuilder.build(kind + id + ":" + rmiPort);
            connection.open();
            run("reset", remote, "--printer");
            ZebraPrinterLinkOs[] online = new ZebraPrinterLinkOs[1];
            // Waits up to 20000 ms for the printer to come back after the reset. The callback
            // stores the printer it finds in a one-element array, because a lambda cannot assign a
            // local variable.
            connection.getConnectionReestablisher(20000).reestablishConnection((printerOnline, description) -> online[0] = printerOnline);
            assertTrue(online[0].getConnection().isConnected(), kind);
        }
        // Two passes of the loop make two resets, so exactly two new RESTART entries are expected.
        assertEquals(restarts + 2, printer.log().stream().filter("RESTART"::equals).count());
    }

    @Test
    void alertsReachTheMonitorUntilItUnregisters() throws Exception {
        RemoteConnection connection = (RemoteConnection) ConnectionBuilder.build(remote);
        connection.open();
        // Alerts arrive on RMI threads, so the list must tolerate concurrent adds.
        List<AlertCondition> alerts = new CopyOnWriteArrayList<>();
        AlertMonitorI monitor = (printerId, condition) -> alerts.add(condition);
        // Exporting the monitor lets the cloud call it back over RMI.
        UnicastRemoteObject.exportObject(monitor, 0);
        HashSet<AlertCondition> conditions = new HashSet<>(Set.of(AlertCondition.HEAD_OPEN));
        connection.registerForAlerts(conditions, monitor);
        // Paper out is raised too but was not registered for, so only HEAD_OPEN may arrive.
        printer.setSensor("paper_out", true);
        printer.setSensor("head_open", true);
        await("the head open alert", () -> alerts.contains(AlertCondition.HEAD_OPEN));
        // After unregistering, head open is cleared and raised again. The half-second sleep gives
        // any alert still delivered time to land before the list must still hold just the first
        // one.
        connection.unregisterForAlerts(conditions, monitor);
        printer.setSensor("head_open", false);
        printer.setSensor("head_open", true);
        Thread.sleep(500);
        assertEquals(List.of(AlertCondition.HEAD_OPEN), alerts);
        // Clears both sensors so later tests on the shared printer start with none set.
        printer.setSensor("paper_out", false);
        printer.setSensor("head_open", false);
    }
}
