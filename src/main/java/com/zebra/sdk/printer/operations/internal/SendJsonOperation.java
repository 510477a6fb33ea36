package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;

import java.nio.charset.StandardCharsets;

/**
 * Sends JSON ({}{"name":null} reads a setting, {}{"name":"value"} sets it) and returns the printer's answer.
 * Printers read JSON whatever their control language.
 */
public class SendJsonOperation {

    private final Connection connection;
    private final String json;

    public SendJsonOperation(Connection connection, PrinterLanguage language, String json) {
        this.connection = connection;
        this.json = json;
    }

    public String execute() throws ConnectionException {
        return new String(connection.sendAndWaitForResponse(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
