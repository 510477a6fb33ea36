package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.FontConverterZpl;
import com.zebra.sdk.printer.NotALinkOsPrinterException;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.util.internal.Range;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * Converts a TTF or TTE font and sends it either to a printer (-p) or to a file (-s) or standard
 * output. The font is read from the single optional positional argument, or from standard input
 * when none is given.
 */
public class ConvertFontCommand extends Command
{
    private static final Option TTF_OPTION = new Option("f", "ttf", "Convert as TTF");
    private static final Option TTE_OPTION = new Option("e", "tte", "Convert as TTE");

    private static final Option NAME_OPTION = new Option("n", "name", "Name of the font to be stored on the printer. Will default to E:FONT.[TTF|TTE]").addArg("pathName", true);

    private static final Option SAVE_OPTION = new Option("s", "save", "Save output to local file").addArg("filePath", true);
    private static final Option PRINTER_OPTION = new Option("p", "printer", "Printer to send the font").addArg("printerName", true);

    private static final int FONT_FILEPATH_INDEX = 0;
    /**
     * Allows zero or one positional argument, the font path at index 0. With none, the font is
     * read from standard input.
     */
    private static final Range ARG_RANGE = new Range(0, 1);

    /**
     * These values are lower case. They are compared ignoring case and upper-cased only to build
     * the default name.
     */
    private static final String TTE = "tte";
    private static final String TTF = "ttf";

    public ConvertFontCommand()
    {        
        options.add(NAME_OPTION);
        options.add(TTE_OPTION);
        options.add(TTF_OPTION);
        options.add(SAVE_OPTION);
        options.add(PRINTER_OPTION);

        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);

        // add groups
        groups.add(new OptionGroup().createGroup(TTF_OPTION, TTE_OPTION));
        groups.add(new OptionGroup().createGroup(PRINTER_OPTION, SAVE_OPTION));
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getCommandName()
     */
    @Override
    public String getCommandName()
    {
        return "convertfont";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getDescription()
     */
    @Override
    public String getDescription()
    {
        return "Converts a TTF/TTE font for storage on a Zebra Printer.";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#run(com.zebra.
     * sdk.commandline.internal.ParsedArguments)
     */
    @Override
    public void run(ParsedArguments parsedArguments) throws Exception
    {
        // The type is settled from the flags or the path before any stream is opened.
        String type = this.determineTypeToSave(parsedArguments);
        InputStream is = getFontInputStream(parsedArguments);
        // This is null only when -p is absent; a -p value that cannot be resolved fails the command.
        String connection = getConnectionString(parsedArguments);

        if (connection != null) {
            sendFontToPrinter(parsedArguments, type, is, connection);
        } else {
            sendFontToOutputStream(parsedArguments, type, is);
        }
    }

    /**
     * Sends the font directly to an output stream; either to the console, or to
     * a file.
     *
     * @param parsedArguments The parsed arguments.
     * @param type            The type of font to be generated (TTF or TTE)
     * @param is              The input stream with font data to send to the output stream.
     * @throws Exception Exception
     */
    private void sendFontToOutputStream(ParsedArguments parsedArguments, String type, InputStream is) throws Exception {
        OutputStream os = null;
        try {
            // -s takes precedence; without it the converted font goes to System.out.
            if (parsedArguments.containsOption(SAVE_OPTION)) {
                String saveArg = parsedArguments.getOptionArgument(SAVE_OPTION);
                verboseFormatPrint("Saving font to file %s%n", saveArg);
                os = new FileOutputStream(saveArg);
            } else {
                verbosePrint("Outputting font to system out.");
                os = System.out;
            }

            // determineTypeToSave only returns TTF or TTE, so exactly one of these branches runs.
            if (type.equalsIgnoreCase(TTF)) {
                FontConverterZpl.saveAsTtfPrinterFont(is, os, getFontName(parsedArguments, TTF));
            } else if (type.equalsIgnoreCase(TTE)) {
                FontConverterZpl.saveAsTtePrinterFont(is, os, getFontName(parsedArguments, TTE));
            }
        } finally {
            // Only an output stream opened here is closed, so System.out stays open for the rest
            // of the process; the font stream is closed as on the printer path.
            if (os instanceof FileOutputStream) {
                os.close();
            }
            is.close();
        }
    }

    /**
     * Sends the font to the specified printer.
     *
     * @param parsedArguments The parsed arguments.
     * @param type            The type of font to be generated (TTF or TTE).
     * @param is              The input stream with font data to send to the printer.
     * @param connection      The connection string to a printer.
     * @throws ConnectionException                 If any of the underlying connections fail or cannot
     *                                             be established.
     * @throws ZebraPrinterLanguageUnknownException If the active printer language cannot be determined.
     * @throws IOException                         If there are any problems sending or receiving data
     *                                             from the printer.
     * @throws NotALinkOsPrinterException          If the target printer is not a LinkOS printer (i.e. does not
     *                                             support TTE/TTF downloads).
     */
    private void sendFontToPrinter(ParsedArguments parsedArguments, String type, InputStream is, String connection) throws ConnectionException, ZebraPrinterLanguageUnknownException, IOException, NotALinkOsPrinterException {
        Connection c = null;
        try {
            c = ConnectionBuilder.build(connection);
            c.open();

            // get a printer linkos connection and send the stream
            ZebraPrinterLinkOs printer = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(c));

            // check for unknown printer
            if (printer == null) {
                // createLinkOsPrinter yields null for a printer without LinkOS support, and that
                // case is reported as NotALinkOsPrinterException.
                throw new NotALinkOsPrinterException();
            }

            if (type.equalsIgnoreCase(TTF)) {
                verbosePrint("Sending TTF to printer.");
                printer.downloadTtfFont(is, getFontName(parsedArguments, TTF));
            } else if (type.equalsIgnoreCase(TTE)) {
                verbosePrint("Sending TTE to printer.");
                printer.downloadTteFont(is, getFontName(parsedArguments, TTE));
            }
        } finally {
            // Both the connection and the font stream are closed on this path, including System.in
            // when no path was given.
            if (c != null) {
                c.close();
            }
            is.close();
        }
    }

