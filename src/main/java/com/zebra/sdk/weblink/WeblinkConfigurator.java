/*
 * Runs weblink setup as one blocking call over a printer connection. It opens the connection,
 * reads both location settings, picks a slot, sets that slot's location and sends a reset. It then
 * waits for the printer to return through the connection's reestablisher and polls the slot's
 * status until it is connected or 30 seconds pass. Each step is announced to the updater before it
 * runs, and status turns to SUCCESSFULLY_COMPLETED only after the check passes. Connection and
 * interruption failures are rethrown as ZebraWeblinkException, and the connection in use at the
 * end is closed in every case.
 */
package com.zebra.sdk.weblink;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;

/**
 * Points one of a printer's weblink locations at a URL, restarts the printer and checks that it reached the URL.
 */
public class WeblinkConfigurator {

    private static final long RECONNECT_TIMEOUT = 60000;
    private static final long VERIFY_TIMEOUT = 30000;

    private final Connection connection;
    /**
     * Never reset, so once it is SUCCESSFULLY_COMPLETED it stays so for later calls on the same
     * instance.
     */
    private ConfigurationStatus status = ConfigurationStatus.IN_PROCESS;

    public WeblinkConfigurator(Connection connection) {
        this.connection = connection;
    }

    public ConfigurationStatus getStatus() {
        return status;
    }

    public void configure(String url, WeblinkAddressStrategy strategy, WeblinkConfigurationStateUpdater updater) throws ZebraWeblinkException {
        // A one-element array lets the reestablisher's lambda swap in the reconnected printer's
        // connection, and the status reads and the final close use that connection.
        Connection[] printerConnection = {connection};
        try {
            updater.updateState(WeblinkConfigurationState.ConnectToPrinter);
            connection.open();
            updater.updateState(WeblinkConfigurationState.GetSettings);
            String location1 = SGD.GET("weblink.ip.conn1.location", connection);
            String location2 = SGD.GET("weblink.ip.conn2.location", connection);
            String slot;
            if (strategy == WeblinkAddressStrategy.FORCE_CONNECTION_1) {
                slot = "1";
            } else if (strategy == WeblinkAddressStrategy.FORCE_CONNECTION_2) {
                slot = "2";
            } else if (url.equals(location1) || (location1.isEmpty() && !url.equals(location2))) {
                slot = "1";
            } else if (url.equals(location2) || location2.isEmpty()) {
                slot = "2";
            } else {
                throw new ZebraWeblinkException("Both weblink locations are in use; force one of them to replace it");
            }
            // From here slot is the setting prefix, e.g. "weblink.ip.conn2.", to which location
            // and status are appended.
            slot = "weblink.ip.conn" + slot + ".";
            updater.updateState(WeblinkConfigurationState.ConfigureWeblink);
            updater.progressUpdate("Setting " + slot + "location to " + url);
            SGD.SET(slot + "location", url, connection);
            updater.updateState(WeblinkConfigurationState.RestartPrinter);
            // Sent as raw bytes with no response read, since the printer restarts on it.
            connection.write("! U1 do \"device.reset\" \"\"\r\n".getBytes());
            updater.updateState(WeblinkConfigurationState.ReconnectToPrinter);
            // Blocks for up to 60 seconds, and the callback records the reconnected printer's
            // connection.
            connection.getConnectionReestablisher(RECONNECT_TIMEOUT).reestablishConnection((printer, description) -> printerConnection[0] = printer.getConnection());
            updater.updateState(WeblinkConfigurationState.VerifyWeblinkConnection);
            // The 30-second budget starts after reconnection, and an empty or "connecting" status
            // is polled every 500 ms, while any other value ends the loop at once.
            long deadline = System.currentTimeMillis() + VERIFY_TIMEOUT;
            String state = SGD.GET(slot + "status", printerConnection[0]);
            while ((state.isEmpty() || state.equals("connecting")) && System.currentTimeMillis() < deadline) {
                Thread.sleep(500);
                state = SGD.GET(slot + "status", printerConnection[0]);
            }
            // Only "connected" succeeds, so a timeout that is still "connecting" fails here with
            // that status in the message.
            if (!state.equals("connected")) {
                throw new ZebraWeblinkException("The printer could not connect to " + url + " (" + slot + "status: " + state + ")");
            }
            status = ConfigurationStatus.SUCCESSFULLY_COMPLETED;
            // VerifyWeblinkConnection is reported a second time, after success.
            updater.updateState(WeblinkConfigurationState.VerifyWeblinkConnection);
        } catch (ConnectionException | InterruptedException e) {
            // Only the message carries over, not the original exception.
            throw new ZebraWeblinkException(e.getMessage());
        } finally {
            try {
                // Closes whichever connection is current, which is the reconnected one if it was
                // replaced, and ignores failures to close.
                printerConnection[0].close();
            } catch (ConnectionException e) {
                // already closed
            }
        }
    }
}
