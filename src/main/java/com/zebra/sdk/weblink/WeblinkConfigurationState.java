/*
 * Steps reported to the updater, in the order configure runs them.
 */
package com.zebra.sdk.weblink;

public enum WeblinkConfigurationState {
    ConnectToPrinter, GetSettings, ConfigureWeblink, RestartPrinter, ReconnectToPrinter, VerifyWeblinkConnection
}
