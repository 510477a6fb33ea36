package com.zebra.sdk.printer;

/**
 * Told of a firmware update's progress.
 */
public interface FirmwareUpdateHandler extends PrinterReconnectionHandler {

    void progressUpdate(int percentComplete, int weight);

    void firmwareDownloadComplete();
}