    /**
     * Gets the name of the font found in the arguments, either default or
     * otherwise.
     *
     * @param parsedArguments The parsed arguments.
     * @param type            The type of font (TTF or TTE)
     * @return The name of the font.
     */
    private String getFontName(ParsedArguments parsedArguments, String type) {
        // -n overrides the default. The name is resolved again on every call, and each call prints
        // it in verbose mode.
        String fontName = parsedArguments.containsOption(NAME_OPTION) ? parsedArguments.getOptionArgument(NAME_OPTION) : getDefaultFontName(type);
        verboseFormatPrint("Font name %s%n", fontName);
        return fontName;
    }

    /**
     * Gets the default font name
     *
     * @param type The font type (TTF or TTE)
     * @return The default font file path and name for the given font type.
     */
    private String getDefaultFontName(String type) {
        // For example, "ttf" gives "E:FONT.TTF" and "tte" gives "E:FONT.TTE".
        return String.format("E:FONT.%s", type.toUpperCase());
    }

    /**
     * Gets the connection string for the target printer.
     *
     * @param parsedArguments The arguments.
     * @return The target printer (or <code>null</code> if there is no printer option).
     * @throws Exception If the printer option cannot be resolved to a connection string.
     */
    private String getConnectionString(ParsedArguments parsedArguments) throws Exception {
        if (parsedArguments.containsOption(PRINTER_OPTION)) {
            return getConnectionFromArgs(parsedArguments, parsedArguments.getOptionArgument(PRINTER_OPTION));
        }

        return null;
    }

    /**
     * Gets the font input stream.
     *
     * @param parsedArguments The parsed arguments.
     * @return The input stream to convert.
     * @throws FileNotFoundException If the file cannot be found.
     */
    private InputStream getFontInputStream(ParsedArguments parsedArguments) throws FileNotFoundException {
        // getArg returns null when no positional argument was given, and then standard input is
        // used.
        String filePath = parsedArguments.getArg(FONT_FILEPATH_INDEX);
        if (filePath != null) {
            verboseFormatPrint("Reading from %s%n", filePath);
            return new FileInputStream(filePath);
        }
        verboseFormatPrint("Reading from System in%n");
        return System.in;
    }

