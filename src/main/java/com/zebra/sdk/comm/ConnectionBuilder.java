/*
 * Parses a connection description and returns an unopened connection of the matching type. The
 * text before the first colon selects the type and the rest is passed on. Network addresses are
 * split into host and port by network, which also handles bracketed IPv6 literals. Remote types
 * are built reflectively from a ConnectionInfo wrapping the remainder.
 */
package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.remote.comm.RemoteStatusConnection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Builds a connection from its description: "TCP:host[:port]", "TLS:host[:port]", "USB:printerName",
 * "USB_DIRECT:devicePath", "REMOTE:id[:port]", "REMOTE_STATUS:id[:port]", or a plain "host[:port]", which is
 * TLS on port 9143 and TCP on any other (9100 by default).
 */
public class ConnectionBuilder {

    public static Connection build(String description) throws ConnectionException {
        // The limit of 2 keeps later colons in the data; for example, "REMOTE:abc:1234" gives
        // "REMOTE" and "abc:1234".
        String[] parts = description.trim().split(":", 2);
        String data = parts.length == 2 ? parts[1] : "";
        switch (parts[0].toUpperCase()) {
            case "TCP":
                return network(data, false);
            case "TLS":
                return network(data, true);
            case "USB":
                return new DriverPrinterConnection(data);
            case "USB_DIRECT":
                return new UsbDirectConnection(data);
            case "REMOTE":
                return remote(RemoteConnection.class, data);
            case "REMOTE_STATUS":
                return remote(RemoteStatusConnection.class, data);
            default:
                return network(description.trim(), null);
        }
    }

    /**
     * @param tls true for TLS, false for TCP, null to choose by the port
     */
    private static Connection network(String address, Boolean tls) {
        String host = address;
        String port = null;
        // "[fe80::1]:6101" gives host fe80::1 and port 6101; a bracketed address with no port
        // suffix leaves port null.
        if (address.startsWith("[") && address.contains("]")) {
            host = address.substring(1, address.indexOf(']'));
            String rest = address.substring(address.indexOf(']') + 1);
            port = rest.startsWith(":") ? rest.substring(1) : null;
        } else if (address.indexOf(':') >= 0 && address.indexOf(':') == address.lastIndexOf(':')) {
            host = address.substring(0, address.indexOf(':'));
            port = address.substring(address.indexOf(':') + 1);
        }
        if (tls == null) {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, which is
            // unchecked and not a ConnectionException.
            tls = port != null && Integer.parseInt(port) == TlsConnection.DEFAULT_TLS_PORT;
        }
        if (tls) {
            return new TlsConnection(host, port == null ? TlsConnection.DEFAULT_TLS_PORT : Integer.parseInt(port));
        }
        return new TcpConnection(host, port == null ? TcpConnection.DEFAULT_ZPL_TCP_PORT : Integer.parseInt(port));
    }

    private static Connection remote(Class<? extends Connection> type, String data) throws ConnectionException {
        try {
            Constructor<? extends Connection> constructor = type.getDeclaredConstructor(ConnectionInfo.class);
            // Allows constructors that are not public to be invoked.
            constructor.setAccessible(true);
            return constructor.newInstance(new ConnectionInfo(data));
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own exception so the caller sees its message rather than
            // the reflection wrapper.
            throw new ConnectionException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ConnectionException(e);
        }
    }
}
