/*
 * Sends XML or CSV data to a printer, optionally merged with a template, and writes generated
 * output either to standard output or to a file. run first resolves the data source (a file, the
 * literal second argument, or standard input), the template path, the quantity and the output
 * stream. It then dispatches on --xml or --csv to XmlPrinter or CsvPrinter. A finally block closes
 * the input and, when it was opened here, the output file, whichever way the print ends.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.CsvPrinter;
import com.zebra.sdk.printer.XmlPrinter;
import com.zebra.sdk.util.internal.Range;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A command for printing content to a Zebra printer.
 *
 */
public class PrintCommand extends Command {

    /**
     * TEMPLATE_FILE, SAVE_OPTION and QUANTITY_OPTION each take one value through addArg, named
     * filePath or num; XML_OPTION and CSV_OPTION are bare flags.
     */
    private static final Option TEMPLATE_FILE = new Option("t", "template", "Template File").addArg("filePath", true);
    private static final Option SAVE_OPTION = new Option("s" , "save", "Save output to file").addArg("filePath", true);
    private static final Option QUANTITY_OPTION = new Option("q", "quantity", "Label Quantity").addArg("num", true);
    private static final Option XML_OPTION = new Option("x", "xml", "XML print");
    private static final Option CSV_OPTION = new Option("c", "csv", "CSV print");

    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int PRINT_ARG_INDEX = 1;

    /**
     * Bounds 1 and 2 let the data argument be omitted, in which case getInputSource falls back to
     * standard input.
     */
    private static final Range ARG_RANGE = new Range(1, 2);

    public PrintCommand() {
        super();
        options.add(TEMPLATE_FILE);
        options.add(SAVE_OPTION);
        options.add(QUANTITY_OPTION);
        options.add(XML_OPTION);
        options.add(CSV_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);

        // XML and CSV form one group; run itself also throws when neither flag is present.
        groups.add(new OptionGroup().createGroup(XML_OPTION, CSV_OPTION));
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "print";
    }

    @Override
    public String getDescription() {
        return "Print XML or CSV files";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        // The input is opened before the format flag is checked, so a missing --xml or --csv is
        // reported only after the source is resolved, and the finally block still closes that
        // source.
        InputStream inputSource = getInputSource(args);
        String template = getTemplateFile(args);
        // Stays null when --quantity is absent; the value is passed on as the raw string, e.g.
        // "10", with no parsing here.
        String quantity = null;
        OutputStream outputStream;

        if (args.containsOption(QUANTITY_OPTION)) {
            quantity = args.getOptionArgument(QUANTITY_OPTION);
        }

        // With "--save out.zpl" generated output goes to out.zpl, replacing any existing content;
        // otherwise it goes to the console.
        if (args.containsOption(SAVE_OPTION)) {
            outputStream = new FileOutputStream(args.getOptionArgument(SAVE_OPTION));
        } else {
            outputStream = System.out;
        }

        try {
            if (args.containsOption(XML_OPTION)) {
                verbosePrint("Xml Print...");
                // The connection string is built only inside the chosen branch, so with neither
                // flag none is built before the exception.
                String conn = getConnectionFromArgs(args, args.getArg(CONNECTION_ARG_INDEX));
                XmlPrinter.print(conn, inputSource, template, quantity, outputStream, isVerbose);
            } else if (args.containsOption(CSV_OPTION)) {
                verbosePrint("Csv Print...");
                String conn = getConnectionFromArgs(args, args.getArg(CONNECTION_ARG_INDEX));
                CsvPrinter.print(conn, inputSource, template, quantity, outputStream, isVerbose);
            } else {
                throw new IllegalArgumentException("Either --xml or --csv option must be specified");
            }
        } finally {
            inputSource.close();
            // Only a stream opened for --save is closed; System.out is left open for the rest of
            // the program.
            if (outputStream instanceof FileOutputStream) {
                outputStream.close();
            }
        }
    }

    /**
     * Returns the --template value, or null when the option is absent; the null is passed on to
     * the printer unchanged.
     */
    private String getTemplateFile(ParsedArguments args) throws IllegalArgumentException {
        String template = null;

        if (args.containsOption(TEMPLATE_FILE)) {
            template = args.getOptionArgument(TEMPLATE_FILE);
        }

        return template;
    }

