/*
 * The control languages a ZebraPrinter can be tagged with.
 */
package com.zebra.sdk.printer;

public enum PrinterLanguage {
    ZPL, LINE_PRINT
}
