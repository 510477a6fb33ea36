/*
 * Implements the "update" command, which sends a firmware file to a printer. run opens a
 * connection, reads the firmware version the printer reports and the version embedded in the file,
 * and starts the download only when they differ or the force option is given. The download goes
 * through a Link-OS printer object and a handler wrapped in a verbose decorator. The handler's
 * callbacks write into the connection and firmwareDownloadComplete fields, which the error and
 * cleanup paths read afterwards. The finally blocks close whatever connection the field holds at
 * that moment.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.NotALinkOsPrinterException;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.internal.FirmwareUpdateHandlerVerboseDecorator;
import com.zebra.sdk.printer.internal.FirmwareUtil;
import com.zebra.sdk.util.internal.Range;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The command line to update the firmware on a Zebra printer.
 */
public class FirmwareUpdateCommand extends Command {

    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int FIRMWARE_FILE_INDEX = 1;
    /**
     * Takes a millisecond value; run parses it with Long.parseLong, so a non-numeric argument
     * throws NumberFormatException before any connection is built.
     */
    private static final Option TIMEOUT_OPTION = new Option("t", "timeout", "Timeout for the firmware to download, defaults to 600,000 (10 mins)").addArg("mills", true);
    /**
     * Skips the version comparison in run, so the file is sent even when the printer already
     * reports the same version.
     */
    public static final Option FORCE_OPTION = new Option("f", "force", "Update firmware even if the printer is up to date");
    /**
     * Set by the handler callback when the download finishes; the catch block in run reads it to
     * decide whether to print a trailing newline.
     */
    private boolean firmwareDownloadComplete = false;
    /**
     * Kept as a field rather than a local so the anonymous handler can replace it with the
     * connection of the printer that comes back online; every close call in run acts on the
     * current value.
     */
    private Connection connection = null;

    /**
     * Constructor for update firmware command
     */
    public FirmwareUpdateCommand() {
        options.add(TIMEOUT_OPTION);
        options.add(FORCE_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);

        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "update";
    }

    @Override
    public String getDescription() {
        return "Updates the firmware on the printer";
    }

