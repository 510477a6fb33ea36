package com.zebra.sdk.util.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * The size, CRC-16 (CCITT, polynomial 0x1021, initial value 0) and 16-bit checksum (sum of the bytes) of a file.
 */
public class PrinterFileMetadata {

    private final int size;
    private int crc;
    private int checksum;

    public PrinterFileMetadata(InputStream file) throws IOException {
        byte[] data = file.readAllBytes();
        size = data.length;
        for (byte b : data) {
            checksum = (checksum + (b & 0xFF)) & 0xFFFF;
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
    }

    public int getSize() {
        return size;
    }

    public int getCrc() {
        return crc;
    }

    public int getChecksum() {
        return checksum;
    }
}
