package com.zebra.sdk.comm;

/**
 * A connection to a printer.
 */
public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void write(byte[] data, int offset, int length) throws ConnectionException;

    /** @return the bytes available now, without waiting. */
    byte[] read() throws ConnectionException;

    byte[] read(int maxBytes) throws ConnectionException;

    /** @return the next byte, or -1 when none is available. */
    int readChar() throws ConnectionException;

    boolean isConnected();

    int bytesAvailable() throws ConnectionException;

    String getSimpleConnectionName();

    ConnectionReestablisher getConnectionReestablisher(long timeout) throws ConnectionException;

    /**
     * Writes the data and waits for the printer's answer: up to the connection's maximum read timeout for the
     * first byte, then until no more data arrives within its time to wait for more data.
     *
     * @return the answer, empty when the printer sent none.
     */
    byte[] sendAndWaitForResponse(byte[] data) throws ConnectionException;
}
