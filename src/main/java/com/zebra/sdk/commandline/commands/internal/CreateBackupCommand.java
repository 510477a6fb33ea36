/*
 * Implements the "backup" command. It reads a printer destination and a local file path as its two
 * positional arguments and passes the connection resolved by getConnectionFromArgs, together with
 * the path, to PrinterUtil.createBackup. TCP, TLS and driver options, plus the shared TCP/USB
 * group, are registered for the base class to read when it resolves the connection.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

public class CreateBackupCommand extends Command {

	/**
	 * Positional order matches the usage line: the printer comes first and the file path second,
	 * and TWO_ARG_RANGE sets how many arguments are accepted.
	 */
	private static final int CONNECTION_ARG_INDEX = 0;
	private static final int BACKUP_FILE_INDEX = 1;

	public CreateBackupCommand() {
		this.options.add(ZebraCommandConstants.TCP_OPTION);
		this.options.add(ZebraCommandConstants.TLS_OPTION);
		this.options.add(ZebraCommandConstants.DRIVER_OPTION);

		this.groups.add(ZebraCommandConstants.TCP_USB_GROUP);
	}

	@Override
	public String getCommandName() {
		return "backup";
	}

	@Override
	public String getDescription() {
		return "Creates a backup of the printer and stores it to the local file";
	}

	@Override
	public void run(ParsedArguments args) throws Exception {
		String printer = args.getArg(CONNECTION_ARG_INDEX);
		String backupFile = args.getArg(BACKUP_FILE_INDEX);

		verboseFormatPrint("Creating backup of %s%n", printer);

		// The connection is resolved right before the call, and the "Saved to file" message prints
		// only if createBackup returns without throwing.
		PrinterUtil.createBackup(getConnectionFromArgs(args, printer), backupFile);

		verboseFormatPrint("Saved to file %s%n", backupFile);
	}

	@Override
	protected Range getExpectedArgRange() {
		return ZebraCommandConstants.TWO_ARG_RANGE;
	}

	@Override
	public String getHelpMessage() {
		// The usage line lists both required positionals in run's index order.
		String usage = String.format("usage: %s %s <printer> <filePath> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
		return getDefaultHelpWithCustomUsage(usage);
	}

	@Override
	public String getExamples() {
		// Examples cover a plain address, a custom port, TLS, a driver name and a driverless USB
		// path, all run against the same two-argument form.
		StringBuilder builder = new StringBuilder();
		builder.append("Create backup of a printer and save to a local file\n");
		builder.append(String.format("\t%s %s 1.2.3.4 profile.zprofile%n", "java -jar ZSDK_API.jar", getCommandName()));

		builder.append("Create a backup and save it to a local file. Connect via port 6101 and use verbose mode\n");
		builder.append(String.format("\t%s %s 1.2.3.4:6101 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

		builder.append("Create a backup and save it to a local file. Connect using TLS via default port\n");
		builder.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

		builder.append("Create a backup and save it to a local file. Connect using TLS via port 9143 use verbose mode\n");
		builder.append(String.format("\t%s %s 1.2.3.4:9143 profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

		builder.append("Create a backup and save it to a local file via ZDesigner Driver\n");
		builder.append(String.format("\t%s %s \"ZDesigner QLn320\" profile.zprofile --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));

		builder.append("Create a backup and save it to a local file via Driverless USB\n");
		builder.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" profile.zprofile%n", "java -jar ZSDK_API.jar", getCommandName()));

		return builder.toString();
	}

}
