package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.commandline.internal.Cli;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertGraphicCommandTest extends PrinterStandInTest {

    @TempDir
    Path dir;

    /** A 10 x 2 picture: the left half of its top row black, its bottom row black. */
    private String picture(String format) throws Exception {
        BufferedImage image = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 10, 2);
        graphics.setColor(Color.BLACK);
        graphics.fillRect(0, 0, 5, 1);
        graphics.fillRect(0, 1, 10, 1);
        Path file = dir.resolve("pic." + format);
        ImageIO.write(image, format, file.toFile());
        return file.toString();
    }

    @Test
    void writesTheDownloadOfEachImageFormat() throws Exception {
        for (String format : new String[] {"png", "jpeg", "gif", "bmp"}) {
            Cli.Result result = Cli.run("graphic", picture(format));
            assertEquals(0, result.status());
            assertEquals("~DGE:IMG.GRF,4,2,F800FFC0", result.out(), format);
        }
    }

    @Test
    void savesResizedUnderItsName() throws Exception {
        Path out = dir.resolve("out.grf");
        assertEquals(0, Cli.run("graphic", picture("png"), "--save", out.toString(), "--name", "E:LOGO.GRF", "--width", "20", "--height", "4").status());
        assertEquals("~DGE:LOGO.GRF,12,3,FFC000FFC000FFFFF0FFFFF0", Files.readString(out));
    }

    @Test
    void storesTheImageOnThePrinter() throws Exception {
        assertEquals(0, run("graphic", picture("gif"), "--printer", tcp()).status());
        assertEquals(0, run("graphic", picture("png"), "-p", tls(), "--tls", "--name", "E:LOGO.GRF").status());
        await("store both", () -> printer.files().containsKey("E:IMG.GRF") && printer.files().containsKey("E:LOGO.GRF"));
        assertArrayEquals(new byte[] {(byte) 0xF8, 0, (byte) 0xFF, (byte) 0xC0}, printer.files().get("E:LOGO.GRF"));
    }

    @Test
    void refusesOneSizeAloneAndAMissingImage() throws Exception {
        Cli.Result oneSize = Cli.run("graphic", picture("png"), "--width", "20");
        assertEquals(1, oneSize.status());
        assertTrue(oneSize.out().startsWith("Must specify both width and height or neither."));
        Cli.Result missing = Cli.run("graphic", dir.resolve("none.png").toString());
        assertEquals(1, missing.status());
        assertTrue(missing.out().startsWith("Image file"));
    }
}
