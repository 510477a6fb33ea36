/*
 * Prints one of four printer status reports: port, printer, odometer, or quick status as the
 * default. The constructor registers the three report flags in their own OptionGroup alongside the
 * shared transport options. run reads the printer address once, checks the flags in a fixed order
 * and builds a connection only inside the one branch that executes. Each report comes from
 * PrinterUtil and is written to standard output, one element per line for the list reports.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.printer.TcpPortStatus;
import com.zebra.sdk.util.internal.Range;

/**
 * Prints either the quick status, printer status, odometer status or port status.
 * <p>
 * To get the status for a printer at 10.3.4.5
 * $ java -jar ZSDK_API.jar status 10.3.4.5
 * <p>
 * To get the port status for a printer at XXB1234
 * $ java -jar ZSDK_API.jar status XXB1234 --portstatus
 * <p>
 * To get the status for a printer via ZDesigner Driver
 * $ java -jar ZSDK_API.jar status "ZDesigner QLn320" --driver
 */
public class StatusCommand extends Command {

    /**
     * These options take no argument; their presence alone selects a report in run.
     */
    private static final Option PORT_OPTION     = new Option("r", "portstatus", "Port Status");
    private static final Option PRINTER_OPTION  = new Option("p", "printer", "Printer Status");
    private static final Option ODOMETER_OPTION = new Option("o", "odometer", "Odometer status");

    /**
     * Position of the printer address, the only positional argument this command reads.
     */
    private static final int CONNECTION_ARG_INDEX  = 0;

    /**
     * The report flags and the TCP, TLS and driver options must be registered here for the parser
     * to accept them in run.
     */
    public StatusCommand() {
        options.add(PRINTER_OPTION);
        options.add(PORT_OPTION);
        options.add(ODOMETER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);

        // The three report flags are placed together in one group, separate from the shared
        // TCP/USB transport group.
        groups.add(new OptionGroup().createGroup(PORT_OPTION, PRINTER_OPTION, ODOMETER_OPTION));
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "status";
    }

    @Override
    public String getDescription() {
        return "Retrieve the status of the printer";
    }

    @Override
    public void run(ParsedArguments arguments) throws Exception {
        // Read once and reused by whichever branch runs.
        String printerAddress = arguments.getArg(CONNECTION_ARG_INDEX);
        // Checks run port, then printer, then odometer, so if several flags got through, the first
        // in that order wins and the rest are ignored.
        if (arguments.containsOption(PORT_OPTION)) {
            verbosePrint("Retrieving port status");
            // Each TcpPortStatus is printed through its toString, one port per line.
            for (TcpPortStatus tcpPortStatus : PrinterUtil.getPortStatus(getConnectionFromArgs(arguments, printerAddress))) {
                System.out.println(tcpPortStatus);
            }
        } else if (arguments.containsOption(PRINTER_OPTION)) {
            verbosePrint("Retrieving printer status");
            // Printer and odometer reports come back as lines of text and are echoed as is.
            for (String line : PrinterUtil.getPrinterStatus(getConnectionFromArgs(arguments, printerAddress))) {
                System.out.println(line);
            }
        } else if (arguments.containsOption(ODOMETER_OPTION)) {
            verbosePrint("Retrieving odometer status");
            for (String line : PrinterUtil.getOdometerStatus(getConnectionFromArgs(arguments, printerAddress))) {
                System.out.println(line);
            }
        } else {
            // Reached when none of the three flags is present, so a bare "status <printer>" gives
            // the quick status as a single printed value.
            verbosePrint("Retrieving quick status");
            System.out.println(PrinterUtil.quickStatus(getConnectionFromArgs(arguments, printerAddress)));
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        // Exactly the printer address; report and transport choices arrive only as options.
        return ZebraCommandConstants.ONE_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName()));
    }

    /**
     * Examples use getCommandName and the option long names, so renaming either keeps the help
     * text consistent.
     */
    @Override
    public String getExamples() {
        StringBuilder examples = new StringBuilder();

        examples.append("Get the status for a printer at 10.3.4.5\n");
        examples.append(String.format("\t%s %s 10.3.4.5%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Get the status for a printer using TLS via default port\n");
        examples.append(String.format("\t%s %s 1.2.3.4 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));

        examples.append("Get the status for a printer using TLS via port 9143 in verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4:9143 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Get the port status for a printer at XXB1234\n");
        examples.append(String.format("\t%s %s XXB1234 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PORT_OPTION.getLongName()));

        examples.append("Get the status for a printer via ZDesigner Driver\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));

        examples.append("Get the status for a printer via Driverless USB\n");
        examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\"%n", "java -jar ZSDK_API.jar", getCommandName()));

        return examples.toString();
    }
}
