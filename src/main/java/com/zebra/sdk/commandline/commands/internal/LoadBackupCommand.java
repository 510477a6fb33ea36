/*
 * Uploads a backup file to a printer from the command line. The constructor registers the
 * connection options and the TCP/USB option group with the base command. run reads the two
 * positional arguments, turns the printer address into a connection string through the base class,
 * and hands it to PrinterUtil.loadBackup. The remaining methods only build help and example text.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

/**
 * A command for uploading a backup file to a Zebra printer.
 *
 */
public class LoadBackupCommand extends Command {

    /**
     * Positions of the positional arguments: index 0 is the printer address and index 1 the backup
     * file path, matching the usage line "<printer> <backupFile>".
     */
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int BACKUP_FILE_INDEX = 1;

    /**
     * Registers the TCP, TLS and driver options and the shared TCP/USB group in the lists
     * inherited from Command; unlike loadprofile, no file deletion choices are offered here.
     */
    public LoadBackupCommand() {
        super();
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "loadbackup";
    }

    @Override
    public String getDescription() {
        return "Loads backup onto printer. Will delete existing printer files.";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        // The path is only echoed here and passed unchanged to PrinterUtil.loadBackup as a string.
        String filePath =  args.getArg(BACKUP_FILE_INDEX);
        verboseFormatPrint("Reading backup file %s%n", filePath);

        String address = args.getArg(CONNECTION_ARG_INDEX);
        verboseFormatPrint("Loading backup onto printer at %s%n", address);

        String connection = getConnectionFromArgs(args, address);
        PrinterUtil.loadBackup(connection, filePath, isVerbose);
        verbosePrint("Finished loading backup");
    }

    @Override
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        // The program name is a fixed literal, so this yields "usage: java -jar ZSDK_API.jar
        // loadbackup <printer> <backupFile> [<options>]" plus the platform line separator.
        String usage = String.format("usage: %s %s <printer> <backupFile> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(usage);
    }

    @Override
    public String getExamples() {
        StringBuilder message = new StringBuilder();
        message.append("Load backup on printer\n");
        message.append(String.format("\t%s %s 1.2.3.4 profile.zprofile%n", "java -jar ZSDK_API.jar",
                getCommandName()));

        message.append("Load backup on printer via port 6101 using verbose mode\n");
        message.append(String.format("\t%s %s 1.2.3.4:6101 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                                                                        ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        message.append("Load backup on printer using TLS network default port\n");
        message.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                ZebraCommandConstants.TLS_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        message.append("Load backup on printer via TLS network using port 9143 using verbose mode\n");
        message.append(String.format("\t%s %s 1.2.3.4:9143 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                                                                        ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        message.append("Load backup on printer via ZDesigner Driver\n");
        message.append(String.format("\t%s %s \"ZDesigner QLn320\" profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(),ZebraCommandConstants.DRIVER_OPTION.getLongName()));

        message.append("Load backup on printer via Driverless USB\n");
        message.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" profile.zprofile%n", "java -jar ZSDK_API.jar",
                getCommandName()));

        return message.toString();
    }
}
