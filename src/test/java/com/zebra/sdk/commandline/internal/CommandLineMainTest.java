/*
 * Checks CommandLineMain's command list, its help text and its argument checks through Cli, and
 * checks ParsedArguments on its own with Option objects built in the test.
 */
package com.zebra.sdk.commandline.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineMainTest {

    @Test
    void withoutCommandListsAllCommands() {
        Cli.Result result = Cli.run();
        assertEquals(0, result.status());
        // Each command is listed on a line indented by two spaces, so this counts 20 commands.
        assertEquals(20, result.out().lines().filter(l -> l.startsWith("  ")).count());
        // An unknown command exits with status 1.
        assertEquals(1, Cli.run("nosuchcommand").status());
    }

    @Test
    void helpPrintsUsageOptionsAndExamples() {
        Cli.Result result = Cli.run("status", "--help");
        assertEquals(0, result.status());
        assertTrue(result.out().contains("usage: java -jar ZSDK_API.jar status <printer>"));
        assertTrue(result.out().contains("-v/--verbose"));
        assertTrue(result.out().contains("Examples:\nGet the status for a printer at 10.3.4.5"));
    }

    @Test
    void argumentOfAnOptionWithoutOneGoesBackToThePositionalArguments() {
        Option flag = new Option("f", "flag", "");
        Option valued = new Option("n", "name", "").addArg("name", true);
        // ParsedArguments alone pairs each option with the word after it, whether or not the
        // option takes one: first goes to --flag, x goes to -n, --last at the end gets null, and
        // only second stays positional.
        ParsedArguments parsed = new ParsedArguments(new String[] {"--flag", "first", "-n", "x", "second", "--last"});
        assertEquals("first", parsed.getOptionArgument(flag));
        assertEquals("x", parsed.getOptionArgument(valued));
        assertEquals(null, parsed.getOptionArgument(new Option("l", "last", "")));
        assertEquals(1, parsed.getArgSize());
        assertEquals(null, parsed.getArg(1));
        // graphic takes one argument; here it stands behind --tcp, which takes none
        Cli.Result result = Cli.run("graphic", "--tcp", "missing.png");
        // The missing-file message shows that missing.png was returned from --tcp to graphic's
        // positional argument.
        assertTrue(result.out().startsWith("Image file missing.png not found"), result.out());
    }

    @Test
    void wrongArgumentCountOrTwoOptionsOfAGroupAreRefusedWithTheHelp() {
        // status takes one printer argument, so two give exit status 1 with the message followed
        // by the usage.
        Cli.Result tooMany = Cli.run("status", "a", "b");
        assertEquals(1, tooMany.status());
        assertTrue(tooMany.out().startsWith("Invalid argument length.\nusage: java -jar ZSDK_API.jar status"));
        // --driver, --tcp and --tls form one group, and giving two of them is refused before any
        // connection is made.
        Cli.Result group = Cli.run("status", "host", "--tcp", "--tls");
        assertEquals(1, group.status());
        assertTrue(group.out().startsWith("Only one of these options may be given: --driver --tcp --tls"));
        // --name requires an argument, and here nothing follows it on the line.
        Cli.Result missingArgument = Cli.run("graphic", "pic.png", "--name");
        assertEquals(1, missingArgument.status());
        assertTrue(missingArgument.out().startsWith("Argument for name must be supplied"));
    }
}
