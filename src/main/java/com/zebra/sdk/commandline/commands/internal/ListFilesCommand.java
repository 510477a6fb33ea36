/*
 * Implements the "ls" command, which lists the names of files on a printer that match an optional
 * filter and prints them as plain lines, JSON or XML. run resolves the filter, falling back to a
 * match-everything pattern, and fetches the matching names through PrinterUtil.listFiles. A
 * non-empty result goes to listFiles, which picks the output format from the options. The
 * constructor also registers a group of the verbose, XML and JSON options, and that group's rules
 * decide how they may be combined.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The command line to list files on the remote Zebra printer.
 */
public class ListFilesCommand extends Command {

    /**
     * One or two positional arguments: the printer is required and the filter is optional, which
     * is why run checks index 1 for null.
     */
    private static final Range ARG_RANGE = new Range(1, 2);
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int FILTER_INDEX = 1;
    /**
     * Used when no filter argument is given; run reports this case as "Listing all files".
     */
    private static final String DEFAULT_FILTER = "*:*.*";
    private static final Option XML_OPTION = new Option("x", "xml", "Output files as XML");
    private static final Option JSON_OPTION = new Option("j", "json", "Output files as JSON");

    public ListFilesCommand() {
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(XML_OPTION);
        options.add(JSON_OPTION);

        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
        // Verbose, XML and JSON are registered together in one group, so the parser applies the
        // group's rules to them as a unit.
        groups.add(new OptionGroup().createGroup(ZebraCommandConstants.VERBOSE_OPTION, XML_OPTION, JSON_OPTION));
    }
    
    @Override
    public String getCommandName() {
        return "ls";
    }

    @Override
    public String getDescription() {
        return "Lists the files on the remote printer";
    }

    @Override
    public void run(ParsedArguments arguments) throws Exception {
        final String filter;
        // The null check relies on getArg returning null for an optional argument that was not
        // supplied.
        if (arguments.getArg(FILTER_INDEX) != null) {
            filter = arguments.getArg(FILTER_INDEX);
            verboseFormatPrint("Listing files matching %s%n", filter);
        } else {
            verbosePrint("Listing all files");
            filter = DEFAULT_FILTER;
        }
        String[] files = PrinterUtil.listFiles(getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX)), filter);

        // An empty result prints a plain-text message even when JSON or XML was requested, so
        // listFiles is never called with an empty array.
        if (files.length == 0) {
            System.out.println("No files found.");
        } else {
            listFiles(files, arguments);
        }
    }

    private void listFiles(final String[] files, final ParsedArguments arguments) throws Exception {
        // JSON is checked first, so it takes precedence if both format options are present. For
        // example, two names give an indented object with a single "files" key holding an array of
        // both.
        if (arguments.containsOption(JSON_OPTION)) {
            Map<String, String[]> printerFiles = new HashMap<>();
            printerFiles.put("files", files);
            // INDENT_OUTPUT is enabled on the mapper returned by the factory before the map is
            // serialized.
            System.out.println(JacksonObjectMapperFactory.getInstance().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(printerFiles));
        } else if (arguments.containsOption(XML_OPTION)) {
            printFilesAsXml(files);
        } else {
            // Default format: one file name per line, in the order listFiles returned them.
            for (final String file : files) {
                System.out.println(file);
            }
        }
    }

    private void printFilesAsXml(String[] files) throws Exception {
        // The DOM document is used only to create elements; the PRINTER_FILES element itself is
        // what gets serialized. For example, ["A.ZPL", "B.ZPL"] yields PRINTER_FILES with two FILE
        // children holding those names as text.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element printerFiles = doc.createElement("PRINTER_FILES");

        for (String file : files) {
            Element fileNode = doc.createElement("FILE");
            fileNode.appendChild(doc.createTextNode(file));
            printerFiles.appendChild(fileNode);
        }
        System.out.println(XmlUtil.xmlToString(printerFiles));
    }

    @Override
    protected Range getExpectedArgRange() {
        return ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        // The filter is shown last and unbracketed, but getExpectedArgRange accepts the command
        // without it.
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <optionalFilter>%n", "java -jar ZSDK_API.jar", getCommandName()));
    }

    @Override
    public String getExamples() {
        StringBuilder builder = new StringBuilder();

        // The examples show filters with a drive prefix such as E:*.ZPL, while omitting the filter
        // lists everything through DEFAULT_FILTER.
        builder.append("List all the files on a printer connecting to port 6101\n").append(String
                .format("\t%s %s 1.2.3.4:6101%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("List all the files on a printer using TLS via default port\n").append(String
                .format("\t%s %s 1.2.3.4 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));
        builder.append("List all the files on a printer using TLS via port 9143\n").append(String
                .format("\t%s %s 1.2.3.4:9143 %n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("List all zpl files on the E drive on a printer\n").append(String
                .format("\t%s %s 1.2.3.4 E:*.ZPL%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("List all zpl files on the E drive on a printer via ZDesigner Driver\n").append(String
                .format("\t%s %s \"ZDesigner QLn320\" E:*.ZPL --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        builder.append("List all zpl files on the E drive on a printer outputing as JSON\n").append(String
                .format("\t%s %s 1.2.3.4 E:*.ZPL --%s%n", "java -jar ZSDK_API.jar", getCommandName(), JSON_OPTION.getLongName()));
        builder.append("List all zpl files on the E drive on a printer via Driverless USB\n").append(String
                .format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" E:*.ZPL%n", "java -jar ZSDK_API.jar", getCommandName()));

        return builder.toString();
    }
}
