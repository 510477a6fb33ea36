package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCommandsTest extends PrinterStandInTest {

    private static final byte[] GRAPHIC = {0, 1, 2, (byte) 0xFF, '\r', '\n'};

    @TempDir
    Path dir;

    @BeforeEach
    void storeFiles() {
        printer.files().clear();
        printer.files().put("E:A.ZPL", "^XA^FDa^FS^XZ".getBytes());
        printer.files().put("E:B.ZPL", "^XA^FDb^FS^XZ".getBytes());
        printer.files().put("E:LOGO.GRF", GRAPHIC);
    }

    @Test
    void listsFilesAsTextXmlOrJson() throws Exception {
        assertEquals("E:A.ZPL\nE:B.ZPL\nE:LOGO.GRF\n", run("ls", tcp()).out());
        assertEquals("E:LOGO.GRF\n", run("ls", tls(), "E:*.GRF", "--tls").out());
        assertTrue(run("ls", tcp(), "--xml").out().matches("(?s)<PRINTER_FILES>\\s*<FILE>E:A.ZPL</FILE>\\s*<FILE>E:B.ZPL</FILE>\\s*<FILE>E:LOGO.GRF</FILE>\\s*</PRINTER_FILES>\\s*"));
        Map<?, ?> json = JacksonObjectMapperFactory.getInstance().readValue(run("ls", tcp(), "*.ZPL", "--json").out(), Map.class);
        assertEquals(Map.of("files", List.of("E:A.ZPL", "E:B.ZPL")), json);
        assertEquals("No files found.\n", run("ls", tcp(), "R:*.*").out());
    }

    @Test
    void deletesAFileOrAWildcardNamingEachWhenVerbose() {
        assertEquals("", run("delete", tcp(), "E:A.ZPL").out());
        await("delete E:A.ZPL", () -> !printer.files().containsKey("E:A.ZPL"));
        assertEquals("Connecting to " + tcp() + "\nDeleted 2 files:\n\tE:B.ZPL\n\tE:LOGO.GRF\n", run("delete", tcp(), "E:*.*", "--verbose").out());
        await("delete E:*.*", () -> printer.files().isEmpty());
    }

    @Test
    void getsAFileOverTheRawPortOrFtp() throws Exception {
        assertEquals("^XA^FDa^FS^XZ", run("get", tcp(), "E:A.ZPL").out());
        Path saved = dir.resolve("logo.grf");
        assertEquals(0, run("get", tls(), "E:LOGO.GRF", "--save", saved.toString(), "--tls").status());
        assertArrayEquals(GRAPHIC, Files.readAllBytes(saved));
        System.setProperty("printer.ftp.port", String.valueOf(printer.ftpPort()));
        Path ftp = dir.resolve("ftp.grf");
        assertEquals(0, run("get", tcp(), "E:LOGO.GRF", "--password", "1234", "-s", ftp.toString()).status());
        assertArrayEquals(GRAPHIC, Files.readAllBytes(ftp));
        assertTrue(run("get", tcp(), "E:LOGO.GRF", "--password", "wrong").out().startsWith("The printer refused the FTP password"));
    }
}
