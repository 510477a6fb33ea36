package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

import java.io.File;
import java.io.FileInputStream;

/**
 * The class <code>SendDataCommand</code> is responsible for sending either
 * commands to the printer or sending actual print jobs.
 *
 * To send a test print job to a printer with ip address 1.2.3.4
 * $ java -jar ZSDK_API.jar send 1.2.3.4 PRINTJOB
 *
 * To send a print job to a printer with ip address fe80:0:0:0:4aa4:93ff:fefa:3a64
 * $ java -jar ZSDK_API.jar send fe80::4aa4:93ff:fefa:3a64 PRINTJOB
 *
 * To send a test print job from a file to a printer with ip address 1.2.3.4
 * $ java -jar ZSDK_API.jar send 1.2.3.4 PATH/TO/MY/FILE
 *
 * To send a print job to a printer registered with a driver
 * $ java -jar ZSDK_API.jar send DRIVER_NAME PATH/TO/MY/FILE --driver
 *
 * To send a print job from a file as ASCII to a printer with a transfer encoding
 * $ java -jar ZSDK_API.jar send 1.2.3.4 PATH/TO/MY/FILE -e ASCII
 */
public class SendDataCommand extends Command {

    private static final Option ENCODING_OPTION = new Option("e", "encoding", "Sets the transfer encoding, defaults to UTF8. Accepts all types supported by java.io API").addArg("type", true);
    private static final Range ARG_RANGE = new Range(1, 2);
    private static final String DEFAULT_ENCODING = "UTF8";

    private static final int CONNECTION_ARG_INDEX   = 0;
    private static final int DATA_ARG_INDEX         = 1;

    public SendDataCommand() {
        options.add(ENCODING_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "send";
    }

    @Override
    public String getDescription() {
        return "Sends data to the raw port on the printer";
    }

    @Override
    public void run(ParsedArguments arguments) throws Exception {
        String data = arguments.getArg(DATA_ARG_INDEX);
        String printerAddress = arguments.getArg(CONNECTION_ARG_INDEX);

        if (data != null) {
            File file = new File(data);
            if (file.exists()) {
                verboseFormatPrint("Sending data from file %s%n", data);
                try (FileInputStream fileStream = new FileInputStream(file)) {
                    PrinterUtil.sendContents(getConnectionFromArgs(arguments, printerAddress), fileStream, getEncoding(arguments));
                }
            } else {
                verbosePrint("Sending data");
                PrinterUtil.sendContents(getConnectionFromArgs(arguments, printerAddress), data, getEncoding(arguments));
            }
        } else {
            verbosePrint("Reading from system in");
            PrinterUtil.sendContents(getConnectionFromArgs(arguments, printerAddress), System.in, getEncoding(arguments));
        }
    }

    /**
     * Helper method retrieves the transfer encoding specified when running this command. If the transfer
     * encoding is not specified then it will use the default: UTF8
     *
     * @param arguments The set of arguments specified when running this command.
     * @return Returns the transfer encoding scheme to use for this command.
     */
    private String getEncoding(ParsedArguments arguments) {
        return (arguments.containsOption(ENCODING_OPTION)) ? arguments.getOptionArgument(ENCODING_OPTION) : DEFAULT_ENCODING;
    }

    @Override
    protected Range getExpectedArgRange() {
        return ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <data/file> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName()));
    }

    @Override
    public String getExamples() {
        StringBuilder examples = new StringBuilder();

        examples.append("Send a ~WC to a printer with IPv4 address\n");
        examples.append(String.format("\t%s %s 1.2.3.4 ~WC%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Send a ~WC to a printer with IPv6 address\n");
        examples.append(String.format("\t%s %s fe80:0:0:0:4aa4:93ff:fefa:3a64 ~WC%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Send a ~WC to a printer with IPv6 address via port nnnn\n");
        examples.append(String.format("\t%s %s [fe80::4aa4:93ff:fefa:3a64]:9100 ~WC%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Send data to a printer with IPv4 address from a file as ASCII.\n");
        examples.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.txt -e ASCII%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Send data to a printer with IPv6 address from a file as ASCII.\n");
        examples.append(String.format("\t%s %s fe80::4aa4:93ff:fefa:3a64 /path/to/my/file.txt -e ASCII%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Send data to a printer via ZDesigner Driver\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" /path/to/my/file.txt --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));

        examples.append("Send data to a printer with IPv4 address via port nnnn using verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4:9100 /path/to/my/file.txt --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TCP_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Send data to a printer with IPv4 address using TLS via default port in verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.txt --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Send data to a printer with IPv4 address using TLS via port 9143 in verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4:9143 /path/to/my/file.txt --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Send data to a printer via Driverless USB\n");
        examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" /path/to/my/file.txt%n", "java -jar ZSDK_API.jar", getCommandName()));

        return examples.toString();
    }
}
