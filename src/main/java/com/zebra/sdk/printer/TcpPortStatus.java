/*
 * Holds one row of a printer's port status as strings and prints it as a fixed-width line.
 */
package com.zebra.sdk.printer;

/**
 * One of a printer's TCP ports: listening, or in a connection with a remote host.
 */
public class TcpPortStatus {

    private final String portNumber;
    private final String printerPort;
    private final String status;
    private final String remoteIpAddress;
    private final String remotePort;

    public TcpPortStatus(String portNumber, String printerPort, String status, String remoteIpAddress, String remotePort) {
        this.portNumber = portNumber;
        this.printerPort = printerPort;
        this.status = status;
        this.remoteIpAddress = remoteIpAddress;
        this.remotePort = remotePort;
    }

    @Override
    public String toString() {
        // Columns are left-justified to 6, 4 and 12 characters; the remote column is empty when
        // remoteIpAddress is empty, otherwise the address and remotePort joined by a colon.
        return String.format("%-6s %-4s %-12s %s", portNumber, printerPort, status, remoteIpAddress.isEmpty() ? "" : remoteIpAddress + ":" + remotePort);
    }
}
