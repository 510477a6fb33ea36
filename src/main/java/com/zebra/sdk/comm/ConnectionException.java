/*
 * Checked exception for connection failures; the cause constructor reuses the cause's message.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
