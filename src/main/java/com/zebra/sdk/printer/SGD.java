package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;

/**
 * Set-get-do commands, which read and change a printer's settings and run its actions.
 */
public class SGD {

    public static void SET(String name, String value, Connection connection) throws ConnectionException {
        connection.write(command("setvar", name, value));
    }

    /** @return the setting's value, "?" when the printer does not know it. */
    public static String GET(String name, Connection connection) throws ConnectionException {
        return new String(connection.sendAndWaitForResponse(command("getvar", name, null)), StandardCharsets.UTF_8).trim().replaceAll("^\"|\"$", "");
    }

    /** @return what the action answers. */
    public static String DO(String name, String value, Connection connection) throws ConnectionException {
        return new String(connection.sendAndWaitForResponse(command("do", name, value)), StandardCharsets.UTF_8);
    }

    static byte[] command(String verb, String name, String value) {
        return String.format("! U1 %s \"%s\"%s\r\n", verb, name, value == null ? "" : " \"" + value + "\"").getBytes(StandardCharsets.UTF_8);
    }
}
