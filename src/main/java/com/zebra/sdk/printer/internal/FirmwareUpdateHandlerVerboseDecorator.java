/*
 * Wraps another firmware update handler. Each callback first writes a formatted console line, but
 * only when verbose is set, and then hands the same arguments to the wrapped handler, so the
 * wrapped handler gets every event either way. The progress lines overwrite one another, and the
 * download-complete message closes that line before starting its own.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

/**
 * Prints a firmware update's progress when verbose, and passes each event on.
 */
public class FirmwareUpdateHandlerVerboseDecorator implements FirmwareUpdateHandler {

    private final boolean verbose;
    private final String address;
    private final String firmwareFile;
    private final FirmwareUpdateHandler handler;

    public FirmwareUpdateHandlerVerboseDecorator(boolean verbose, String address, String firmwareFile, FirmwareUpdateHandler handler) {
        this.verbose = verbose;
        this.address = address;
        this.firmwareFile = firmwareFile;
        this.handler = handler;
    }

    @Override
    public void printerOnline(ZebraPrinterLinkOs printer, String connectionString) {
        print("Printer %s is online again%n", connectionString);
        handler.printerOnline(printer, connectionString);
    }

    @Override
    public void progressUpdate(int percentComplete, int weight) {
        print("\rSending %s to %s: %d%%", firmwareFile, address, percentComplete);
        handler.progressUpdate(percentComplete, weight);
    }

    @Override
    public void firmwareDownloadComplete() {
        // The leading %n ends the progress line, which progressUpdate leaves without a newline.
        print("%nFirmware sent, waiting for the printer to restart%n");
        handler.firmwareDownloadComplete();
    }

    private void print(String format, Object... args) {
        if (verbose) {
            System.out.format(format, args);
        }
    }
}