    /**
     * Resolves the data to print in three steps. If the second argument names an existing file,
     * that file is opened, e.g. "/path/to/file.xml" is read from disk. If it names no file, the
     * argument text itself becomes the data, so "hello,world" is sent as those eleven bytes in the
     * platform default charset. With no second argument, standard input is used only if it already
     * reports available bytes; otherwise an IOException is thrown.
     */
    private InputStream getInputSource(ParsedArguments args) throws FileNotFoundException, IOException {
        String printFile =  args.getArg(PRINT_ARG_INDEX);

        if (printFile != null) {
            File file = new File(printFile);
            if (file.exists())  {
                verboseFormatPrint("Using file %s%n", printFile);
                return new FileInputStream(file);
            } else {
                // Printed to standard output whether or not verbose mode is on, so it appears
                // alongside any generated output written to the console.
                System.out.println("Could not find file, interpreting second argument as data.");
                return new ByteArrayInputStream(printFile.getBytes());
            }
        } else {
            // A non-zero count means redirected or piped data can be read without blocking; zero
            // ends the command with an IOException instead of waiting for input.
            if (System.in.available() != 0) {
                return System.in;
            } else {
                throw new IOException("No data to read from standard in.");
            }
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        return ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        // Yields "usage: java -jar ZSDK_API.jar print <printer> <fileToPrint> [<options>]".
        String usage = String.format("usage: %s %s <printer> <fileToPrint> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(usage);
    }

    @Override
    public String getExamples() {
        StringBuilder message = new StringBuilder();
        message.append("Print an XML file using a template file\n");
        message.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.xml --%s /path/to/template.zpl --%s %n", "java -jar ZSDK_API.jar",
                getCommandName(), TEMPLATE_FILE.getLongName(), XML_OPTION.getLongName()));

        message.append("Print an XML file using a template file. " + "Connect using TLS via default port\n");
        message.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.xml --%s /path/to/template.zpl --%s --%s %n", "java -jar ZSDK_API.jar",
                getCommandName(), TEMPLATE_FILE.getLongName(), XML_OPTION.getLongName(), ZebraCommandConstants.TLS_OPTION.getLongName()));

        message.append("Print an XML file using a template file. Connect using TLS via port 9143\n");
        message.append(String.format("\t%s %s 1.2.3.4:9143 /path/to/my/file.xml --%s /path/to/template.zpl --%s %n", "java -jar ZSDK_API.jar",
                getCommandName(), TEMPLATE_FILE.getLongName(), XML_OPTION.getLongName()));

        message.append("Print a CSV file using a template file, and save generated output to file\n");
        message.append(String.format("\t%s %s 1.2.3.4 /path/to/my/file.csv --%s /path/to/template.zpl --%s out.zpl --%s %n", "java -jar ZSDK_API.jar", getCommandName(),
                TEMPLATE_FILE.getLongName(), SAVE_OPTION.getLongName(), CSV_OPTION.getLongName()));

        message.append("Print 10 copies of a XML file\n");
        message.append(String.format("\t%s %s 1.2.3.4 /path/to/file.xml --%s template.zpl --%s 10 --%s %n", "java -jar ZSDK_API.jar", getCommandName(),
                TEMPLATE_FILE.getLongName(), QUANTITY_OPTION.getLongName(), XML_OPTION.getLongName()));

        // The bracketed ZPL in the heading is shown as text only; the command below passes
        // "hello,world" as CSV data with template.zpl.
        message.append("Print data using a sample template file [^XA^DFR:template.zpl^FO100,100^A0N,50,50^FN1^FS^FO100,200^A0N,50,50^FN2^FS^XZ]\n");
        message.append(String.format("\t%s %s 1.2.3.4 \"hello,world\" --%s template.zpl --%s %n", "java -jar ZSDK_API.jar", getCommandName(),
                TEMPLATE_FILE.getLongName(), CSV_OPTION.getLongName()));

        message.append("Print 2 copies of the data via ZDesigner Driver with verbose output\n");
        // Arguments fill the placeholders in order: template, quantity, driver, verbose, csv, so
        // the flags appear in that order in the printed line.
        message.append(String.format("\t%s %s \"ZDesigner QLn320\" \"hello,world\" --%s template.zpl --%s 2 --%s --%s --%s %n", "java -jar ZSDK_API.jar",
                getCommandName(), TEMPLATE_FILE.getLongName(), QUANTITY_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(),
                                                                                    ZebraCommandConstants.VERBOSE_OPTION.getLongName(), CSV_OPTION.getLongName()));

        message.append("Print 2 copies of the data via Driverless USB with verbose output\n");
        message.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" \"hello,world\" --%s template.zpl --%s 2 --%s --%s %n", "java -jar ZSDK_API.jar",
                getCommandName(), TEMPLATE_FILE.getLongName(), QUANTITY_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName(), CSV_OPTION.getLongName()));

        return message.toString();
    }
}
