/*
 * Checked exception with a fixed message saying the printer is not LinkOs.
 */
package com.zebra.sdk.printer;

public class NotALinkOsPrinterException extends Exception {

    public NotALinkOsPrinterException() {
        super("The printer is not a LinkOs printer");
    }
}
