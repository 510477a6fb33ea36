package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zebra.sdk.commandline.internal.Cli;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertFontCommandTest {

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
}
