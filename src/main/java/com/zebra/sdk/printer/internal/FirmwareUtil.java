package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Firmware versions: a printer's is its appl.name setting; a firmware file names its own in its first line,
 * "! FIRMWARE &lt;version&gt; &lt;size&gt;".
 */
public class FirmwareUtil {

    private static final Pattern FILE_VERSION = Pattern.compile("^! FIRMWARE (\\S+)");

    public static String getFWVersionFromPrinterConnection(Connection connection) throws ConnectionException {
        return SGD.GET("appl.name", connection);
    }

    /** @return the version that the file names, "" when it names none. */
    public static String extractFirmwareVersion(InputStream firmware) throws IOException {
        Matcher matcher = FILE_VERSION.matcher(new String(firmware.readNBytes(256)));
        return matcher.find() ? matcher.group(1) : "";
    }

    public static boolean firmwareVersionsMatch(String printerVersion, String fileVersion) {
        return !fileVersion.isEmpty() && fileVersion.equalsIgnoreCase(printerVersion);
    }
}
