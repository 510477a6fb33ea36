package com.zebra.sdk.comm;

/**
 * A connection to a printer's status (settings) channel.
 */
public abstract class ConnectionStatusA extends ConnectionA {
}
