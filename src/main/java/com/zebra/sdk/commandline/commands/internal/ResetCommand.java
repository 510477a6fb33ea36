/*
 * Resets either the whole printer or only its network. run builds a connection string from the
 * single address argument, checks --printer before --network and calls the matching PrinterUtil
 * method. With neither flag it prints a reminder and returns without resetting. The remaining
 * methods only produce usage and example text.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

/**
 * A command for resetting a Zebra printer
 *
 */
public class ResetCommand extends Command {

    /**
     * Flags selecting the kind of reset; the constructor registers both as one option group.
     */
    private static final Option PRINTER_OPTION = new Option("p", "printer", "Reset the printer");
    private static final Option NETWORK_OPTION = new Option("n", "network", "Reset the network");

    /**
     * The only positional argument is the printer address at index 0.
     */
    private static final int CONNECTION_ARG_INDEX = 0;

    public ResetCommand() {
        super();
        options.add(PRINTER_OPTION);
        options.add(NETWORK_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);

        groups.add(new OptionGroup().createGroup(PRINTER_OPTION, NETWORK_OPTION));
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "reset";
    }

    @Override
    public String getDescription() {
        return "Resets a printer";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        String address = args.getArg(CONNECTION_ARG_INDEX);
        // The connection string is built before the flags are checked, so it is computed even when
        // no reset happens.
        String connection = getConnectionFromArgs(args, address);

        // If both flags reach this point, only the printer reset runs, since it is checked first.
        if (args.containsOption(PRINTER_OPTION)) {
            verboseFormatPrint("Resetting printer %s%n", address);
            PrinterUtil.resetPrinter(connection);
        } else if (args.containsOption(NETWORK_OPTION)) {
            verboseFormatPrint("Resetting network on %s%n", address);
            PrinterUtil.resetNetwork(connection);
        } else {
            // In verbose mode both this line and the reminder appear; without it only the reminder
            // prints, and run returns without throwing.
            verbosePrint("No option specified.");
            System.out.println("Please specify printer or network reset.");
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        // One positional argument, the address, is expected; the reset kind is chosen by flags,
        // not by arguments.
        return ZebraCommandConstants.ONE_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        // Yields "usage: java -jar ZSDK_API.jar reset <printer> [<options>]".
        String usage = String.format("usage: %s %s <printer> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(usage);
    }

    @Override
    public String getExamples() {
        StringBuilder message = new StringBuilder();
        message.append("Reset a printer:\n");
        message.append(String.format("\t%s %s 1.2.3.4 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName()));
        message.append("Reset a printer using TLS via default port\n");
        message.append(String.format("\t%s %s 1.2.3.4 --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                                                            PRINTER_OPTION.getLongName(), ZebraCommandConstants.TLS_OPTION.getLongName()));

        message.append("Reset a printer using TLS via port 9143\n");
        message.append(String.format("\t%s %s 1.2.3.4:9143 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName()));

        message.append("Reset the network on a printer: \n");
        message.append(String.format("\t%s %s 1.2.3.4 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), NETWORK_OPTION.getLongName()));

        message.append("Reset a printer via ZDesigner Driver with verbose mode: \n");
        message.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                PRINTER_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        message.append("Reset a printer via Driverless USB: \n");
        message.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" --%s%n",
                "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName()));

        return message.toString();
    }
}
