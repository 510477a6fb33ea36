package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

/**
 * A printer on a connection, with the control language that it speaks.
 */
public class ZebraPrinter {

    protected final Connection connection;
    protected final PrinterLanguage language;

    public ZebraPrinter(Connection connection, PrinterLanguage language) {
        this.connection = connection;
        this.language = language;
    }

    public Connection getConnection() {
        return connection;
    }

    public PrinterLanguage getPrinterControlLanguage() {
        return language;
    }
}
