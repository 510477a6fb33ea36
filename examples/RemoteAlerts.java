/*
 * Opens a remote connection to the printer id given as the first argument, on the RMI port given
 * second or the default one. It exports a lambda alert monitor over RMI and registers it for every
 * AlertCondition. It then prints each alert until a byte arrives on standard input, and finally
 * undoes the steps in reverse order.
 */
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.settings.AlertCondition;

import java.rmi.server.UnicastRemoteObject;
import java.util.EnumSet;
import java.util.HashSet;

/**
 * Example: prints the alerts of a printer connected to the cloud server until Enter is pressed.
 * Run: java -cp target/ZSDK_API.jar examples/RemoteAlerts.java &lt;printer id&gt; [rmi port]
 */
public class RemoteAlerts {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.rmi.server.hostname", "localhost");
        RemoteConnection connection = new RemoteConnection(args[0], args.length > 1 ? Integer.parseInt(args[1]) : RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT);
        connection.open();
        AlertMonitorI monitor = (printer, condition) -> System.out.println("Alert from " + printer + ": " + condition);
        // Port 0 lets RMI choose any free port for the exported monitor.
        UnicastRemoteObject.exportObject(monitor, 0);
        HashSet<AlertCondition> conditions = new HashSet<>(EnumSet.allOf(AlertCondition.class));
        connection.registerForAlerts(conditions, monitor);
        System.out.println("Printing the alerts of " + args[0] + "; press Enter to stop");
        System.in.read();
        // Unregisters before the export is withdrawn, mirroring the order of setup.
        connection.unregisterForAlerts(conditions, monitor);
        UnicastRemoteObject.unexportObject(monitor, true);
        connection.close();
    }
}
