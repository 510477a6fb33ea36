/*
 * Sets a printer's real-time clock from the command line: run takes the time from the --time
 * option, or formats the current local time when the option is absent, and hands that string with
 * a connection built from the printer argument to PrinterUtil.setClock. The constructor registers
 * the time option plus the shared TCP, TLS, driver and TCP/USB transport settings before any
 * parsing happens. The remaining methods feed the command framework its name, description,
 * argument range, usage text and examples.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Set the clock on the printer.
 * If no time is given the current local time is used
 * <p>
 * To set the printer's clock with a specific time
 * $ java -jar ZSDK_API.jar clock 1.2.3.4 --time "03-01-1990 12:12:12"
 * <p>
 * To set the printer's clock with current local time
 * $ java -jar ZSDK_API.jar clock 1.2.3.4
 * <p>
 * To set the printer's clock with a specific time via ZDesigner Driver
 * $ java -jar ZSDK_API.jar clock "ZDesigner QLn320" --time "03-01-1990 12:12:12"  --driver
 */
public class SetClockCommand extends Command {
    /**
     * The three formats in the help text are not parsed here; run passes the option string
     * unchanged to PrinterUtil.setClock.
     */
    private static final Option SET_OPTION = new Option("t", "time", "Time to set the clock to. Format \"MM-dd-yyyy HH:mm:ss\"|\"MM-dd-yyyy\"|\"HH:mm:ss\"")
            .addArg("time", false);
    /**
     * Position of the printer address (IP, driver name or USB path), which run hands to
     * getConnectionFromArgs.
     */
    private static final int CONNECTION_ARG_INDEX = 0;

    /**
     * Every option run consults must be in options, and the transport group in groups, before the
     * arguments are parsed.
     */
    public SetClockCommand() {
        options.add(SET_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "clock";
    }

    @Override
    public String getDescription() {
        return "Set the Real-Time Clock.";
    }

    @Override
    public void run(ParsedArguments arguments) throws Exception {
        // Null when --time was not given on the command line, which triggers the local-time
        // fallback below.
        String time = arguments.getOptionArgument(SET_OPTION);

        if (time == null) {
            Date date = new Date();
            // The fallback uses the full date-and-time form with 24-hour HH, so 2:05:09 PM becomes
            // "14:05:09" after the date part, in the JVM's default time zone.
            time = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(date);
            verbosePrint("Using local system time " + time + " since none specified by user.");
        }

        // The connection is built from the printer argument plus any TCP, TLS or driver flags; the
        // time string goes through unchanged, whether typed by the user or formatted above.
        PrinterUtil.setClock(getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX)), time);
        // Printed only after setClock returns; if it throws, the exception leaves run and this
        // message never appears.
        verboseFormatPrint("Set time to %s%n", time);
    }

    @Override
    protected Range getExpectedArgRange() {
        // Only the printer is positional; the time always arrives through the option, never as a
        // second argument.
        return ZebraCommandConstants.ONE_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName()));
    }

    /**
     * Each example pairs a description line with a command line built from getCommandName and the
     * option long names, so renaming either keeps the help text consistent.
     */
    @Override
    public String getExamples() {
        StringBuilder examples = new StringBuilder();

        examples.append("Set the printer's clock to the local time\n");
        examples.append(String.format("\t%s %s 1.2.3.4%n", "java -jar ZSDK_API.jar", getCommandName()));

        examples.append("Set the printer's clock to the local time using TLS via default port\n");
        examples.append(String.format("\t%s %s 1.2.3.4 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));

        examples.append("Set the printer's clock to the local time using TLS via port 9143 in verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4:9143 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Set the printer's clock\n");
        examples.append(String.format("\t%s %s 1.2.3.4 --%s \"03-01-1990 12:12:12\"%n", "java -jar ZSDK_API.jar", getCommandName(), SET_OPTION.getLongName()));


        examples.append("Set only printer's date\n");
        examples.append(String.format("\t%s %s 1.2.3.4 --%s \"03-01-1990\"%n", "java -jar ZSDK_API.jar", getCommandName(), SET_OPTION.getLongName()));

        examples.append("Set the printer's time\n");
        examples.append(String.format("\t%s %s 1.2.3.4 --%s \"12:12:12\"%n", "java -jar ZSDK_API.jar", getCommandName(), SET_OPTION.getLongName()));
        

        examples.append("Set the printer's time via ZDesigner Driver using verbose mode\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s \"12:12:12\" --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), SET_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examples.append("Set the printer's time via Driverless USB\n");
        examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" --%s \"12:12:12\"%n", "java -jar ZSDK_API.jar", getCommandName(), SET_OPTION.getLongName()));

        return examples.toString();
    }
}
