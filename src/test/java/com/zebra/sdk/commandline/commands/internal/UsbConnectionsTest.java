/*
 * Runs the same five jobs through two kinds of named printer and checks what each job leaves on
 * the printer: its log, its files or a configuration label. The first kind is a printer name
 * resolved with --driver after the name is put into the SPOOLER_PRINTERS environment variable. The
 * second is a device path that socat turns into a pseudo-terminal tied to the printer's address.
 * Both tests share the printer and its log with the other tests, so the checks count new entries
 * or clear old files before each job.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs over a printer driver (the spooler stand-in in stubs/native, built by the pom) and over a device node
 * (a pseudo-terminal that socat links to the printer stand-in).
 */
class UsbConnectionsTest extends PrinterStandInTest {

    /**
     * Java cannot change its own process environment, so the C library's setenv is bound through
     * JNA; native code loaded into this process then sees the new variable.
     */
    interface LibC extends Library {
        int setenv(String name, String value, int overwrite);
    }

    @TempDir
    Path dir;

    /**
     * Builds command, printer name, rest, then options; for example args("ls", "P", {"--driver"},
     * "E:USB.*") gives ls P E:USB.* --driver. For graphic the picture path takes the printer-name
     * slot and the printer follows -p in rest.
     */
    private static String[] args(String command, String printerName, String[] options, String... rest) {
        List<String> args = new ArrayList<>(List.of(command, printerName));
        args.addAll(List.of(rest));
        args.addAll(List.of(options));
        return args.toArray(new String[0]);
    }

    /**
     * Counts log entries that start with prefix, working on the copy that log() returns, so
     * entries left by earlier tests count too.
     */
    private static long logged(String prefix) {
        return printer.log().stream().filter(e -> e.startsWith(prefix)).count();
    }

    /** send, status, ls, config and graphic -p, each on the printer named. */
    private void runJobs(String printerName, String... options) throws Exception {
        String label = "^XA^FD" + printerName + "^FS^XZ";
        assertEquals(0, run(args("send", printerName, options, label)).status());
        awaitLog("LABEL x1 " + label);
        assertEquals("Ready to print\n", run(args("status", printerName, options)).out());
        // Putting the file through files() also adds it to the printer's FTP file system, so ls
        // finds it whichever way the command lists files.
        printer.files().put("E:USB.ZPL", "^XA^XZ".getBytes());
        assertEquals("E:USB.ZPL\n", run(args("ls", printerName, options, "E:USB.*")).out());
        // The count is taken first so the wait demands exactly one more configuration label than
        // before, not just any label an earlier test printed.
        long labels = logged("CONFIGURATION LABEL");
        run(args("config", printerName, options));
        await("a configuration label", () -> logged("CONFIGURATION LABEL") == labels + 1);
        Path picture = dir.resolve("pic.png");
        ImageIO.write(new java.awt.image.BufferedImage(8, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture.toFile());
        // Removing any earlier E:IMG.GRF makes the wait below succeed only once this graphic run
        // has stored the file again.
        printer.files().remove("E:IMG.GRF");
        run(args("graphic", picture.toString(), options, "-p", printerName));
        await("store E:IMG.GRF", () -> printer.files().containsKey("E:IMG.GRF"));
    }

    @Test
    void jobsReachThePrinterThroughItsDriver() throws Exception {
        // The last argument 1 overwrites a value already set, so a previous run in the same
        // process does not leave an old mapping behind.
        Native.load(Platform.C_LIBRARY_NAME, LibC.class).setenv("SPOOLER_PRINTERS", "Test Printer=" + tcp(), 1);
        runJobs("Test Printer", "--driver");
        // A name with no entry in SPOOLER_PRINTERS cannot be opened, and the command reports that
        // instead of failing silently.
        assertTrue(run("status", "Unknown Printer", "--driver").out().startsWith("Could not open the printer Unknown Printer"));
    }

    @Test
    void jobsReachThePrinterThroughItsDeviceNode() throws Exception {
        Path device = dir.resolve("usblp0");
        Process socat = new ProcessBuilder("socat", "pty,link=" + device + ",raw,echo=0", "tcp:" + tcp()).start();
        try {
            // socat creates the link some time after it starts, so the jobs wait until the device
            // path exists.
            await("the device " + device, () -> Files.exists(device));
            runJobs("USB_DIRECT:" + device);
        } finally {
            // Destroying socat in finally ends the pseudo-terminal even when a job fails, so it
            // does not outlive the test.
            socat.destroy();
        }
    }
}
