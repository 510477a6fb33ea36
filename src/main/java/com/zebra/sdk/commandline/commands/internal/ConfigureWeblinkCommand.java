/*
 * Sets the weblink address on a printer from two positional arguments, the printer and the URL.
 * run turns the printer argument into a connection string via the base class, opens a Connection
 * through the overridable createConnection, picks an address strategy from the two force options
 * and hands them all to a WeblinkConfigurator. Progress comes back through an anonymous state
 * updater that, in verbose mode, prints a fixed message per state from the static messages table
 * and a success note at completion.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.weblink.ConfigurationStatus;
import com.zebra.sdk.weblink.WeblinkAddressStrategy;
import com.zebra.sdk.weblink.WeblinkConfigurationState;
import com.zebra.sdk.weblink.WeblinkConfigurationStateUpdater;
import com.zebra.sdk.weblink.WeblinkConfigurator;
import com.zebra.sdk.weblink.ZebraWeblinkException;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to configure weblink from a command line.
 */
public class ConfigureWeblinkCommand extends Command {

    /**
     * The two positional arguments: the printer first, then the URL.
     */
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int WEBLINK_ADDRESS_INDEX = 1;

    private static final Option FORCE_CONNECTION_1_OPTION = new Option("1", "force_location_1", "Force configuration of weblink location 1");
    private static final Option FORCE_CONNECTION_2_OPTION = new Option("2", "force_location_2", "Force configuration of weblink location 2");

    /**
     * Assigned in run from createConnection and handed to the configurator.
     */
    protected Connection conn;
    
    /**
     * Maps each configuration state to the line printed in verbose mode; reconnecting reuses the
     * connecting text.
     */
    private static Map<WeblinkConfigurationState, String> messages = new HashMap<WeblinkConfigurationState, String>();
    
    static {
        messages.put(WeblinkConfigurationState.ConnectToPrinter, "Connecting to printer");
        messages.put(WeblinkConfigurationState.GetSettings, "Retrieving settings");
        messages.put(WeblinkConfigurationState.ConfigureWeblink, "Configuring weblink settings");
        messages.put(WeblinkConfigurationState.RestartPrinter, "Restarting printer");
        messages.put(WeblinkConfigurationState.ReconnectToPrinter, "Connecting to printer");
        messages.put(WeblinkConfigurationState.VerifyWeblinkConnection, "Verifying connection to Zebra Weblink server");
    }

    public ConfigureWeblinkCommand() {
        options.add(FORCE_CONNECTION_1_OPTION);
        options.add(FORCE_CONNECTION_2_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    public String getCommandName() {
        return "weblink";
    }

    public String getDescription() {
        return "Configures the weblink address";
    }

    public void run(ParsedArguments parsedArgs) throws Exception {
        // Both indexes must exist, which the expected range checks in validateOptions before run.
        String weblinkAddress = parsedArgs.getArg(WEBLINK_ADDRESS_INDEX);
        String connStr = getConnectionFromArgs(parsedArgs, parsedArgs.getArg(CONNECTION_ARG_INDEX));
        conn = createConnection(connStr);

        final WeblinkConfigurator configurator = new WeblinkConfigurator(conn);
        // Auto-select unless forced; both force checks run, so giving -1 and -2 together ends with
        // location 2.
        WeblinkAddressStrategy strategy = WeblinkAddressStrategy.AUTO_SELECT;
        if (parsedArgs.containsOption(FORCE_CONNECTION_1_OPTION)) {
            strategy = WeblinkAddressStrategy.FORCE_CONNECTION_1;
        }
        if (parsedArgs.containsOption(FORCE_CONNECTION_2_OPTION)) {
            strategy = WeblinkAddressStrategy.FORCE_CONNECTION_2;
        }

        try {
            configurator.configure(weblinkAddress, strategy, new WeblinkConfigurationStateUpdater() {

                // Remembers the last state printed, so repeated updates for the same state print
                // only once.
                WeblinkConfigurationState lastState;

                @Override
                public void updateState(WeblinkConfigurationState state) {
                    // State messages print only while the configurator reports IN_PROCESS; the
                    // completion branch prints a blank separator line and then the success note,
                    // and any other status prints nothing.
                    if(configurator.getStatus() == ConfigurationStatus.IN_PROCESS) {
                        if (lastState == null || lastState != state) {
                            lastState = state;
                            verbosePrint(messages.get(lastState));
                        }
                    } else if (configurator.getStatus() == ConfigurationStatus.SUCCESSFULLY_COMPLETED){
                        verbosePrint("");
                        verbosePrint("Printer was successfully configured");
                    }
                    
                }

                @Override
                public void progressUpdate(String progress) {
                    verbosePrint(progress);
                }
            });
        } catch (ZebraWeblinkException e) {
            throw e;
        }
    }

    /**
     * Kept as a separate protected method so a subclass can change how the connection is built
     * without touching run.
     */
    protected Connection createConnection(String connectionAddress) throws ConnectionException {
        return ConnectionBuilder.build(connectionAddress);
    }

    /**
     * validateOptions requires the positional count to fall in this range; run reads indexes 0 and
     * 1.
     */
    protected Range getExpectedArgRange() {
        return  ZebraCommandConstants.TWO_ARG_RANGE;
    }

    public String getHelpMessage() {
        // Usage names both positional arguments, printer then URL.
        String usage = String.format("usage: %s %s <printer> <URL> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(usage);
    }

    /**
     * Examples are built from the options' long names; the forcing example uses the literal short
     * name "1".
     */
    public String getExamples() {
        StringBuilder examplesBuilder = new StringBuilder();

        examplesBuilder.append("Configure weblink via ZDesigner Driver\n");
        examplesBuilder.append(String.format("\t%s %s \"ZDesigner QLn320\" https://myserver/zebra/weblink/ --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));

        examplesBuilder.append("Configure weblink via network\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4 https://myserver/zebra/weblink/ --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TCP_OPTION.getLongName()));

        examplesBuilder.append("Configure weblink using TLS via default port\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4 https://myserver/zebra/weblink/ --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TLS_OPTION.getLongName()));

        examplesBuilder.append("Configure weblink via TLS network using port 9143 with verbose\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4:9143 https://myserver/zebra/weblink/ --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));
        
        examplesBuilder.append("Configure weblink via network, forcing location 1, with verbose logging\n");
        examplesBuilder.append(String.format("\t%s %s 1.2.3.4 https://myserver/zebra/weblink/ --%s -%s --%s%n", "java -jar ZSDK_API.jar", getCommandName(), ZebraCommandConstants.TCP_OPTION.getLongName(), "1", ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        examplesBuilder.append("Configure weblink via Driverless USB\n");
        // Without a transport option, the quoted string reaches ConnectionBuilder unchanged.
        examplesBuilder.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" https://myserver/zebra/weblink/%n", "java -jar ZSDK_API.jar", getCommandName()));

        return examplesBuilder.toString();
    }
}
