/*
 * Checked exception carrying only a weblink configuration failure's message.
 */
package com.zebra.sdk.weblink;

public class ZebraWeblinkException extends Exception {

    public ZebraWeblinkException(String message) {
        super(message);
    }
}