    @Override
    public void run(final ParsedArguments arguments) throws Exception {
        // Without the timeout option, 0 is passed through to updateFirmwareUnconditionally; with
        // "--timeout 600000" the value passed is 600000.
        long timeout = arguments.containsOption(TIMEOUT_OPTION)
                       ? Long.parseLong(arguments.getOptionArgument(TIMEOUT_OPTION))
                       : 0;
        final String printerAddress = getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX));
        final String firmwareFile = arguments.getArg(FIRMWARE_FILE_INDEX);
        verbosePrint("Starting firmware update, this may take a while.");
        // The connection is opened before the outer try, so the outer finally runs only if open
        // succeeded.
        connection = ConnectionBuilder.build(printerAddress);
        connection.open();

        try {
            // The printer's version is queried over the open connection before the file is read,
            // and both values feed the comparison below.
            final String currentFirmwareVersion = FirmwareUtil.getFWVersionFromPrinterConnection(connection);
            final String fileFirmwareVersion;
            // try-with-resources closes the file stream as soon as the version has been extracted;
            // the update call later receives the file path, not this stream.
            try (InputStream fwStream = new FileInputStream(firmwareFile)) {
                fileFirmwareVersion = FirmwareUtil.extractFirmwareVersion(fwStream);
            }
            // The force option short-circuits the comparison; otherwise the update runs only when
            // firmwareVersionsMatch reports a mismatch. For example, matching versions without -f
            // take the else branch and only print a notice.
            final boolean doFw = arguments.containsOption(FORCE_OPTION)
                                 || !FirmwareUtil.firmwareVersionsMatch(currentFirmwareVersion, fileFirmwareVersion);

            if (doFw) {
                // Link-OS support is required for the update call; a null result from
                // createLinkOsPrinter is turned into NotALinkOsPrinterException after the
                // connection is closed.
                ZebraPrinter basicPrinter = ZebraPrinterFactory.getInstance(connection);
                final ZebraPrinterLinkOs printer = ZebraPrinterFactory.createLinkOsPrinter(basicPrinter);

                if (printer == null) {
                    connection.close();
                    throw new NotALinkOsPrinterException();
                }

                try {
                    FirmwareUpdateHandler updateHandler = new FirmwareUpdateHandler() {

                        /**
                         * Takes over the connection of the printer once it is back online.
                         *
                         * @param printer the ZebraPrinterLinkOs.
                         * @param connectionString The connection string used to obtain the printer. In example, for TCP printers the connection string would be "192.168.1.2" or "203.0.113.45:12345" if the port was 12345.
                         */
                        @Override
                        public void printerOnline(ZebraPrinterLinkOs printer, final String connectionString) {
                            // Replaces the shared field with this printer's connection, so the
                            // close calls that follow act on the connection that came back online.
                            connection = printer.getConnection();
                        }

                        @Override
                        public void progressUpdate(final int percentComplete, final int weight) {
                            // not used
                        }

                        @Override
                        public void firmwareDownloadComplete() {
                            // Read by the catch block below when the update throws.
                            firmwareDownloadComplete = true;
                        }
                    };

                    // When extractFirmwareVersion returned an empty string, a generic message is
                    // printed instead of the current-to-new version pair.
                    if (fileFirmwareVersion.isEmpty()) {
                        verboseFormatPrint("Updating printer firmware...%n");
                    } else {
                        verboseFormatPrint("Current printer firmware is %s, upgrading to %s...%n", currentFirmwareVersion, fileFirmwareVersion);
                    }

                    // The decorator is given the verbose flag, the address, the file path and
                    // updateHandler, and it is the handler passed to the update call.
                    FirmwareUpdateHandlerVerboseDecorator handle = new FirmwareUpdateHandlerVerboseDecorator(isVerbose, printerAddress, firmwareFile, updateHandler);
                    try {
                        // Called without a version check because the comparison above already
                        // decided that the update should run.
                        printer.updateFirmwareUnconditionally(firmwareFile, timeout, handle);
                    } catch (final Exception e) {
                        // These messages go to standard output whether or not verbose mode is on,
                        // and the exception is then rethrown unchanged.
                        System.out.println("Error updating printer firmware.");
                        System.out.println("Please check if your printer is online and try again.");
                        throw e;
                    }
                } catch (Exception e) {
                    // If the download had not finished when the exception arrived, a newline is
                    // written to the verbose output before the exception propagates.
                    if (!firmwareDownloadComplete) {
                        verboseFormatPrint("%n");
                    }

                    throw e;
                } finally {
                    connection.close();
                }
            } else {
                // Up-to-date path: nothing is sent, and a hint tells the user how to force the
                // update.
                verboseFormatPrint("Printer is up to date with firmware version %s, not updating printer.%n", fileFirmwareVersion);
                verboseFormatPrint("Send with -f option to send anyways. %n");
                connection.close();
            }
        } finally {
            connection.close();
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(
                String.format("usage: %s %s <printer> <firmwareFile> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName()));
    }

    @Override
    public String getExamples() {
        StringBuilder builder = new StringBuilder();

        builder.append("Update the firmware on printer at 1.2.3.4\n").append(String
                .format("\t%s %s 1.2.3.4 /path/to/firmware.zpl%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Update the firmware via ZDesigner Driver\n").append(String
                .format("\t%s %s \"ZDesigner QLn320\" /path/to/firmware.zpl --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        // 600000 milliseconds is ten minutes, the same value the timeout option's help text gives
        // as its default.
        builder.append("Update the firmware via port 6101 and set the timeout to 10 mins\n").append(String
                .format("\t%s %s 1.2.3.4:6101 /path/to/firmware.zpl --%s 600000%n", "java -jar ZSDK_API.jar", getCommandName(), TIMEOUT_OPTION.getLongName()));
        builder.append("Update the firmware using TLS via default port\n").append(String
                .format("\t%s %s 1.2.3.4 /path/to/firmware.zpl --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));
        builder.append("Update the firmware of a printer using TLS via port 9143\n").append(String
                .format("\t%s %s 1.2.3.4:9143 /path/to/firmware.zpl %n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Update the firmware via Driverless USB\n").append(String
                .format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" /path/to/firmware.zpl%n", "java -jar ZSDK_API.jar", getCommandName()));

        return builder.toString();
    }
}
