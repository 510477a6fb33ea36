/*
 * Base behaviour for connections that read from a buffered input stream and write to an output
 * stream, which subclasses open and assign to in and out. Reads never block: they take only what
 * available() reports. sendAndWaitForResponse builds on write, bytesAvailable and read, so
 * subclasses that override those, such as the spooler connection, reuse the same waiting logic.
 */
package com.zebra.sdk.comm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * The parts that all connections share: the read timeouts and waiting for an answer; and reading and writing
 * for the connections that open a pair of streams.
 */
public abstract class ConnectionA implements Connection {

    private static final Logger LOG = Logger.getLogger(ConnectionA.class.getName());

    /**
     * Set by subclasses' open and cleared by close; it guards repeated opens.
     */
    protected boolean isConnected;
    /** Milliseconds to wait for the first byte of an answer. */
    protected int maxTimeoutForRead = 5000;
    /** Milliseconds without new data after which an answer is complete. */
    protected int timeToWaitForMoreData = 500;
    protected BufferedInputStream in;
    protected OutputStream out;

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void close() throws ConnectionException {
        isConnected = false;
        try {
            if (in != null) {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        write(data, 0, data.length);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        try {
            out.write(data, offset, length);
            // Flushes after every write so commands reach the printer immediately rather than
            // waiting in a buffer.
            out.flush();
            writeToLogStream(data, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public byte[] read() throws ConnectionException {
        return read(Integer.MAX_VALUE);
    }

    @Override
    public byte[] read(int maxBytes) throws ConnectionException {
        try {
            // Reads no more than is already buffered, so it returns an empty array instead of
            // blocking when nothing has arrived.
            return in.readNBytes(Math.min(bytesAvailable(), maxBytes));
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public int readChar() throws ConnectionException {
        try {
            // Returns -1 both when no data is pending and at end of stream.
            return bytesAvailable() > 0 ? in.read() : -1;
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public int bytesAvailable() throws ConnectionException {
        try {
            return in.available();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeout) throws ConnectionException {
        return new ConnectionReestablisher(this, timeout);
    }

    @Override
    public byte[] sendAndWaitForResponse(byte[] data) throws ConnectionException {
        write(data);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // Phase one polls every 10 ms for up to maxTimeoutForRead for a first byte. If none
        // arrives, phase two still runs once and the result is empty.
        long deadline = System.currentTimeMillis() + maxTimeoutForRead;
        while (bytesAvailable() == 0 && System.currentTimeMillis() < deadline) {
            sleep(10);
        }
        deadline = System.currentTimeMillis() + timeToWaitForMoreData;
        while (System.currentTimeMillis() < deadline) {
            if (bytesAvailable() > 0) {
                answer.writeBytes(read());
                // Each chunk restarts the quiet window. With the defaults, a first byte at 1200 ms
                // followed by chunks every 100 ms ends 500 ms after the last chunk.
                deadline = System.currentTimeMillis() + timeToWaitForMoreData;
            } else {
                sleep(10);
            }
        }
        return answer.toByteArray();
    }

    /**
     * Logs the data written to this connection at the FINE level.
     */
    protected void writeToLogStream(byte[] data, int offset, int length) {
        LOG.fine(() -> "wrote to " + this + ": " + new String(data, offset, length));
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
