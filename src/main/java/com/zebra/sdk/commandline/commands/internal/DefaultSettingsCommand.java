/*
 * Implements the "default" command, which restores printer settings, network settings or both on
 * the printer named by the single positional argument. run resolves the connection once with
 * getConnectionFromArgs and branches on the first of --printer, --network or --all that is
 * present. --all runs the printer restore before the network restore. When none of the three is
 * given, a message is printed and nothing is sent to the printer.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.NotALinkOsPrinterException;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.util.internal.Range;

/**
 * Defaults the printer and/or network settings based on the options.
 */
public class DefaultSettingsCommand extends Command {

	/**
	 * These three options take no argument; run checks only whether each is present.
	 */
	private static final Option PRINTER_OPTION = new Option("p", "printer", "Default printer");
	private static final Option NETWORK_OPTION = new Option("n", "network", "Default network");
	private static final Option ALL_OPTION = new Option("a", "all", "Default all");

	private static final int CONNECTION_ARG_INDEX = 0;


	public DefaultSettingsCommand() {
		this.options.add(PRINTER_OPTION);
		this.options.add(NETWORK_OPTION);
		this.options.add(ALL_OPTION);
		this.options.add(ZebraCommandConstants.DRIVER_OPTION);
		this.options.add(ZebraCommandConstants.TCP_OPTION);
		this.options.add(ZebraCommandConstants.TLS_OPTION);

		// The three mode options are registered as one group, and the TCP/USB group supplies the
		// connection options.
		this.groups.add(new OptionGroup().createGroup(PRINTER_OPTION, NETWORK_OPTION, ALL_OPTION));
		this.groups.add(ZebraCommandConstants.TCP_USB_GROUP);
	}

	@Override
	public String getCommandName() {
		return "default";
	}

	@Override
	public String getDescription() {
		return "Restore printer defaults.";
	}

	@Override
	public void run(ParsedArguments args) throws Exception {
		String printer = args.getArg(CONNECTION_ARG_INDEX);
		// The connection is resolved once here and reused by both restore calls in the --all case.
		String connection = getConnectionFromArgs(args, printer);
		
		// Checks run in this order, so if more than one mode option were present, --printer would
		// take precedence over --network and --all.
		if (args.containsOption(PRINTER_OPTION)) {
			restoreDefaults(printer, connection);
		} else if (args.containsOption(NETWORK_OPTION)) {
			restoreNetworkDefaults(printer, connection);
		} else if (args.containsOption(ALL_OPTION)) {
			restoreDefaults(printer, connection);
			restoreNetworkDefaults(printer, connection);
		} else {
			// This branch returns normally, so the command finishes without an exception even
			// though nothing was restored.
			System.out.println("Must specify printer, network, or all option.");
		}
	}

	/**
	 * Both helpers print the printer argument as typed but pass the resolved connection to
	 * PrinterUtil, and let its checked exceptions propagate out of run.
	 */
	private void restoreNetworkDefaults(String printer, String connection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
		verboseFormatPrint("Restoring network defaults on %s%n", printer);
		PrinterUtil.restoreNetworkDefaults(connection);
	}

	private void restoreDefaults(String printer, String connection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
		verboseFormatPrint("Restoring print defaults on %s%n", printer);
		PrinterUtil.restorePrinterDefaults(connection);
	}

	@Override
	public String getHelpMessage() {
        // The usage line shows one required positional, matching ONE_ARG_RANGE.
        String usage = String.format("usage: %s %s <printer> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
		return getDefaultHelpWithCustomUsage(usage);
	}

	@Override
	protected Range getExpectedArgRange() {
		return ZebraCommandConstants.ONE_ARG_RANGE;
	}

	@Override
	public String getExamples() {
		// Examples show each mode option and the TLS, custom port, driver and driverless USB
		// forms, and every example includes a mode option, since run restores nothing without one.
		StringBuilder builder = new StringBuilder();

		builder.append("Default the printer\n");
		builder.append(String.format("\t%s %s 192.168.1.2 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName()));

		builder.append("Default the printer using TLS via default port\n");
		builder.append(String.format("\t%s %s 192.168.1.2 --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName(),  ZebraCommandConstants.TLS_OPTION.getLongName()));

		builder.append("Default the printer via TLS network using port 9143\n");
		builder.append(String.format("\t%s %s 192.168.1.2:9143 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName()));

		builder.append("Default the network\n");
		builder.append(String.format("\t%s %s 192.168.1.2 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), NETWORK_OPTION.getLongName()));

		builder.append("Default the printer and network\n");
		builder.append(String.format("\t%s %s 192.168.1.2 --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ALL_OPTION.getLongName()));

		builder.append("Default the printer via ZDesigner Driver using verbose mode\n");
		builder.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

		builder.append("Default the printer via Driverless USB using verbose mode\n");
		builder.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" --%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), PRINTER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

		return builder.toString();
	}
	
}
