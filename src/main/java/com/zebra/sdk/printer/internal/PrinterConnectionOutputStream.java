/*
 * Adapts a printer connection to java.io.OutputStream, so stream-writing code such as the font
 * converters can send bytes straight to the printer. Every write ends in connection.write, and
 * connection failures surface as IOException. The stream does not open the connection itself;
 * callers open and close it through openPrinterConnection and closePrinterConnection.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes to a printer.
 */
public class PrinterConnectionOutputStream extends OutputStream {

    private final Connection connection;

    public PrinterConnectionOutputStream(String connectionString) throws ConnectionException {
        this(ConnectionBuilder.build(connectionString));
    }

    public PrinterConnectionOutputStream(Connection connection) {
        this.connection = connection;
    }

    public void openPrinterConnection() throws ConnectionException {
        connection.open();
    }

    public void closePrinterConnection() throws ConnectionException {
        connection.close();
    }

    @Override
    public void write(int b) throws IOException {
        // Single bytes go through the array overload so that all writes share one error
        // translation, and only the low 8 bits of b are sent.
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        try {
            connection.write(data, offset, length);
        } catch (ConnectionException e) {
            // The ConnectionException is kept as the cause.
            throw new IOException(e);
        }
    }
}
