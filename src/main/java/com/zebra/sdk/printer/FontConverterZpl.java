/*
 * Wraps raw font bytes in a ~DY header that gives the name, a type letter and the byte count, then
 * writes the header and the bytes to the stream.
 */
package com.zebra.sdk.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes fonts as ~DY downloads, which store them on a printer's drive.
 */
public class FontConverterZpl {

    public static void saveAsTtfPrinterFont(InputStream font, OutputStream out, String name) throws IOException {
        saveAsPrinterFont(font, out, name, 'T');
    }

    public static void saveAsTtePrinterFont(InputStream font, OutputStream out, String name) throws IOException {
        saveAsPrinterFont(font, out, name, 'E');
    }

    private static void saveAsPrinterFont(InputStream font, OutputStream out, String name, char type) throws IOException {
        byte[] data = font.readAllBytes();
        // The count is the font's length, so 5000 bytes named NAME gives "~DYNAME,B,T,5000,,"
        // before the data.
        out.write(String.format("~DY%s,B,%c,%d,,", name, type, data.length).getBytes());
        out.write(data);
        out.flush();
    }
}
