/*
 * A socket connection to a host and port. open connects through createSocket, which TlsConnection
 * overrides, and then wraps the socket's streams for ConnectionA. bytesAvailable peeks for one
 * byte when nothing is buffered, because buffered counts alone can miss pending data.
 */
package com.zebra.sdk.comm;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A connection to a printer's raw TCP port.
 */
public class TcpConnection extends ConnectionA {

    public static final int DEFAULT_ZPL_TCP_PORT = 9100;

    protected final String address;
    protected final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    protected Socket createSocket() throws IOException {
        Socket newSocket = new Socket();
        // Reuses maxTimeoutForRead as the connect timeout.
        newSocket.connect(new InetSocketAddress(address, port), maxTimeoutForRead);
        return newSocket;
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected) {
            return;
        }
        try {
            socket = createSocket();
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            isConnected = true;
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public int bytesAvailable() throws ConnectionException {
        try {
            if (in.available() == 0) {
                // Encrypted streams count only what they have decrypted, so look for one byte briefly.
                socket.setSoTimeout(1);
                // Marking before the probe read lets reset push the byte back into the buffer, so
                // available() then counts it and no data is lost.
                in.mark(1);
                try {
                    if (in.read() >= 0) {
                        in.reset();
                    }
                } catch (SocketTimeoutException e) {
                    // nothing has arrived
                } finally {
                    // Restores 0, meaning no timeout, for any later blocking reads.
                    socket.setSoTimeout(0);
                }
            }
            return in.available();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public String getSimpleConnectionName() {
        return address + ":" + port;
    }

    @Override
    public String toString() {
        // Brackets IPv6 hosts so that ConnectionBuilder can parse the string back, as reconnecting
        // does with toString.
        return "TCP:" + (address.contains(":") ? "[" + address + "]" : address) + ":" + port;
    }
}
