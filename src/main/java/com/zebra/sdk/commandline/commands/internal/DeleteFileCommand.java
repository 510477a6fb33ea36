/*
 * Implements the "delete" command-line action, which removes from a printer's file system the file
 * or files matching a name or wildcard pattern. The constructor registers the connection options
 * the parser accepts for this command. run takes the printer from positional argument 0 and the
 * pattern from argument 1, resolves the connection string through getConnectionFromArgs, and hands
 * both to PrinterUtil. In verbose mode it calls the variant that returns the deleted names so it
 * can report them; otherwise it calls the plain delete and prints nothing.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

/**
 * The command line to delete a file from the file system of a remote Zebra printer.
 */
public class DeleteFileCommand extends Command {

    /**
     * Positions of the two positional arguments, in the same order as the usage line: printer
     * first, then the file or pattern to delete.
     */
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int FILE_ARG_INDEX = 1;

    /**
     * Constructor for delete command
     */
    public DeleteFileCommand() {
        // Options the parser accepts for this command; the group registered afterwards defines how
        // the connection options may be combined.
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }
    
    @Override
    public String getCommandName() {
        return "delete";
    }

    @Override
    public String getDescription() {
        return "Deletes a file on the printer's file system.";
    }

    @Override
    public void run(ParsedArguments arguments) throws Exception {
        if (isVerbose) {
            // Only the verbose path asks for the list of removed names, because that list is used
            // solely for the messages printed below.
            String[] deleted = PrinterUtil.deleteFileReportDeleted(getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX)), arguments.getArg(FILE_ARG_INDEX));
            // A null result and an empty array both count as nothing deleted, so a pattern that
            // matches no files prints a message instead of failing here.
            if (deleted == null || deleted.length == 0) {
                verbosePrint("No files deleted");
            } else {
                // Singular and plural wording are chosen by count: for example, three removed
                // files print "Deleted 3 files:" and then each name on its own tab-indented line.
                if (deleted.length == 1) {
                    verbosePrint("Deleted 1 file:");
                } else {
                    verbosePrint("Deleted " + deleted.length + " files:");
                }

                for (String file : deleted){
                    verbosePrint("\t" + file);
                }
            }
        } else {
            // Non-verbose path: the files are deleted without fetching their names, and nothing is
            // printed.
            PrinterUtil.deleteFile(getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX)), arguments.getArg(FILE_ARG_INDEX));
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(
                String.format("usage: %s %s <printer> <fileToDelete> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName()));
    }

    @Override
    public String getExamples() {
        // The examples show the file argument taking wildcards such as E:*.* and "*.ZPL"; quoting
        // the pattern keeps a shell from expanding it against local files before it reaches the
        // printer.
        StringBuilder builder = new StringBuilder();

        builder.append("Delete a file on a ZDesigner Driver printer\n").append(String
                .format("\t%s %s \"ZDesigner QLn320\" FILE.TXT --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        builder.append("Delete all files on the E drive\n").append(String
                .format("\t%s %s 1.2.3.4 E:*.*%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Delete all ZPL files on the printer\n").append(String
                .format("\t%s %s 1.2.3.4 \"*.ZPL\"%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Delete all ZPL files on the printer using TLS network default port\n").append(String
                .format("\t%s %s 1.2.3.4 \"*.ZPL\" --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));
        builder.append("Delete all ZPL files on the printer via TLS network using port 9143 with verbose\n").append(String
                .format("\t%s %s 1.2.3.4:9143 \"*.ZPL\"%n", "java -jar ZSDK_API.jar", getCommandName()));
        builder.append("Delete all ZPL files on a Driverless USB printer\n").append(String
                .format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" \"*.ZPL\"%n", "java -jar ZSDK_API.jar", getCommandName()));

        return builder.toString();
    }
}
