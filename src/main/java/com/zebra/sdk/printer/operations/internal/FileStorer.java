package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stores files on a printer's drives, each behind its CISDF header. Every printer that the LinkOs classes serve
 * takes them this way, whatever its language.
 */
public class FileStorer {

    private final List<PrinterFileDescriptor> files;
    private final Connection connection;

    public FileStorer(List<PrinterFileDescriptor> files, Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.files = files;
        this.connection = connection;
    }

    public void execute() throws ConnectionException, IOException {
        for (PrinterFileDescriptor file : files) {
            connection.write(FileWrapper.createCisdfHeader(file).getBytes(StandardCharsets.UTF_8));
            connection.write(file.getFileContents().readAllBytes());
        }
    }
}
