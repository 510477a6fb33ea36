/*
 * Prints one or more of three printer reports (the default configuration, the directory listing
 * and the network configuration) on the printer named by the positional argument. The constructor
 * registers the four report options and the three transport options, and adds two groups: one over
 * the report options and the shared transport group. run builds the connection string through the
 * base class and then picks which reports to send from the options present; with no report option
 * the default configuration label is printed.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.NotALinkOsPrinterException;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.util.internal.Range;

/**
 * Allows a user to print configuration, network configuration or directory listing config
 * label from a command line. Can connect to a printer via TCP, TLS or USB.
 */
public class ConfigLabelCommand extends Command {

    private static final Option CONFIG_OPTION = new Option("c", "config", "Print the default configuration label");
    private static final Option NETWORK_OPTION = new Option("n", "network", "Print the network configuration label");
    private static final Option FILE_OPTION = new Option("f", "files", "Print the directory listing");
    private static final Option ALL_OPTION = new Option("a", "all", "Print the default configuration, directory listing, and network configuration labels");

    /**
     * Position of the printer argument, used both to build the connection string and in verbose
     * messages.
     */
    private static final int PRINTER_INDEX = 0;

    public ConfigLabelCommand() {
        options.add(CONFIG_OPTION);
        options.add(NETWORK_OPTION);
        options.add(FILE_OPTION);
        options.add(ALL_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        // The four report options form one group, which validateOptions checks before run.
        groups.add(new OptionGroup().createGroup(CONFIG_OPTION, NETWORK_OPTION, FILE_OPTION, ALL_OPTION));
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    public String getCommandName() {
        return "config";
    }

    public String getDescription() {
        return "Prints the configuration label.";
    }

    @Override
    public void run(ParsedArguments parsedArgs) throws Exception {
        String printer = parsedArgs.getArg(PRINTER_INDEX);
        String connectionString = getConnectionFromArgs(parsedArgs, printer);

        // The branches are tested in this order, so if several report options are present, network
        // wins over files and files over all; config and no option share the last branch.
        if(parsedArgs.containsOption(NETWORK_OPTION)) {
            printNetworkConfigLabel(printer, connectionString);
        } else if(parsedArgs.containsOption(FILE_OPTION)) {
            printDirectoryLabel(printer, connectionString);
        } else if(parsedArgs.containsOption(ALL_OPTION)) {
            // All sends the three reports in a fixed order (configuration, directory, network) as
            // separate calls with the same connection string.
            printDefaultConfigLabel(printer, connectionString);
            printDirectoryLabel(printer, connectionString);
            printNetworkConfigLabel(printer, connectionString);
        } else {
            printDefaultConfigLabel(printer, connectionString);
        }
    }

    /**
     * Logs in verbose mode, then sends the request through PrinterUtil; connection and
     * printer-language exceptions propagate out of run.
     */
    private void printDefaultConfigLabel(String printer, String connectionString)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        verboseFormatPrint("Printing default configuration label on %s%n", printer);
        PrinterUtil.printConfigLabel(connectionString);
    }

    private void printDirectoryLabel(String printer, String connectionString)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        verboseFormatPrint("Printing directory listing on %s%n", printer);
        PrinterUtil.printDirectoryLabel(connectionString);
    }

    private void printNetworkConfigLabel(String printer, String connectionString)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        verboseFormatPrint("Printing network configuration label on %s%n", printer);
        PrinterUtil.printNetworkConfigLabel(connectionString);
    }

    public String getHelpMessage() {
        // Usage adds the <printer> placeholder, since this command reads a positional argument.
        String usage = String.format("usage: %s %s <printer> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(usage);
    }

    /**
     * Only this range of positional-argument counts passes validateOptions; PRINTER_INDEX assumes
     * at least one.
     */
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.ONE_ARG_RANGE;
    }

    /**
     * Each example is built from the options' long names, so renaming an option keeps the examples
     * in step.
     */
    public String getExamples() {
        StringBuilder examplesBuilder = new StringBuilder();

        examplesBuilder.append("Print a config label via ZDesigner Driver connected printer\n");
        examplesBuilder.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));

        examplesBuilder.append("Print directory listing on a printer\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), FILE_OPTION.getLongName()));

        examplesBuilder.append("Print network configuration via port 6101\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4:6101 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), NETWORK_OPTION.getLongName()));

        examplesBuilder.append("Print network configuration on a printer using TLS via default port\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));

        examplesBuilder.append("Print directory listing on a printer using TLS via port 9143\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4:9143 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), FILE_OPTION.getLongName()));

        examplesBuilder.append("Print all labels on a printer with verbose mode\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4 --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ALL_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examplesBuilder.append("Print all labels on a printer with verbose mode via Driverless USB\n");
        // No transport option is given, so getConnectionFromArgs passes the quoted string to the
        // printer utilities unchanged.
        examplesBuilder.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ALL_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        return examplesBuilder.toString();
    }
}
