package com.zebra.sdk.comm;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A connection to a printer's TLS port. It trusts the certificates of the JVM's trust store
 * (javax.net.ssl.trustStore).
 */
public class TlsConnection extends TcpConnection {

    public static final int DEFAULT_TLS_PORT = 9143;

    public TlsConnection(String address, int port) {
        super(address, port);
    }

    @Override
    protected Socket createSocket() throws IOException {
        SSLSocket socket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(super.createSocket(), address, port, true);
        socket.startHandshake();
        return socket;
    }

    @Override
    public String toString() {
        return "TLS" + super.toString().substring(3);
    }
}
