package com.zebra.sdk.util.internal;

import java.io.InputStream;

/**
 * A file to be stored on a printer: its contents, its name on the printer (e.g. E:CERTCLN.NRD) and its metadata.
 */
public class PrinterFileDescriptor {

    private final InputStream fileContents;
    private final String fileName;
    private final PrinterFileMetadata metadata;

    public PrinterFileDescriptor(InputStream fileContents, String fileName, PrinterFileMetadata metadata) {
        this.fileContents = fileContents;
        this.fileName = fileName;
        this.metadata = metadata;
    }

    public InputStream getFileContents() {
        return fileContents;
    }

    public String getFileName() {
        return fileName;
    }

    public PrinterFileMetadata getMetadata() {
        return metadata;
    }
}
