package com.zebra.sdk.printer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.operations.internal.FileStorer;
import com.zebra.sdk.printer.operations.internal.SendJsonOperation;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;
import com.zebra.sdk.util.internal.PrinterFileMetadata;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Printer tasks that each open a connection from its description, do their work and close it.
 */
public class PrinterUtil {

    private static final Pattern CLOCK = Pattern.compile("(\\d\\d-\\d\\d-\\d{4})( (\\d\\d:\\d\\d:\\d\\d))?|(\\d\\d:\\d\\d:\\d\\d)");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM-dd-uuuu").withResolverStyle(ResolverStyle.STRICT);

    private interface Task<T, E extends Exception> {
        T run(Connection connection) throws ConnectionException, E;
    }

    private static <T, E extends Exception> T withConnection(String connectionString, Task<T, E> task) throws ConnectionException, E {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            return task.run(connection);
        } finally {
            connection.close();
        }
    }

    private static void send(String connectionString, byte[] data) throws ConnectionException {
        withConnection(connectionString, c -> {
            c.write(data);
            return null;
        });
    }

    private static void sendToLinkOsPrinter(String connectionString, String data) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            if (ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection)) == null) {
                throw new NotALinkOsPrinterException();
            }
            connection.write(data.getBytes(StandardCharsets.UTF_8));
        } finally {
            connection.close();
        }
    }

    public static void printConfigLabel(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        sendToLinkOsPrinter(connectionString, "~WC");
    }

    public static void printNetworkConfigLabel(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        sendToLinkOsPrinter(connectionString, "~WL");
    }

    public static void printDirectoryLabel(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        sendToLinkOsPrinter(connectionString, "^XA^WDE:*.*^XZ");
    }

    public static void restorePrinterDefaults(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        sendToLinkOsPrinter(connectionString, "^XA^JUF^XZ");
    }

    public static void restoreNetworkDefaults(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        sendToLinkOsPrinter(connectionString, "^XA^JUN^XZ");
    }

    public static void resetPrinter(String connectionString) throws ConnectionException {
        send(connectionString, SGD.command("do", "device.reset", ""));
    }

    public static void resetNetwork(String connectionString) throws ConnectionException {
        send(connectionString, "~WR".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the printer's clock from "MM-dd-yyyy HH:mm:ss", "MM-dd-yyyy" or "HH:mm:ss".
     */
    public static void setClock(String connectionString, String time) throws ConnectionException {
        Matcher matcher = CLOCK.matcher(time);
        String invalid = "Invalid time " + time + ", use \"MM-dd-yyyy HH:mm:ss\", \"MM-dd-yyyy\" or \"HH:mm:ss\"";
        if (!matcher.matches()) {
            throw new IllegalArgumentException(invalid);
        }
        String date = matcher.group(1);
        String clock = matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
        try {
            if (date != null) {
                LocalDate.parse(date, DATE);
            }
            if (clock != null) {
                LocalTime.parse(clock);
            }
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(invalid);
        }
        withConnection(connectionString, c -> {
            if (date != null) {
                SGD.SET("rtc.date", date, c);
            }
            if (clock != null) {
                SGD.SET("rtc.time", clock, c);
            }
            return null;
        });
    }

    /**
     * Sends text, written in the given transfer encoding.
     */
    public static void sendContents(String connectionString, String data, String encoding) throws ConnectionException, IOException {
        byte[] bytes = data.getBytes(encoding);
        withConnection(connectionString, c -> {
            c.write(bytes);
            return null;
        });
    }

    public static void sendContents(String connectionString, InputStream data, String encoding) throws ConnectionException, IOException {
        sendContents(connectionString, new String(data.readAllBytes()), encoding);
    }

    /**
     * Decodes the printer's host status (~HS): the errors and counters at their documented positions.
     */
    private static Map<String, String> hostStatus(String connectionString) throws ConnectionException {
        String answer = new String(withConnection(connectionString, c -> c.sendAndWaitForResponse("~HS".getBytes())), StandardCharsets.US_ASCII);
        String[] strings = answer.replace("\u0002", "").trim().split("\u0003\\s*");
        if (strings.length < 2) {
            throw new ConnectionException("The printer gave no host status");
        }
        String[] one = strings[0].split(",");
        String[] two = strings[1].split(",");
        Map<String, String> status = new LinkedHashMap<>();
        status.put("Head open", flag(two[2]));
        status.put("Paper out", flag(one[1]));
        status.put("Ribbon out", flag(two[3]));
        status.put("Paused", flag(one[2]));
        status.put("Receive buffer full", flag(one[5]));
        status.put("Head too cold", flag(one[10]));
        status.put("Head too hot", flag(one[11]));
        status.put("Partial format in progress", flag(one[7]));
        status.put("Labels remaining in batch", String.valueOf(Integer.parseInt(two[8])));
        status.put("Formats in receive buffer", String.valueOf(Integer.parseInt(one[4])));
        return status;
    }

    private static String flag(String field) {
        return String.valueOf(field.equals("1"));
    }

    private static List<String> errors(Map<String, String> status) {
        List<String> errors = new ArrayList<>();
        status.entrySet().stream().limit(7).filter(e -> e.getValue().equals("true")).forEach(e -> errors.add(e.getKey()));
        return errors;
    }

    public static String quickStatus(String connectionString) throws ConnectionException {
        List<String> errors = errors(hostStatus(connectionString));
        return errors.isEmpty() ? "Ready to print" : "Not ready to print: " + String.join(", ", errors);
    }

    public static String[] getPrinterStatus(String connectionString) throws ConnectionException {
        Map<String, String> status = hostStatus(connectionString);
        List<String> lines = new ArrayList<>();
        lines.add("Ready to print: " + errors(status).isEmpty());
        status.forEach((name, value) -> lines.add(name + ": " + value));
        return lines.toArray(new String[0]);
    }

    public static String[] getOdometerStatus(String connectionString) throws ConnectionException, IOException {
        Map<String, String> settings = new TreeMap<>(getAllSettings(connectionString));
        List<String> lines = new ArrayList<>();
        settings.forEach((name, value) -> {
            if (name.startsWith("odometer.")) {
                lines.add(name + ": " + value);
            }
        });
        return lines.toArray(new String[0]);
    }

    private static Map<String, String> getAllSettings(String connectionString) throws ConnectionException, IOException {
        String json = withConnection(connectionString, c -> new SendJsonOperation(c, PrinterLanguage.ZPL, "{}{\"allconfig\":null}").execute());
        return JacksonObjectMapperFactory.getInstance().readValue(json, new TypeReference<Map<String, String>>() {});
    }

    public static List<TcpPortStatus> getPortStatus(String connectionString) throws ConnectionException {
        List<TcpPortStatus> ports = new ArrayList<>();
        for (String line : withConnection(connectionString, c -> SGD.DO("device.port_status", "", c)).split("\r?\n")) {
            String[] fields = (line + ",,,,").split(",", -1);
            if (!line.isBlank()) {
                ports.add(new TcpPortStatus(fields[0], fields[1], fields[2], fields[3], fields[4]));
            }
        }
        return ports;
    }

    private static String[] listFiles(Connection connection, String filter) throws ConnectionException {
        return SGD.DO("file.dir", filter, connection).lines().filter(l -> l.startsWith("* ")).map(l -> l.split("\\s+")[1]).toArray(String[]::new);
    }

    /**
     * @param filter drive and name, with * and ? as wildcards, e.g. E:*.ZPL
     */
    public static String[] listFiles(String connectionString, String filter) throws ConnectionException {
        return withConnection(connectionString, c -> listFiles(c, filter));
    }

    /** @return the command that deletes the files that the name or wildcard names. */
    private static byte[] deleteCommand(String filePath) {
        return ("^XA^ID" + filePath + "^XZ").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fileContents(Connection connection, String filePath) throws ConnectionException {
        return connection.sendAndWaitForResponse(SGD.command("do", "file.type", filePath));
    }

    public static void deleteFile(String connectionString, String filePath) throws ConnectionException {
        send(connectionString, deleteCommand(filePath));
    }

    /** @return the names of the files deleted. */
    public static String[] deleteFileReportDeleted(String connectionString, String filePath) throws ConnectionException {
        return withConnection(connectionString, c -> {
            String[] files = listFiles(c, filePath);
            c.write(deleteCommand(filePath));
            return files;
        });
    }

    public static byte[] getObjectFromPrinter(String connectionString, String filePath) throws ConnectionException {
        return withConnection(connectionString, c -> fileContents(c, filePath));
    }

    /**
     * Fetches a file over the printer's FTP server, on port 21 unless the system property printer.ftp.port names
     * another.
     */
    public static byte[] getObjectFromPrinterViaFtp(String connectionString, String filePath, String password) throws ConnectionException, IOException {
        String name = ConnectionBuilder.build(connectionString).getSimpleConnectionName();
        FTPClient ftp = new FTPClient();
        ftp.connect(name.substring(0, name.lastIndexOf(':')), Integer.getInteger("printer.ftp.port", 21));
        try {
            if (!ftp.login("admin", password)) {
                throw new ConnectionException("The printer refused the FTP password");
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            if (!ftp.retrieveFile(filePath, file)) {
                throw new ConnectionException("Could not fetch " + filePath + ": " + ftp.getReplyString().trim());
            }
            return file.toByteArray();
        } finally {
            ftp.disconnect();
        }
    }

    /**
     * Writes the ~DG download of an image as 1-bit rows, dark pixels black; resized when width and height are
     * both non-zero.
     */
    public static void convertGraphic(String remoteName, ZebraImageI image, int width, int height, OutputStream out) throws IOException {
        BufferedImage picture = image.getBufferedImage();
        if (width != 0 && height != 0) {
            BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = resized.createGraphics();
            graphics.drawImage(picture, 0, 0, width, height, null);
            graphics.dispose();
            picture = resized;
        }
        int bytesPerRow = (picture.getWidth() + 7) / 8;
        StringBuilder hex = new StringBuilder();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int column = 0; column < bytesPerRow; column++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = column * 8 + bit;
                    if (x < picture.getWidth() && isDark(picture.getRGB(x, y))) {
                        bits |= 0x80 >> bit;
                    }
                }
                hex.append(String.format("%02X", bits));
            }
        }
        out.write(String.format("~DG%s,%d,%d,%s", remoteName, bytesPerRow * picture.getHeight(), bytesPerRow, hex).getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static boolean isDark(int argb) {
        int luminance = (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
        return (argb >>> 24) >= 128 && luminance < 128;
    }

    /** Settings that a backup or profile does not carry: the printer's firmware, counters, clock and statuses. */
    private static final Pattern NOT_RESTORED = Pattern.compile("appl\\..*|odometer\\..*|rtc\\..*|.*\\.status");
    /** Settings that belong to one printer alone, which a profile leaves out: its network addresses and identity. */
    private static final Pattern PRINTER_OWN = Pattern.compile("ip\\.(addr|netmask|gateway)|wlan\\.ip\\..*|.*mac_addr|device\\.(unique_id|friendly_name)");

    /** A file that belongs to one printer alone (a certificate or key) is not cloneable. */
    private static boolean isCloneable(String file) {
        return !file.toUpperCase().endsWith(".NRD");
    }

    /**
     * Writes the printer's settings and files to a file: all of them for a backup; a profile leaves out what belongs to
     * this printer alone.
     */
    private static void save(String connectionString, String path, boolean profile) throws ConnectionException, IOException {
        Map<String, Object> archive = new LinkedHashMap<>();
        archive.put("type", profile ? "profile" : "backup");
        Map<String, String> settings = new TreeMap<>(getAllSettings(connectionString));
        settings.keySet().removeIf(name -> NOT_RESTORED.matcher(name).matches() || (profile && PRINTER_OWN.matcher(name).matches()));
        archive.put("settings", settings);
        Map<String, byte[]> files = new TreeMap<>();
        withConnection(connectionString, c -> {
            for (String file : listFiles(c, "*:*.*")) {
                if (!profile || isCloneable(file)) {
                    files.put(file, fileContents(c, file));
                }
            }
            return null;
        });
        archive.put("files", files);
        JacksonObjectMapperFactory.getInstance().writerWithDefaultPrettyPrinter().writeValue(new File(path), archive);
    }

    public static void createBackup(String connectionString, String backupFile) throws ConnectionException, IOException {
        save(connectionString, backupFile, false);
    }

    public static void createProfile(String connectionString, String profileFile) throws ConnectionException, IOException {
        save(connectionString, profileFile, true);
    }

    /** A backup or profile that save wrote. */
    private static class Archive {
        public String type;
        public Map<String, String> settings;
        public Map<String, byte[]> files;
    }

    /**
     * Deletes the files that the option names, then stores the backup's or profile's files and sets its settings.
     */
    private static void load(String connectionString, String path, FileDeletionOption deletion, boolean verbose) throws ConnectionException, IOException {
        Archive archive;
        try {
            archive = JacksonObjectMapperFactory.getInstance().readValue(new File(path), Archive.class);
        } catch (JsonProcessingException e) {
            archive = null;
        }
        if (archive == null || !List.of("backup", "profile").contains(archive.type) || archive.settings == null || archive.files == null) {
            throw new IllegalArgumentException(path + " is not a backup or profile");
        }
        Archive loaded = archive;
        withConnection(connectionString, c -> {
            for (String file : deletion == FileDeletionOption.NONE ? new String[0] : listFiles(c, "*:*.*")) {
                if (deletion == FileDeletionOption.ALL || isCloneable(file)) {
                    verbosePrint(verbose, "Deleting %s%n", file);
                    c.write(deleteCommand(file));
                }
            }
            List<PrinterFileDescriptor> files = new ArrayList<>();
            for (Map.Entry<String, byte[]> file : loaded.files.entrySet()) {
                verbosePrint(verbose, "Storing %s%n", file.getKey());
                files.add(new PrinterFileDescriptor(new ByteArrayInputStream(file.getValue()), file.getKey(), new PrinterFileMetadata(new ByteArrayInputStream(file.getValue()))));
            }
            new FileStorer(files, c, PrinterLanguage.ZPL, null).execute();
            verbosePrint(verbose, "Setting %d settings%n", loaded.settings.size());
            new SendJsonOperation(c, PrinterLanguage.ZPL, "{}" + JacksonObjectMapperFactory.getInstance().writeValueAsString(loaded.settings)).execute();
            return null;
        });
    }

    private static void verbosePrint(boolean verbose, String format, Object... args) {
        if (verbose) {
            System.out.format(format, args);
        }
    }

    /** Loads a backup or profile, deleting all of the printer's files first. */
    public static void loadBackup(String connectionString, String backupFile, boolean verbose) throws ConnectionException, IOException {
        load(connectionString, backupFile, FileDeletionOption.ALL, verbose);
    }

    public static void loadProfile(String connectionString, String profileFile, FileDeletionOption deletionOption, boolean verbose) throws ConnectionException, IOException {
        load(connectionString, profileFile, deletionOption, verbose);
    }
}
