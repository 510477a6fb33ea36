/*
 * Stand-in for the cloud server that remote printers connect to (the real service is not available here): an RMI
 * registry with "WebSocketPortal" bound, and a TCP port that takes the printers' weblink connections. A printer
 * opens three sockets to it, each starting with a line "RAW <id>", "SETTINGS <id>" or "ALERTS <id>"; the portal
 * relays a RemoteConnection's raw channel and a RemoteStatusConnection's settings channel to the printer with that
 * id, and calls the registered monitors when the printer reports "<CONDITION> SET" on its alerts socket.
 */
package standin;

import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.settings.AlertCondition;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStandIn implements WebSocketPortalI {

    /** One of a printer's channels: its socket and what it has sent that nobody has read yet. */
    private static class Channel {
        final Socket socket;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        volatile boolean open = true;

        Channel(Socket socket) {
            this.socket = socket;
        }
    }

    private final Map<String, Channel> raw = new ConcurrentHashMap<>();
    private final Map<String, Channel> settings = new ConcurrentHashMap<>();
    private final Map<String, Map<AlertMonitorI, Set<AlertCondition>>> monitors = new ConcurrentHashMap<>();
    private ServerSocket weblink;

    /** Usage: CloudStandIn [--rmi port] [--weblink port]; printers reach it at http://localhost:&lt;weblink port&gt;/ */
    public static void main(String[] args) throws Exception {
        int rmiPort = RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT;
        int weblinkPort = 8080;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--rmi")) {
                rmiPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--weblink")) {
                weblinkPort = Integer.parseInt(args[i + 1]);
            }
        }
        start(rmiPort, weblinkPort);
        System.out.println("cloud stand-in: rmi " + rmiPort + " weblink http://localhost:" + weblinkPort + "/");
    }

    public static CloudStandIn start(int rmiPort, int weblinkPort) throws IOException {
        System.setProperty("java.rmi.server.hostname", "localhost");
        CloudStandIn cloud = new CloudStandIn();
        LocateRegistry.createRegistry(rmiPort).rebind("WebSocketPortal", UnicastRemoteObject.exportObject(cloud, 0));
        cloud.weblink = new ServerSocket(weblinkPort);
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = cloud.weblink.accept();
                    new Thread(() -> cloud.serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return cloud;
    }

    public int weblinkPort() {
        return weblink.getLocalPort();
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            StringBuilder hello = new StringBuilder();
            for (int c = in.read(); c != '\n' && c >= 0; c = in.read()) {
                hello.append((char) c);
            }
            String[] words = hello.toString().trim().split(" ", 2);
            if (words[0].equals("ALERTS")) {
                BufferedReader lines = new BufferedReader(new InputStreamReader(in));
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    String[] alert = line.trim().split(" ");
                    if (alert.length == 2 && alert[1].equals("SET")) {
                        monitors.getOrDefault(words[1], Map.of()).forEach((monitor, conditions) -> {
                            if (conditions.stream().anyMatch(c -> c.name().equals(alert[0]))) {
                                try {
                                    monitor.alert(words[1], AlertCondition.valueOf(alert[0]));
                                } catch (RemoteException e) {
                                    System.out.println("cloud stand-in: monitor unreachable: " + e.getMessage());
                                }
                            }
                        });
                    }
                }
                return;
            }
            Channel channel = new Channel(socket);
            (words[0].equals("SETTINGS") ? settings : raw).put(words[1], channel);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                synchronized (channel.received) {
                    channel.received.write(buffer, 0, n);
                }
            }
            channel.open = false;
        } catch (IOException e) {
            // the printer went away
        }
    }

    private static Channel open(Map<String, Channel> channels, String uniqueId) throws RemoteException {
        Channel channel = channels.get(uniqueId);
        if (channel == null || !channel.open) {
            throw new RemoteException("Printer " + uniqueId + " is not connected");
        }
        return channel;
    }

    private static void write(Map<String, Channel> channels, String uniqueId, byte[] data, int offset, int length) throws RemoteException {
        try {
            open(channels, uniqueId).socket.getOutputStream().write(data, offset, length);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    private static byte[] read(Map<String, Channel> channels, String uniqueId) throws RemoteException {
        Channel channel = open(channels, uniqueId);
        synchronized (channel.received) {
            byte[] data = channel.received.toByteArray();
            channel.received.reset();
            return data;
        }
    }

    @Override
    public void writeViaWebSocket(String uniqueId, byte[] data, int offset, int length) throws RemoteException {
        write(raw, uniqueId, data, offset, length);
    }

    @Override
    public byte[] readViaWebSocket(String uniqueId) throws RemoteException {
        return read(raw, uniqueId);
    }

    @Override
    public boolean isConnected(String uniqueId) {
        Channel channel = raw.get(uniqueId);
        return channel != null && channel.open;
    }

    @Override
    public void registerForWebSocketAlerts(String uniqueId, HashSet<AlertCondition> alertConditions, AlertMonitorI monitor) {
        monitors.computeIfAbsent(uniqueId, id -> new ConcurrentHashMap<>()).computeIfAbsent(monitor, m -> ConcurrentHashMap.newKeySet()).addAll(alertConditions);
    }

    @Override
    public void unregisterForWebSocketAlerts(String uniqueId, HashSet<AlertCondition> alertConditions, AlertMonitorI monitor) {
        Set<AlertCondition> conditions = monitors.getOrDefault(uniqueId, Map.of()).get(monitor);
        if (conditions != null) {
            conditions.removeAll(alertConditions);
        }
    }

    @Override
    public void openSettingsChannel(String uniqueId) throws RemoteException {
        open(settings, uniqueId);
    }

    @Override
    public void closeSettingsChannel(String uniqueId) {
        // the printer keeps its settings channel for the next client
    }

    @Override
    public void writeViaSettingsWebSocket(String uniqueId, byte[] data, int offset, int length) throws RemoteException {
        write(settings, uniqueId, data, offset, length);
    }

    @Override
    public byte[] readViaSettingsWebSocket(String uniqueId) throws RemoteException {
        return read(settings, uniqueId);
    }

    @Override
    public boolean isSettingsChannelConnected(String uniqueId) {
        Channel channel = settings.get(uniqueId);
        return channel != null && channel.open;
    }
}
