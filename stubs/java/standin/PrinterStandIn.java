// Stand-in for a label printer (the device is not available here): keeps settings, files, sensors and a
// log in memory and answers raw TCP, TLS and FTP on ports taken from the command line.
package standin;

import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import javax.net.ssl.*;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** The printer's state and network side; {@link #serve} runs the command protocol on any stream. */
public class PrinterStandIn {
    final Map<String, String> settings = new ConcurrentHashMap<>();
    final Map<String, String> factory = new HashMap<>();
    private final UnixFakeFileSystem ftpFs = new UnixFakeFileSystem();
    /** Files keyed "E:NAME.EXT"; put and remove keep the FTP file system in step. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>() {
        @Override
        public byte[] put(String name, byte[] data) {
            FileEntry entry = new FileEntry("/" + name);
            entry.setContents(data);
            synchronized (ftpFs) {
                ftpFs.delete(entry.getPath());
                ftpFs.add(entry);
            }
            return super.put(name, data);
        }

        @Override
        public byte[] remove(Object name) {
            synchronized (ftpFs) {
                ftpFs.delete("/" + name);
            }
            return super.remove(name);
        }
    };
    final Map<String, Boolean> sensors = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** The standard output at start, where the log goes (in tests, not the output that they capture). */
    private final PrintStream console = System.out;
    private final Map<Socket, String> clients = new ConcurrentHashMap<>();
    private final List<Socket> linkSockets = new CopyOnWriteArrayList<>();
    private final List<OutputStream> alerts = new CopyOnWriteArrayList<>();
    private final FakeFtpServer ftp = new FakeFtpServer() {
        {
            // The FTP server also listens on loopback only, unlike a real printer's FTP service,
            // which can be reached over the network.
            serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
    };
    private SSLServerSocketFactory tlsFactory;
    private ServerSocket raw;
    private ServerSocket tls;
    private int rawPort;
    private int tlsPort;
    private String id;
    String ftpPassword;
    private long restartMillis;
    private final AtomicBoolean restarting = new AtomicBoolean();
    private volatile boolean stopped;

    public static void main(String[] args) throws Exception {
        PrinterStandIn printer = start(args);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                printer.setSensor(words[0], words.length > 1 && words[1].equals("on"));
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        Thread.currentThread().join();
    }

    /** Starts a stand-in; arguments as for main, port 0 picks a free port. */
    public static PrinterStandIn start(String... args) throws IOException {
        Map<String, String> opt = new HashMap<>(Map.of("--raw", "9100", "--tls", "9143", "--ftp", "2121",
                "--ftp-password", "1234", "--id", "XXQLJ120900310", "--keystore", "target/printer-standin.p12",
                "--restart-millis", "1500", "--language", "zpl"));
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--no-linkos")) {
                opt.put(args[i], "");
            } else if (opt.containsKey(args[i]) && i + 1 < args.length) {
                opt.put(args[i], args[++i]);
            } else {
                throw new IllegalArgumentException("unknown option: " + args[i]);
            }
        }
        PrinterStandIn p = new PrinterStandIn();
        p.id = opt.get("--id");
        p.ftpPassword = opt.get("--ftp-password");
        p.restartMillis = Long.parseLong(opt.get("--restart-millis"));
        p.rawPort = Integer.parseInt(opt.get("--raw"));
        p.tlsPort = Integer.parseInt(opt.get("--tls"));
        Date now = new Date();
        String[] start = {"device.languages", opt.get("--language"), "appl.name", "V68.20.15Z",
            "appl.link_os_version", "6.3", "device.unique_id", p.id, "device.friendly_name", p.id,
            "rtc.date", new SimpleDateFormat("MM-dd-yyyy").format(now),
            "rtc.time", new SimpleDateFormat("HH:mm:ss").format(now), "ip.addr", "127.0.0.1",
            "ip.netmask", "255.255.255.0", "ip.gateway", "127.0.0.1", "ip.port", opt.get("--raw"),
            "ip.dhcp.enable", "on", "wlan.private_key_password", "", "weblink.ip.conn1.location", "",
            "weblink.ip.conn2.location", "", "weblink.ip.conn1.status", "", "weblink.ip.conn2.status", "",
            "odometer.total_label_count", "0", "odometer.total_print_length", "0",
            "odometer.media_marker_count1", "0", "media.type", "continuous", "print.tone", "0",
            "zpl.label_length", "1200"};
        for (int i = 0; i < start.length; i += 2) {
            p.factory.put(start[i], start[i + 1]);
        }
        if (opt.containsKey("--no-linkos")) {
            p.factory.remove("appl.link_os_version");
        }
        p.settings.putAll(p.factory);
        List.of("paper_out", "paused", "head_open", "ribbon_out").forEach(s -> p.sensors.put(s, false));
        p.tlsFactory = tlsFactory(opt.get("--keystore"));
        p.listen();
        p.factory.put("ip.port", String.valueOf(p.rawPort));
        p.settings.put("ip.port", String.valueOf(p.rawPort));
        p.ftpFs.add(new DirectoryEntry("/"));
        p.ftp.setFileSystem(p.ftpFs);
        p.ftp.addUserAccount(new UserAccount("admin", p.ftpPassword, "/"));
        p.ftp.setServerControlPort(Integer.parseInt(opt.get("--ftp")));
        p.ftp.start();
        if (!p.ftp.isStarted()) {
            p.closeConnections();
            throw new BindException("FTP port " + opt.get("--ftp") + " is not free");
        }
        p.connectWeblinks();
        System.out.println("printer stand-in: raw " + p.rawPort + " tls " + p.tlsPort + " ftp " + p.ftpPort()
                + " id " + p.id);
        return p;
    }

    public int rawPort() {
        return rawPort;
    }

    public int tlsPort() {
        return tlsPort;
    }

    public int ftpPort() {
        return ftp.getServerControlPort();
    }

    public String setting(String name) {
        return settings.get(name);
    }

    public void setSetting(String name, String value) {
        settings.put(name, value);
    }

    /** The live files map (keys "E:NAME.EXT", upper case); put and remove also update FTP. */
    public Map<String, byte[]> files() {
        return files;
    }

    public void setSensor(String name, boolean on) {
        Boolean was = sensors.get(name);
        if (was == null) {
            throw new IllegalArgumentException("unknown sensor: " + name);
        }
        if (was == on) {
            return;
        }
        sensors.put(name, on);
        log("SENSOR " + name + (on ? " on" : " off"));
        byte[] line = (name.toUpperCase() + (on ? " SET\n" : " CLEARED\n")).getBytes();
        alerts.forEach(out -> quietly(() -> out.write(line)));
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        stopped = true;
        closeConnections();
        ftp.stop();
    }

    /** Reads commands from in until EOF and writes the answers to out. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        new Session(this, in, out).run();
    }

    void log(String entry) {
        log.add(entry);
        console.println(entry);
    }

    // ---- files

    static String fileName(String name) {
        name = name.trim().toUpperCase();
        return name.contains(":") ? name : "E:" + name;
    }

    void store(String name, byte[] data) {
        name = fileName(name);
        files.put(name, data);
        log("STORE " + name + " " + data.length);
    }

    /** Names matching a filter (drive optional, * and ?, case-insensitive), sorted. */
    List<String> match(String filter) {
        String f = filter.trim().toUpperCase();
        StringBuilder re = new StringBuilder();
        for (char c : f.toCharArray()) {
            re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern p = Pattern.compile(re.toString());
        boolean drive = f.contains(":");
        return new TreeSet<>(files.keySet()).stream()
                .filter(n -> p.matcher(drive ? n : n.substring(n.indexOf(':') + 1)).matches()).toList();
    }

    void delete(String filter) {
        for (String name : match(filter)) {
            files.remove(name);
            log("DELETE " + name);
        }
    }

    // ---- settings

    synchronized void printed(String label, int quantity) {
        for (String key : List.of("total_label_count", "media_marker_count1", "total_print_length")) {
            // Each label adds a fixed 2 to odometer.total_print_length whatever its length,
            // whereas a real printer adds the length of media it actually fed.
            long add = key.equals("total_print_length") ? 2L * quantity : quantity;
            settings.merge("odometer." + key, String.valueOf(add), (a, b) -> String.valueOf(Long.parseLong(a) + add));
        }
        log("LABEL x" + quantity + " " + label);
    }

    synchronized void restoreDefaults(boolean network) {
        Set<String> keys = new HashSet<>(settings.keySet());
        keys.addAll(factory.keySet());
        for (String k : keys) {
            boolean isNetwork = k.startsWith("ip.") || k.startsWith("wlan.") || k.startsWith("weblink.");
            boolean fixed = k.equals("device.unique_id") || k.startsWith("appl.") || k.startsWith("odometer.");
            if (network ? isNetwork : !isNetwork && !fixed) {
                if (factory.containsKey(k)) {
                    settings.put(k, factory.get(k));
                } else {
                    settings.remove(k);
                }
            }
        }
        log(network ? "RESTORE NETWORK DEFAULTS" : "RESTORE DEFAULTS");
    }

    // ---- network

    private static synchronized SSLServerSocketFactory tlsFactory(String path) throws IOException {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "printer", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                        "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", path,
                        "-storepass", "changeit", "-keypass", "changeit")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed to make " + path);
                }
            }
            KeyStore store = KeyStore.getInstance(file, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context.getServerSocketFactory();
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void listen() throws IOException {
        raw = bind(new ServerSocket(), rawPort);
        rawPort = raw.getLocalPort();
        tls = bind(tlsFactory.createServerSocket(), tlsPort);
        tlsPort = tls.getLocalPort();
        accept(raw, "RAW");
        accept(tls, "TLS");
    }

    private static ServerSocket bind(ServerSocket server, int port) throws IOException {
        server.setReuseAddress(true);
        // Binds to the loopback address only, so unlike a real printer, which takes connections
        // over its network, it can be reached only from this machine.
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return server;
    }

    private void accept(ServerSocket server, String kind) {
        daemon(() -> {
            while (true) {
                Socket s;
                try {
                    s = server.accept();
                } catch (IOException e) {
                    return;
                }
                clients.put(s, kind);
                daemon(() -> {
                    quietly(() -> serve(s.getInputStream(), s.getOutputStream()));
                    quietly(s::close);
                    clients.remove(s);
                });
            }
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "printer-standin");
        t.setDaemon(true);
        t.start();
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs an action, ignoring its failure (a closed connection). */
    static void quietly(Action action) {
        try {
            action.run();
        } catch (Exception ignored) {
            // the connection is gone
        }
    }

    static void close(Closeable c) {
        quietly(c::close);
    }

    private void closeConnections() {
        close(raw);
        close(tls);
        clients.keySet().forEach(PrinterStandIn::close);
        List<Socket> links = new ArrayList<>(linkSockets);
        linkSockets.clear();
        links.forEach(PrinterStandIn::close);
    }

    /** ~WR: drops every client connection, keeps the listeners. */
    void networkReset() {
        log("NETWORK RESET");
        clients.keySet().forEach(PrinterStandIn::close);
    }

    /** Goes down for restartMillis (listeners and connections closed), then comes back on the same ports. */
    void restart() {
        if (stopped || !restarting.compareAndSet(false, true)) {
            return;
        }
        log("RESTART");
        closeConnections();
        daemon(() -> {
            try {
                Thread.sleep(restartMillis);
                if (!stopped) {
                    connectWeblinks();
                    listen();
                }
            } catch (Exception e) {
                log("ERROR restart failed: " + e);
            }
            restarting.set(false);
        });
    }

    String portStatus() {
        StringBuilder b = new StringBuilder(raw.isClosed() ? "" : rawPort + ",RAW,LISTEN,,\r\n");
        b.append(tls.isClosed() ? "" : tlsPort + ",TLS,LISTEN,,\r\n").append(ftpPort()).append(",FTP,LISTEN,,\r\n");
        clients.forEach((s, kind) -> b.append(s.getLocalPort()).append(',').append(kind).append(",ESTABLISHED,")
                .append(s.getInetAddress().getHostAddress()).append(',').append(s.getPort()).append("\r\n"));
        return b.toString();
    }

    private void linkStatus(int n, String status) {
        settings.put("weblink.ip.conn" + n + ".status", status);
        log("WEBLINK conn" + n + " " + status);
    }

    /** Opens the RAW, SETTINGS and ALERTS channels to each configured weblink location. */
    private void connectWeblinks() {
        for (int n = 1; n <= 2; n++) {
            String location = settings.getOrDefault("weblink.ip.conn" + n + ".location", "");
            if (location.isBlank()) {
                continue;
            }
            linkStatus(n, "connecting");
            List<Socket> sockets = new ArrayList<>();
            OutputStream alert;
            try {
                URI uri = new URI(location.trim());
                int port = uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
                for (String channel : List.of("RAW", "SETTINGS", "ALERTS")) {
                    Socket s = new Socket();
                    sockets.add(s);
                    s.connect(new InetSocketAddress(uri.getHost(), port), 3000);
                    s.getOutputStream().write((channel + " " + id + "\n").getBytes());
                }
                alert = sockets.get(2).getOutputStream();
            } catch (Exception e) {
                sockets.forEach(PrinterStandIn::close);
                linkStatus(n, "unreachable");
                continue;
            }
            linkSockets.addAll(sockets);
            alerts.add(alert);
            linkStatus(n, "connected");
            int conn = n;
            Runnable drop = () -> {
                alerts.remove(alert);
                sockets.forEach(PrinterStandIn::close);
                if (linkSockets.removeAll(sockets)) { // first drop only, and not when a restart closed them
                    linkStatus(conn, "disconnected");
                }
            };
            for (Socket s : sockets.subList(0, 2)) {
                daemon(() -> {
                    quietly(() -> serve(s.getInputStream(), s.getOutputStream()));
                    drop.run();
                });
            }
            daemon(() -> {
                quietly(() -> sockets.get(2).getInputStream().transferTo(OutputStream.nullOutputStream()));
                drop.run();
            });
        }
    }
}
