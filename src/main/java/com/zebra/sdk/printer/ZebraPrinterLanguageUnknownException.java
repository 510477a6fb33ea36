/*
 * Checked exception with a fixed message, for a printer whose reported control language is not
 * recognised.
 */
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {

    public ZebraPrinterLanguageUnknownException() {
        super("The printer's control language is unknown");
    }
}
