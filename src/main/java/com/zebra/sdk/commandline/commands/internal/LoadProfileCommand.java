/*
 * Uploads a profile file to a printer after choosing which of the printer's current files to
 * delete. Three delete flags are declared and registered as one option group alongside the
 * connection options. run maps whichever flag is present to a FileDeletionOption, builds the
 * connection string from the address argument and calls PrinterUtil.loadProfile. The other methods
 * only assemble usage and example text.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

/**
 * A command for uploading a profile to a Zebra printer.
 *
 */
public class LoadProfileCommand extends Command {

    /**
     * Each Option takes a short name, the long name used after "--" in the examples, and a help
     * text; unlike the options in PrintCommand none calls addArg, so they act as plain flags.
     */
    private static final Option DELETE_ALL_OPTION = new Option("a", "dAll", "Delete all files from printer before loading profile");
    private static final Option DELETE_CLONABLE_OPTION = new Option("c", "dClone", "Delete clonable files form the printer before loading the profile");
    private static final Option DELETE_NONE_OPTION = new Option("n", "dNone", "Delete no files");

    /**
     * Argument positions: 0 is the printer address, 1 the profile file path.
     */
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int PROFILE_PATH_INDEX = 1;

    public LoadProfileCommand() {
        super();
        options.add(DELETE_ALL_OPTION);
        options.add(DELETE_CLONABLE_OPTION);
        options.add(DELETE_NONE_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);

        // The three delete flags are grouped as one OptionGroup, kept separate from the shared
        // TCP/USB group.
        groups.add(new OptionGroup().createGroup(DELETE_ALL_OPTION, DELETE_CLONABLE_OPTION, DELETE_NONE_OPTION));
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "loadprofile";
    }

    @Override
    public String getDescription() {
        return "Loads profile onto printer.";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        // Declared final and assigned exactly once on each branch below, so the compiler
        // guarantees a mode is chosen before use.
        final FileDeletionOption deleteMode;
        // Checks run in the order ALL, then CLONEABLE; anything else, including no delete flag at
        // all, falls to NONE, so a run with only "--dNone" or with no flag keeps every current
        // file.
        if (args.containsOption(DELETE_ALL_OPTION)) {
            verbosePrint("Loading profile, deleting all current files");
            deleteMode = FileDeletionOption.ALL;
        } else if (args.containsOption(DELETE_CLONABLE_OPTION)) {
            verbosePrint("Loading profile, deleting clonable files");
            deleteMode = FileDeletionOption.CLONEABLE;
        } else {
            verbosePrint("Loading profile, keeping all current files");
            deleteMode = FileDeletionOption.NONE;
        }

        String filePath =  args.getArg(PROFILE_PATH_INDEX);
        verboseFormatPrint("Reading profile file %s%n", filePath);

        String address = args.getArg(CONNECTION_ARG_INDEX);
        verboseFormatPrint("Loading profile onto printer at %s%n", address);

        String connection = getConnectionFromArgs(args, address);
        PrinterUtil.loadProfile(connection, filePath, deleteMode, isVerbose);
        verbosePrint("Finished loading profile");
    }

    @Override
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        // Yields "usage: java -jar ZSDK_API.jar loadprofile <printer> <profileFile> [<options>]"
        // plus the platform line separator.
        String usage = String.format("usage: %s %s <printer> <profileFile> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(usage);
    }

    @Override
    public String getExamples() {
        StringBuilder message = new StringBuilder();
        message.append("Load profile onto a printer, keeping all current files\n");
        message.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", "java -jar ZSDK_API.jar",
                getCommandName(), DELETE_NONE_OPTION.getLongName()));

        message.append("Load profile onto a printer over port 9100, deleting clonable files\n");
        message.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                                                                                DELETE_CLONABLE_OPTION.getLongName()));

        message.append("Load profile onto a printer using TLS network default port\n");
        message.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                ZebraCommandConstants.TLS_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));
        message.append("Load profile ono a printer via TLS network using port 9143 using verbose mode\n");
        message.append(String.format("\t%s %s 1.2.3.4:9143 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(),
                                                                                    ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        message.append("Load profile onto a printer via ZDesigner Driver, deleting all files using verbose mode\n");
        // The two string pieces are joined before formatting, so the printed example carries three
        // "--" options in the order dAll, driver, verbose.
        message.append(String.format("\t%s %s \"ZDesigner QLn320\" profile.zprofile --%s "
                        + "--%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), DELETE_ALL_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(),
                                                                                                        ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        message.append("Load profile onto a printer via Driverless USB, deleting all files\n");
        message.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" profile.zprofile --%s%n", "java -jar ZSDK_API.jar",
                getCommandName(), DELETE_ALL_OPTION.getLongName()));

        return message.toString();
    }
}
