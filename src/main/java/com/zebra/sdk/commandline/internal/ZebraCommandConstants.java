/*
 * Options and groups shared by the commands. CommandLineMain adds VERBOSE_OPTION to each command
 * before parsing.
 */
package com.zebra.sdk.commandline.internal;

import com.zebra.sdk.util.internal.Range;

/**
 * Options and argument ranges shared by the commands.
 */
public class ZebraCommandConstants {

    /**
     * These three options have no short name.
     */
    public static final Option DRIVER_OPTION = new Option(null, "driver", "Connect through the printer driver of the given name");
    public static final Option TCP_OPTION = new Option(null, "tcp", "Connect over TCP");
    public static final Option TLS_OPTION = new Option(null, "tls", "Connect over TLS");
    public static final Option VERBOSE_OPTION = new Option("v", "verbose", "Verbose output");
    public static final Option SILENT_OPTION = new Option("s", "silent", "Do not print the printer's response");

    /**
     * At most one of --driver, --tcp and --tls may be given.
     */
    public static final OptionGroup TCP_USB_GROUP = new OptionGroup().createGroup(DRIVER_OPTION, TCP_OPTION, TLS_OPTION);

    public static final Range ZERO_ARG_RANGE = new Range(0, 0);
    public static final Range ONE_ARG_RANGE = new Range(1, 1);
    public static final Range TWO_ARG_RANGE = new Range(2, 2);
}
