/*
 * Drives the backup, loadbackup, profile and loadprofile commands through the CLI against the
 * shared printer from PrinterStandInTest, which each test resets to two files and two settings.
 * The loading tests save the printer, rewrite its state with changePrinter and load the save back.
 * They then poll with await until the files and settings match. The last test checks that both
 * load commands refuse a file of the wrong kind.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.commandline.internal.Cli;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupCommandsTest extends PrinterStandInTest {

    /**
     * JUnit supplies an empty temporary directory for the saved files.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUpPrinter() {
        // Clearing comes first because the printer is static and shared, so files left by another
        // test would break the key-set comparisons.
        printer.files().clear();
        printer.files().put("E:FORMAT.ZPL", "^XA^XZ".getBytes());
        printer.files().put("E:CERTCLN.NRD", "certificate".getBytes());
        printer.setSetting("media.type", "label");
        printer.setSetting("ip.addr", "10.0.0.5");
    }

    /** Changes the printer: other files and settings, as another printer would have. */
    private static void changePrinter() {
        printer.files().clear();
        printer.files().put("E:OTHER.ZPL", "^XA^XZ".getBytes());
        printer.files().put("E:OTHER.NRD", "key".getBytes());
        printer.setSetting("media.type", "continuous");
        printer.setSetting("ip.addr", "10.0.0.9");
    }

    @Test
    void loadBackupRestoresEverySettingAndFileAfterDeletingAll() throws Exception {
        Path backup = dir.resolve("printer.backup");
        // The backup is read over TCP and loaded over TLS with --tls, so the round trip crosses
        // both connection kinds.
        assertEquals(0, run("backup", tcp(), backup.toString()).status());
        changePrinter();
        assertEquals(0, run("loadbackup", tls(), backup.toString(), "--tls").status());
        // Comparing the whole key set shows that both E:OTHER files were deleted, not only that
        // the saved files came back.
        await("restore", () -> printer.files().keySet().equals(Set.of("E:FORMAT.ZPL", "E:CERTCLN.NRD")) && "label".equals(printer.setting("media.type")));
        // A backup carries ip.addr, unlike a profile, so the changed address goes back to
        // 10.0.0.5.
        assertEquals("10.0.0.5", printer.setting("ip.addr"));
    }

    @Test
    void profileLeavesOutWhatBelongsToThisPrinterAndLoadsWithEachDeletionOption() throws Exception {
        Path profile = dir.resolve("printer.zprofile");
        assertEquals(0, run("profile", tcp(), profile.toString()).status());
        String text = Files.readString(profile);
        assertTrue(text.contains("\"media.type\" : \"label\"") && text.contains("E:FORMAT.ZPL"));
        // A profile leaves out the address, the unique id and the .NRD file, which belong to one
        // printer.
        assertTrue(!text.contains("ip.addr") && !text.contains("device.unique_id") && !text.contains("E:CERTCLN.NRD"), text);
        changePrinter();
        // --dNone deletes nothing, so E:FORMAT.ZPL is added beside both OTHER files and ip.addr
        // keeps its changed value.
        run("loadprofile", tcp(), profile.toString(), "--dNone");
        await("keep all", () -> printer.files().keySet().equals(Set.of("E:FORMAT.ZPL", "E:OTHER.ZPL", "E:OTHER.NRD")) && "label".equals(printer.setting("media.type")));
        assertEquals("10.0.0.9", printer.setting("ip.addr"));
        changePrinter();
        run("loadprofile", tcp(), profile.toString(), "--dClone");
        // --dClone removes E:OTHER.ZPL but keeps E:OTHER.NRD, which has the extension the profile
        // left out.
        await("delete cloneable", () -> printer.files().keySet().equals(Set.of("E:FORMAT.ZPL", "E:OTHER.NRD")));
        changePrinter();
        run("loadprofile", tcp(), profile.toString(), "--dAll");
        // --dAll deletes every file first, leaving only the profile's E:FORMAT.ZPL.
        await("delete all", () -> printer.files().keySet().equals(Set.of("E:FORMAT.ZPL")));
    }

    @Test
    void refusesAFileThatIsNotABackupOrProfile() throws Exception {
        Path other = Files.writeString(dir.resolve("other.json"), "{\"type\":\"label\"}");
        Cli.Result result = run("loadbackup", tcp(), other.toString());
        assertEquals(1, result.status());
        assertTrue(result.out().startsWith(other + " is not a backup or profile"));
        // loadprofile refuses a plain text file with the same message.
        assertTrue(run("loadprofile", tcp(), Files.writeString(dir.resolve("x.txt"), "text").toString()).out().contains("is not a backup or profile"));
    }
}
