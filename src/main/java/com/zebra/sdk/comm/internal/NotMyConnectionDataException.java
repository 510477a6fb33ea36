/*
 * Checked exception that carries only a message.
 */
package com.zebra.sdk.comm.internal;

public class NotMyConnectionDataException extends Exception {

    public NotMyConnectionDataException(String message) {
        super(message);
    }
}
