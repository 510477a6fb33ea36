// Stand-in for a label printer (the device is not available here): one session of the printer's command
// protocol (SGD, JSON, ZPL, CISDF files, firmware, plain text) read from a byte stream until EOF.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

import java.io.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Session {
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final Pattern JSON_PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|null)");
    private static final Pattern FIELD = Pattern.compile("(?i)\\^FN(\\d+)\\^FD(.*?)\\^FS");
    private static final Pattern FIELD_SLOT = Pattern.compile("(?i)\\^FN(\\d+)(\"[^\"]*\")?");
    private static final Map<String, String> EXTENSIONS = Map.of("T", ".TTF", "E", ".TTE", "G", ".GRF", "P", ".PNG");

    private final PrinterStandIn p;
    private final PushbackInputStream in;
    private final OutputStream out;

    Session(PrinterStandIn printer, InputStream in, OutputStream out) {
        this.p = printer;
        this.in = new PushbackInputStream(new BufferedInputStream(in), 2);
        this.out = out;
    }

    void run() throws IOException {
        for (int c; (c = in.read()) != -1; ) {
            if (c <= ' ') {
                continue;
            }
            if (c == '!') {
                bang(line('!'));
            } else if (c == '{') {
                json();
            } else if (c == '~') {
                tilde(command());
            } else if (c == '^') {
                if (command().equals("XA")) {
                    block();
                } else {
                    skipParameters();
                }
            } else {
                p.log("TEXT " + line(c));
            }
        }
    }

    private void send(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    private void send(String text) throws IOException {
        send(text.getBytes(UTF_8));
    }

    /** The rest of the line (without CR/LF), starting with an already read byte. */
    private String line(int first) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(first);
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(UTF_8);
    }

    // ---- ! lines: SGD, CISDF file, firmware

    private void bang(String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        String kind = w.length > 1 ? w[1].toUpperCase() : "";
        if (kind.equals("U1") && w.length > 2) {
            List<String> args = new ArrayList<>();
            for (Matcher m = QUOTED.matcher(line); m.find(); ) {
                args.add(m.group(1));
            }
            sgd(w[2].toLowerCase(), args.isEmpty() ? "" : args.get(0), args.size() > 1 ? args.get(1) : "");
        } else if (kind.equals("CISDFCRC16")) {
            line(' '); // CRC-16
            String name = line(' ').trim();
            int size = Integer.parseInt(line(' ').trim(), 16);
            line(' '); // checksum
            p.store(name, in.readNBytes(size));
        } else if (kind.equals("FIRMWARE") && w.length > 3) {
            in.readNBytes(Integer.parseInt(w[3]));
            p.setSetting("appl.name", w[2]);
            p.log("FIRMWARE " + w[2]);
            p.restart();
        } else {
            p.log("TEXT " + line);
        }
    }

    private void sgd(String verb, String name, String value) throws IOException {
        if (verb.equals("getvar")) {
            String v = p.setting(name);
            send("\"" + (v == null ? "?" : v) + "\"");
        } else if (verb.equals("setvar")) {
            p.setSetting(name, value);
        } else if (verb.equals("do")) {
            switch (name.toLowerCase()) {
                case "file.dir" -> {
                    StringBuilder b = new StringBuilder();
                    List<String> names = p.match(value);
                    for (String n : names) {
                        b.append("* ").append(n).append(' ').append(p.files.getOrDefault(n, new byte[0]).length)
                                .append("\r\n");
                    }
                    send(b.append("- ").append(names.size()).append(" files\r\n").toString());
                }
                case "file.delete" -> p.delete(value);
                case "file.type" -> {
                    List<String> names = p.match(value);
                    if (!names.isEmpty()) {
                        send(p.files.getOrDefault(names.get(0), new byte[0]));
                    }
                }
                case "device.reset" -> p.restart();
                case "device.port_status" -> send(p.portStatus());
                default -> p.log("ERROR unknown do " + name);
            }
        }
    }

    // ---- JSON: {}{"name":null,"other":"value"}; the empty object has no pairs and so no answer

    private void json() throws IOException {
        StringBuilder b = new StringBuilder();
        for (Matcher m = JSON_PAIR.matcher(object()); m.find(); ) {
            String key = unescape(m.group(1));
            if (m.group(2) != null) {
                p.setSetting(key, unescape(m.group(2)));
            }
            Map<String, String> answer = key.equals("allconfig") && m.group(2) == null ? new TreeMap<>(p.settings)
                    : Map.of(key, Objects.requireNonNullElse(p.setting(key), "?"));
            answer.forEach((k, v) -> b.append(',').append(quote(k)).append(':').append(quote(v)));
        }
        if (b.length() > 0) {
            send("{" + b.substring(1) + "}");
        }
    }

    /** Reads a JSON object whose '{' was already read, up to its matching '}'. */
    private String object() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write('{');
        boolean string = false;
        boolean escape = false;
        for (int depth = 1, c; depth > 0 && (c = in.read()) != -1; ) {
            b.write(c);
            if (escape) {
                escape = false;
            } else if (string) {
                escape = c == '\\';
                string = c != '"';
            } else if (c == '"') {
                string = true;
            } else if (c == '{' || c == '}') {
                depth += c == '{' ? 1 : -1;
            }
        }
        return b.toString(UTF_8);
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---- ZPL

    private String command() throws IOException {
        return (String.valueOf((char) in.read()) + (char) in.read()).toUpperCase();
    }

    /** Skips the parameters of an ignored command, up to the next command or line end. */
    private void skipParameters() throws IOException {
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c == '^' || c == '~') {
                in.unread(c);
                return;
            }
        }
    }

    /** Reads n comma-terminated parameters. */
    private String[] parameters(int n) throws IOException {
        String[] result = new String[n];
        StringBuilder b = new StringBuilder();
        for (int i = 0, c; i < n && (c = in.read()) != -1; ) {
            if (c == ',') {
                result[i++] = b.toString().trim();
                b.setLength(0);
            } else {
                b.append((char) c);
            }
        }
        return result;
    }

    /** Reads n bytes given as 2n hex digits, skipping anything else (line breaks). */
    private byte[] hex(int n) throws IOException {
        byte[] data = new byte[n];
        for (int i = 0, c; i < 2 * n && (c = in.read()) != -1; ) {
            int d = Character.digit(c, 16);
            if (d >= 0) {
                data[i / 2] |= (byte) (i % 2 == 0 ? d << 4 : d);
                i++;
            }
        }
        return data;
    }

    private static String withExtension(String name, String extension) {
        return name.substring(name.indexOf(':') + 1).contains(".") ? name : name + extension;
    }

    private void tilde(String command) throws IOException {
        switch (command) {
            case "HS" -> send(hostStatus());
            case "WC" -> p.log("CONFIGURATION LABEL" + settings(List.of("device.unique_id", "device.friendly_name",
                    "appl.name", "device.languages", "media.type", "print.tone", "zpl.label_length",
                    "odometer.total_label_count")));
            case "WL" -> p.log("NETWORK CONFIGURATION LABEL" + settings(new TreeMap<>(p.settings).keySet().stream()
                    .filter(k -> k.startsWith("ip.")).toList()));
            case "WR" -> p.networkReset();
            case "DY" -> {
                String[] a = parameters(5); // name, format, type, size, bytes per row
                int size = Integer.parseInt(a[3]);
                byte[] data = a[1].equalsIgnoreCase("B") ? in.readNBytes(size) : hex(size);
                p.store(withExtension(a[0], EXTENSIONS.getOrDefault(a[2].toUpperCase(), "")), data);
            }
            case "DG" -> {
                String[] a = parameters(3); // name, total bytes, bytes per row
                p.store(withExtension(a[0], ".GRF"), hex(Integer.parseInt(a[1])));
            }
            default -> skipParameters();
        }
    }

    private String settings(List<String> keys) {
        StringBuilder b = new StringBuilder();
        keys.forEach(k -> b.append(' ').append(k).append('=').append(p.setting(k)));
        return b.toString();
    }

    private String hostStatus() {
        int labelLength = Integer.parseInt(("0" + p.setting("zpl.label_length")).replaceAll("\\D", ""));
        long graphics = p.files.keySet().stream().filter(n -> n.endsWith(".GRF")).count();
        return String.format("\u0002030,%d,%d,%04d,000,0,0,0,000,0,0,0\u0003\r\n", flag("paper_out"), flag("paused"),
                labelLength)
                + String.format("\u0002001,0,%d,%d,0,2,0,0,00000000,1,%03d\u0003\r\n", flag("head_open"),
                flag("ribbon_out"), graphics)
                + "\u0002" + p.ftpPassword + ",0\u0003\r\n";
    }

    private int flag(String sensor) {
        return p.sensors.get(sensor) ? 1 : 0;
    }

    private static String arg(String body, String command) {
        Matcher m = Pattern.compile("(?i)\\^" + command + "([^^~]*)").matcher(body);
        return m.find() ? m.group(1).trim() : null;
    }

    /** Reads a ^XA block up to ^XZ and acts on it. */
    private void block() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c, last = 0; last != ('^' << 16 | 'X' << 8 | 'Z') && (c = in.read()) != -1; ) {
            b.write(c);
            last = (last << 8 | Character.toUpperCase(c)) & 0xFFFFFF;
        }
        String body = b.toString(UTF_8).replaceFirst("(?i)\\^XZ$", "");
        Matcher q = Pattern.compile("(?i)\\^PQ(\\d+)").matcher(body);
        int quantity = q.find() ? Integer.parseInt(q.group(1)) : 1;
        String name = arg(body, "DF");
        if (name != null) {
            p.store(withExtension(name, ".ZPL"), body.getBytes(UTF_8));
        } else if ((name = arg(body, "XF")) != null) {
            List<String> names = p.match(PrinterStandIn.fileName(withExtension(name, ".ZPL")));
            if (names.isEmpty()) {
                p.log("ERROR format not found " + name);
                return;
            }
            Map<String, String> fields = new HashMap<>();
            for (Matcher m = FIELD.matcher(body); m.find(); ) {
                fields.put(m.group(1), m.group(2));
            }
            String format = new String(p.files.getOrDefault(names.get(0), new byte[0]), UTF_8)
                    .replaceFirst("(?i)\\^DF[^^~]*(\\^FS)?", "");
            p.printed("^XA" + FIELD_SLOT.matcher(format).replaceAll(m -> Matcher.quoteReplacement(
                    fields.containsKey(m.group(1)) ? "^FD" + fields.get(m.group(1)) : m.group())) + "^XZ", quantity);
        } else {
            String delete = arg(body, "ID");
            String dir = arg(body, "WD");
            String restore = arg(body, "JU");
            if (delete != null) {
                p.delete(delete);
            }
            if (dir != null) {
                p.log("DIRECTORY LABEL " + dir + ":" + p.match(dir).stream()
                        .map(n -> " " + n + " " + p.files.getOrDefault(n, new byte[0]).length).collect(joining()));
            }
            if (restore != null && restore.matches("(?i)[FN].*")) {
                p.restoreDefaults(restore.toUpperCase().startsWith("N"));
            }
            if (delete == null && dir == null && restore == null) {
                p.printed("^XA" + body + "^XZ", quantity);
            }
        }
    }
}