    /**
     * Determines the type of processing based on the extension and command line
     * arguments.
     *
     * @param parsedArguments The parsed arguments.
     * @return The type. Will return TTE or TTF.
     */
    private String determineTypeToSave(ParsedArguments parsedArguments) {
        // Precedence is -e, then -f, then the path extension, then TTF. An unknown or missing
        // extension and reading from standard input both end up as TTF. If both flags were
        // present, TTE would win here.
        String type = TTF;

        if (parsedArguments.containsOption(TTE_OPTION)) {
            type = TTE;
            verboseFormatPrint("Coverting as %s%n", type);
        } else if (parsedArguments.containsOption(TTF_OPTION)) {
            type = TTF;
            verboseFormatPrint("Coverting as %s%n", type);
        } else if (parsedArguments.getArg(FONT_FILEPATH_INDEX) != null) {
            // probe for extension
            String filePath = parsedArguments.getArg(FONT_FILEPATH_INDEX);

            // normalize drive path
            if (filePath.matches("^[A-Za-z]:[^\\\\/].*")) {
                // A drive letter followed directly by a name, such as C:font.tte, becomes
                // C:\font.tte. Only the extension is taken from this copy; the file itself is
                // opened from the argument as given.
                filePath = filePath.substring(0, 2) + "\\" + filePath.substring(2);
            }

            // getExtension returns an empty string when there is no extension, which matches
            // neither type.
            String extension = FilenameUtils.getExtension(filePath);
            if (extension.equalsIgnoreCase(TTE)) {
                type = TTE;
                verboseFormatPrint("Coverting as %s%n", type);
            } else if (extension.equalsIgnoreCase(TTF)) {
                type = TTF;
                verboseFormatPrint("Coverting as %s%n", type);
            } else {
                verboseFormatPrint("Coverting as %s%n", type);
            }
        } else {
            verboseFormatPrint("Coverting as %s%n", type);
        }

        return type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#
     * getExpectedArgRange()
     */
    @Override
    protected Range getExpectedArgRange() {
        return ARG_RANGE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getHelpMessage()
     */
    @Override
    public String getHelpMessage() {
        String format = String.format("usage: %s %s <fontFile> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(format);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getExamples()
     */
    @Override
    public String getExamples() {
        StringBuilder builder = new StringBuilder();

        builder.append("Convert a font file\n");
        builder.append(String.format("\t%s %s /path/to/my/font.tte%n", "java -jar ZSDK_API.jar", getCommandName()));

        builder.append("Convert a font file as TTF and store onto a printer, named E:ASDF.TTF\n");
        builder.append(String.format("\t%s %s /path/to/my/font.ttf --%s --%s 1.2.3.4 --%s E:ASDF.TTF%n", "java -jar ZSDK_API.jar", getCommandName(), TTF_OPTION.getLongName(), PRINTER_OPTION.getLongName(), NAME_OPTION.getLongName()));

        builder.append("Convert a font file as TTF and store onto a printer at IP address 1.2.3.4 using TLS via port 9143, named E:ASDF.TTF\n");
        builder.append(String.format("\t%s %s /path/to/my/font.ttf --%s --%s 1.2.3.4:9143 --%s E:ASDF.TTF%n", "java -jar ZSDK_API.jar", getCommandName(), TTF_OPTION.getLongName(), PRINTER_OPTION.getLongName(), NAME_OPTION.getLongName()));

        builder.append("Convert a font as a TTE and save to local file system\n");
        builder.append(String.format("\t%s %s /path/to/font.tte --%s --%s convertedFont.zpl%n", "java -jar ZSDK_API.jar", getCommandName(), TTE_OPTION.getLongName(), SAVE_OPTION.getLongName()));

        builder.append("Convert a font file as TTF and store onto a printer via ZDesigner Driver, named E:ASDF.TTF\n");
        builder.append(String.format("\t%s %s /path/to/my/font.ttf --%s --%s \"ZDesigner QLn420\" --%s --%s E:ASDF.TTF%n", "java -jar ZSDK_API.jar", getCommandName(), TTF_OPTION.getLongName(), PRINTER_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(), NAME_OPTION.getLongName()));

        builder.append("Convert a font file as TTF and store onto a printer via Driverless USB, named E:ASDF.TTF\n");
        builder.append(String.format("\t%s %s /path/to/my/font.ttf --%s --%s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\"  --%s E:ASDF.TTF%n", "java -jar ZSDK_API.jar", getCommandName(), TTF_OPTION.getLongName(), PRINTER_OPTION.getLongName(), NAME_OPTION.getLongName()));

        return builder.toString();
    }
}
