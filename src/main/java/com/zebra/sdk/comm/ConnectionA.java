package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

/**
 * The parts that all connections share: the read timeouts, and waiting for an answer.
 */
public abstract class ConnectionA implements Connection {

    private static final Logger LOG = Logger.getLogger(ConnectionA.class.getName());

    protected boolean isConnected;
    /** Milliseconds to wait for the first byte of an answer. */
    protected int maxTimeoutForRead = 5000;
    /** Milliseconds without new data after which an answer is complete. */
    protected int timeToWaitForMoreData = 500;

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public byte[] sendAndWaitForResponse(byte[] data) throws ConnectionException {
        write(data);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + maxTimeoutForRead;
        while (bytesAvailable() == 0 && System.currentTimeMillis() < deadline) {
            sleep(10);
        }
        deadline = System.currentTimeMillis() + timeToWaitForMoreData;
        while (System.currentTimeMillis() < deadline) {
            if (bytesAvailable() > 0) {
                answer.writeBytes(read());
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
            Thread.currentThread().interrupt();
        }
    }
}
