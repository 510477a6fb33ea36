package com.zebra.sdk.comm;

import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;

/**
 * Waits for a restarting printer to come back, connects to it again and hands the new printer to a handler.
 */
public class ConnectionReestablisher {

    protected final Connection connection;
    protected final long timeout;

    public ConnectionReestablisher(Connection connection, long timeout) {
        this.connection = connection;
        this.timeout = timeout;
    }

    /**
     * Closes the old connection, then opens a new one to the same printer as soon as it answers again.
     *
     * @throws ConnectionException when the printer does not come back within the timeout.
     */
    public void reestablishConnection(PrinterReconnectionHandler handler) throws ConnectionException {
        String description = connection.toString();
        connection.close();
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            ConnectionA.sleep(500);
            Connection newConnection = ConnectionBuilder.build(description);
            try {
                newConnection.open();
                handler.printerOnline(ZebraPrinterFactory.getLinkOsPrinter(newConnection), description);
                return;
            } catch (ConnectionException e) {
                newConnection.close();
                if (System.currentTimeMillis() > deadline) {
                    throw new ConnectionException("The printer did not come back within " + timeout + " ms");
                }
            }
        }
    }
}
