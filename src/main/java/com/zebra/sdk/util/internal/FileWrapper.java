package com.zebra.sdk.util.internal;

public class FileWrapper {

    /**
     * @return the header that stores the bytes after it on the printer: "! CISDFCRC16", then the CRC-16, the name,
     *         the size and the checksum, a CRLF-ended line each.
     */
    public static String createCisdfHeader(PrinterFileDescriptor file) {
        PrinterFileMetadata metadata = file.getMetadata();
        return String.format("! CISDFCRC16\r\n%04X\r\n%s\r\n%08X\r\n%04X\r\n", metadata.getCrc(), file.getFileName(), metadata.getSize(), metadata.getChecksum());
    }
}
