/*
 * Dispatches a command line to one of a fixed list of commands, chosen by the first argument. The
 * remaining tokens are parsed once. They are then used for the help check, the verbose flag,
 * validation and the run, in that order.
 */
package com.zebra.sdk.commandline.internal;

import com.zebra.sdk.commandline.commands.internal.*;

import java.util.Arrays;
import java.util.List;

/**
 * The start of the command line tool: java -jar ZSDK_API.jar &lt;command&gt; [args] [options]
 */
public class CommandLineMain {

    private static final Option HELP_OPTION = new Option("h", "help", "Show the help and examples");

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * Runs one command line.
     *
     * @return the exit status: 0 on success.
     */
    public static int run(String[] args) {
        List<Command> commands = List.of(new ConfigLabelCommand(), new ConfigureWeblinkCommand(), new ConvertCertificateCommand(),
                new ConvertFontCommand(), new ConvertGraphicCommand(), new CreateBackupCommand(), new CreateProfileCommand(),
                new DefaultSettingsCommand(), new DeleteFileCommand(), new FirmwareUpdateCommand(), new GetObjectCommand(),
                new ListFilesCommand(), new LoadBackupCommand(), new LoadProfileCommand(), new PrintCommand(), new ResetCommand(),
                new SendDataCommand(), new SendJSONCommand(), new SetClockCommand(), new StatusCommand());
        // The match is exact and case-sensitive, and the first command with an equal name wins.
        Command command = args.length == 0 ? null : commands.stream().filter(c -> c.getCommandName().equals(args[0])).findFirst().orElse(null);
        if (command == null) {
            System.out.println("usage: java -jar ZSDK_API.jar <command> [<args>] [<options>]\n\nCommands:");
            for (Command c : commands) {
                System.out.format("  %-12s %s %s%n", c.getCommandName(), c.getDescription(), c.getDescriptionSupplement());
            }
            // With no arguments the listing is a normal result (0); an unknown command name
            // returns 1.
            return args.length == 0 ? 0 : 1;
        }
        command.addOption(ZebraCommandConstants.VERBOSE_OPTION);
        // Drops the command name so that only its own arguments and options are parsed.
        ParsedArguments parsedArgs = new ParsedArguments(Arrays.copyOfRange(args, 1, args.length));
        // Help is checked before validation, so -h works even when the other arguments are
        // invalid.
        if (parsedArgs.containsOption(HELP_OPTION)) {
            command.printHelpMessage();
            System.out.println("Examples:\n" + command.getExamples());
            return 0;
        }
        try {
            command.setVerbose(parsedArgs.containsOption(ZebraCommandConstants.VERBOSE_OPTION));
            command.validateOptions(parsedArgs);
            command.run(parsedArgs);
            return 0;
        } catch (Exception e) {
            command.printHelpMessage(e);
            return 1;
        }
    }
}
