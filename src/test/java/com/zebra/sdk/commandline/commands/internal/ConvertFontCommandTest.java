package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zebra.sdk.commandline.internal.Cli;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertFontCommandTest extends PrinterStandInTest {

    @TempDir
    Path dir;

    @Test
    void convertsTheFontToStandardOutputOrAFile() throws Exception {
        Path font = Files.writeString(dir.resolve("font.tte"), "FONT");
        assertEquals("~DYE:FONT.TTE,B,E,4,,FONT", Cli.run("convertfont", font.toString()).out());
        Path out = dir.resolve("out.zpl");
        assertEquals(0, Cli.run("convertfont", font.toString(), "--ttf", "--save", out.toString()).status());
        assertEquals("~DYE:FONT.TTF,B,T,4,,FONT", Files.readString(out));
    }

    @Test
    void readsStandardInputAsTtfUnlessToldOtherwise() {
        assertEquals("~DYE:FONT.TTF,B,T,4,,FONT", Cli.runWithInput("FONT".getBytes(), "convertfont").out());
        assertEquals("~DYE:MY.TTE,B,E,4,,FONT", Cli.runWithInput("FONT".getBytes(), "convertfont", "-e", "-n", "E:MY.TTE").out());
    }

    @Test
    void storesTheFontOnThePrinter() throws Exception {
        Path font = Files.writeString(dir.resolve("font.ttf"), "TRUETYPE");
        assertEquals(0, run("convertfont", font.toString(), "-p", tcp()).status());
        assertEquals(0, run("convertfont", font.toString(), "--tte", "-p", tls(), "--tls", "-n", "E:MINE.TTE").status());
        await("store both", () -> printer.files().containsKey("E:FONT.TTF") && printer.files().containsKey("E:MINE.TTE"));
        assertEquals("TRUETYPE", new String(printer.files().get("E:MINE.TTE")));
    }
}
