package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.internal.PrinterConnectionOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A printer that runs the LinkOs operating system, which stores fonts and takes firmware updates.
 */
public class ZebraPrinterLinkOs extends ZebraPrinter {

    private static final long DEFAULT_FIRMWARE_TIMEOUT = 600000;
    private static final int FIRMWARE_CHUNK = 64 * 1024;

    private final LinkOsInformation linkOsInformation;

    public ZebraPrinterLinkOs(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        super(connection, language);
        this.linkOsInformation = linkOsInformation;
    }

    public LinkOsInformation getLinkOsInformation() {
        return linkOsInformation;
    }

    public void downloadTtfFont(InputStream font, String name) throws IOException {
        FontConverterZpl.saveAsTtfPrinterFont(font, new PrinterConnectionOutputStream(connection), name);
    }

    public void downloadTteFont(InputStream font, String name) throws IOException {
        FontConverterZpl.saveAsTtePrinterFont(font, new PrinterConnectionOutputStream(connection), name);
    }

    /**
     * Sends a firmware file, then waits for the printer to restart and come back online.
     *
     * @param timeout milliseconds to wait for the printer to come back; 0 waits 600,000.
     */
    public void updateFirmwareUnconditionally(String firmwareFile, long timeout, FirmwareUpdateHandler handler) throws IOException, ConnectionException {
        byte[] firmware = Files.readAllBytes(Path.of(firmwareFile));
        for (int offset = 0; offset < firmware.length; offset += FIRMWARE_CHUNK) {
            int length = Math.min(FIRMWARE_CHUNK, firmware.length - offset);
            connection.write(firmware, offset, length);
            handler.progressUpdate((int) (100L * (offset + length) / firmware.length), length);
        }
        handler.firmwareDownloadComplete();
        connection.getConnectionReestablisher(timeout == 0 ? DEFAULT_FIRMWARE_TIMEOUT : timeout).reestablishConnection(handler);
    }
}
