package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.operations.internal.SendJsonOperation;
import com.zebra.sdk.util.internal.Range;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The class <code>SendJSONCommand</code> is responsible for sending either
 * settings to the printer or getting settings from the printer.
 * <p>
 * To set a setting to a printer with ip address 1.2.3.4
 * $ java -jar ZSDK_API.jar sendJSON 1.2.3.4 "{}{\"zpl.label_length\":\"203\"}"
 * <p>
 * To retrieve a setting from a printer with ip address 1.2.3.4
 * $ java -jar ZSDK_API.jar sendJSON 1.2.3.4 "{}{\"ezpl.media_type\":null}"
 * <p>
 * To send a JSON for set/get from a file
 * $ java -jar ZSDK_API.jar sendJSON 1.2.3.4 PATH/TO/MY/FILE
 * <p>
 * To send a JSON print job to a printer registered with a driver
 * $ java -jar ZSDK_API.jar sendJSON DRIVER_NAME PATH/TO/MY/FILE --driver
 * <p>
 * If no data argument is given it will read the data from system in.
 */
public class SendJSONCommand extends Command {

    private static final Option ENCODING_OPTION = new Option("e", "encoding",
            "Sets the transfer encoding, defaults to UTF8. Accepts all types supported by java.io API").addArg("type", true);
    private static final String DEFAULT_ENCODING = "UTF8";
    private static final Range ARG_RANGE = new Range(1, 2);

    private static final int CONNECTION_ARG_INDEX   = 0;
    private static final int DATA_ARG_INDEX         = 1;

    public SendJSONCommand() {
        options.add(ENCODING_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.SILENT_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "sendJSON";
    }

    @Override
    public String getDescription() {
        return "Sends JSON data to the printer";
    }

    @Override
    public void run(ParsedArguments arguments) throws Exception {
        String data = arguments.getArg(DATA_ARG_INDEX);
        String printerAddress = arguments.getArg(CONNECTION_ARG_INDEX);
        Connection connection = null;

        if (arguments.getArgSize() == 0) {
            throw new IllegalArgumentException("No arguments specified.");
        }

        if (printerAddress != null) {
            connection = ConnectionBuilder.build(getConnectionFromArgs(arguments, printerAddress));
            try {
                connection.open();
                ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.getLinkOsPrinter(connection);

                if (data != null) {
                    File file = new File(data);
                    if (file.exists()) {
                        verboseFormatPrint("Sending JSON data from file %s%n", data);
                        String jsonPayload = FileUtils.readFileToString(file, getEncoding(arguments));
                        executeAndCheckResponse(arguments, new SendJsonOperation(linkOsPrinter.getConnection(), linkOsPrinter.getPrinterControlLanguage(), jsonPayload));
                    } else {
                        verbosePrint("Sending JSON data");
                        executeAndCheckResponse(arguments, new SendJsonOperation(linkOsPrinter.getConnection(), linkOsPrinter.getPrinterControlLanguage(), data));
                    }
                } else {
                    verbosePrint("Reading from system in");
                    byte[] jsonBytes = new byte[System.in.available()];
                    IOUtils.read(System.in, jsonBytes);
                    executeAndCheckResponse(arguments, new SendJsonOperation(linkOsPrinter.getConnection(), linkOsPrinter.getPrinterControlLanguage(), new String(jsonBytes, getEncoding(arguments))));
                }
            } finally {
                connection.close();
            }
        } else {
            throw new ConnectionException("Invalid connection");
        }
    }

    private void executeAndCheckResponse(ParsedArguments arguments, SendJsonOperation operation) throws ConnectionException {
        String response = operation.execute();
        if (!arguments.containsOption(ZebraCommandConstants.SILENT_OPTION)) {
            System.out.println(response);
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

        examples.append("Set a setting on the printer\n");
        examples.append(String.format("\t%s %s 1.2.3.4 {}{\\\"ip.port\\\":\\\"9100\\\"}%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Retrieve a setting from the printer\n");
        examples.append(String.format("\t%s %s 1.2.3.4 {}{\\\"ip.port\\\":null}%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Set/Retrieve a setting to a printer from a file and suppress response.\n");
        examples.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.txt -%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.SILENT_OPTION.getName()));

        examples.append("Set/Retrieve a setting to a printer via ZDesigner Driver.\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" /path/to/my/file.txt --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));

        examples.append("Set/Retrieve a setting to a printer via TCP default port 9100 using verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.txt --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TCP_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Set/Retrieve a setting to a printer using TLS via default port in verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.txt --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Set/Retrieve a setting to a printer using TLS via port 9143 in verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4:9143 /path/to/my/file.txt --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Set/Retrieve a setting to a printer via Driverless USB\n");
        examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" /path/to/my/file.txt%n", "java -jar ZSDK_API.jar", getCommandName()));

        return examples.toString();
    }
}
