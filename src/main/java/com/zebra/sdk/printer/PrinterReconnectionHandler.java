package com.zebra.sdk.printer;

/**
 * Told when a restarted printer is online again.
 */
public interface PrinterReconnectionHandler {

    /**
     * @param printer          the printer, on its new connection.
     * @param connectionString the description of that connection.
     */
    void printerOnline(ZebraPrinterLinkOs printer, String connectionString);
}
