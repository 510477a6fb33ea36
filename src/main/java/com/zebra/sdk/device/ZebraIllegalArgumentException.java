/*
 * Checked exception that holds only a message, passed straight to Exception.
 */
package com.zebra.sdk.device;

public class ZebraIllegalArgumentException extends Exception {

    public ZebraIllegalArgumentException(String message) {
        super(message);
    }
}
