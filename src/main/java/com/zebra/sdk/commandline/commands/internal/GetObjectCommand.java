/*
 * Implements the "get" command, which fetches a file from a printer and writes its bytes either to
 * standard output or to a local file named with the save option. run first picks the output
 * stream. It then chooses between a plain retrieval and an FTP retrieval, depending on whether the
 * password option is present, and writes the returned contents in one call. The finally block
 * closes the stream only when it is a file stream, so System.out stays open for the rest of the
 * program.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The command line to get an object from the printer.
 */
public class GetObjectCommand extends Command {

    /**
     * Its required argument is the local path that receives the fetched bytes.
     */
    private static final Option SAVE_OPTION = new Option("s", "save", "Save to local file").addArg("filePath", true);
    /**
     * The presence of this option alone selects the FTP retrieval path in run; its argument is
     * passed through as the password.
     */
    private static final Option FTP_PASSWORD = new Option("p", "password", "FTP Password (if specified will only attempt FTP retrieval)").addArg("password", true);
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int FILE_PATH_INDEX = 1;

    /**
     * Constructor for get command
     */
    public GetObjectCommand() {
        options.add(SAVE_OPTION);
        options.add(FTP_PASSWORD);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);

        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "get";
    }

    @Override
    public String getDescription() {
        return "Retrieves files from the printer.";
    }

    @Override
    public void run(ParsedArguments arguments) throws Exception {
        // Declared outside the try so that the finally block can close a file stream even when the
        // fetch throws after the file was opened.
        OutputStream output = null;
        try {
            // Read before the presence check; the value is used only after containsOption confirms
            // the save option.
            final String saveFile = arguments.getOptionArgument(SAVE_OPTION);

            if (arguments.containsOption(SAVE_OPTION)) {
                verboseFormatPrint("Output going to file %s%n", saveFile);
                // FileOutputStream creates or truncates the target file at this point, so an
                // existing local file is emptied even if the later fetch fails.
                output = new FileOutputStream(saveFile);
            } else {
                verbosePrint("Output going to system out");
                // The fetched bytes are written to the console unchanged, with no decoding.
                output = System.out;
            }

            // The raw address is kept for the log message, while getConnectionFromArgs turns it
            // into the connection string used for the fetch.
            final String printerAddress = arguments.getArg(CONNECTION_ARG_INDEX);
            if (arguments.containsOption(FTP_PASSWORD)) {
                verboseFormatPrint("Preparing to fetch file %s on printer at %s via FTP%n", arguments.getArg(FILE_PATH_INDEX), printerAddress);
                // The FTP variant receives the connection string, the path on the printer and the
                // password, and its result is written to the chosen output in a single call.
                output.write(PrinterUtil.getObjectFromPrinterViaFtp(getConnectionFromArgs(arguments, printerAddress), arguments.getArg(FILE_PATH_INDEX), arguments.getOptionArgument(FTP_PASSWORD)));
            } else {
                verboseFormatPrint("Preparing to fetch file %s on printer at %s%n", arguments.getArg(FILE_PATH_INDEX), printerAddress);
                // Default path: the same fetch without FTP, taking only the connection string and
                // the path on the printer.
                output.write(PrinterUtil.getObjectFromPrinter(getConnectionFromArgs(arguments, printerAddress), arguments.getArg(FILE_PATH_INDEX)));
            }
        } finally {
            // Only a file stream is closed; closing System.out would suppress any console output
            // that follows.
            if (output instanceof FileOutputStream) {
                output.close();
            }
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        // The usage line lists the arguments in the order run reads them: printer at index 0, then
        // the path on the printer at index 1.
        return getDefaultHelpWithCustomUsage(
                String.format("usage: %s %s <printer> <fileOnPrinter> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName()));
    }

    @Override
    public String getExamples() {
        StringBuilder builder = new StringBuilder();

        // The file argument takes a drive-prefixed name such as E:FILE.ZPL; the save and password
        // options change only the destination and the transport.
        builder.append("Fetch a file on the printer and output contents to command line\n").append(String
                .format("\t%s %s 1.2.3.4 E:FILE.ZPL%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Fetch a file on the printer and save to a local file\n").append(String
                .format("\t%s %s 1.2.3.4 E:FILE.ZPL --%s local.zpl%n", "java -jar ZSDK_API.jar", getCommandName(), SAVE_OPTION.getLongName()));
        builder.append("Fetch a file on the printer via ZDesigner Driver and output contents to command line\n").append(String
                .format("\t%s %s \"ZDesigner QLn320\" E:FILE.ZPL --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        builder.append("Fetch a file on the printer via port 6101 and output contents to command line\n").append(String
                .format("\t%s %s 1.2.3.4:6101 E:FILE.ZPL%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Fetch a file on the printer using TLS via default port and output contents to command line\n").append(String
                .format("\t%s %s 1.2.3.4 E:FILE.ZPL --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));
        builder.append("Fetch a file on the printer using TLS via port 9143 and output contents to command line\n").append(String
                .format("\t%s %s 1.2.3.4:9143 E:FILE.ZPL %n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Fetch a file on the printer via FTP and output contents to command line\n").append(String
                .format("\t%s %s 1.2.3.4 E:FILE.ZPL --%s ftpPassword%n", "java -jar ZSDK_API.jar", getCommandName(), FTP_PASSWORD.getLongName()));
        builder.append("Fetch a file on the printer via Driverless USB and output contents to command line\n").append(String
                .format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" E:FILE.ZPL%n", "java -jar ZSDK_API.jar", getCommandName()));

        return builder.toString();
    }
}
