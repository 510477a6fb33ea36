/*
 * Checks send and sendJSON against the shared printer over raw TCP and TLS, with input from an
 * argument, a file or standard input. send is judged by what the printer logs or stores. sendJSON
 * is judged by its output, which is the printer's JSON answer followed by a newline.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zebra.sdk.commandline.internal.Cli;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SendCommandsTest extends PrinterStandInTest {

    @TempDir
    Path dir;

    @Test
    void sendsTheArgumentAFileOrStandardInputOverTcpAndTls() throws Exception {
        assertEquals(0, run("send", tcp(), "^XA^FDargument^FS^XZ").status());
        awaitLog("LABEL x1 ^XA^FDargument^FS^XZ");
        Path file = Files.writeString(dir.resolve("label.zpl"), "^XA^FDfile^FS^XZ");
        assertEquals(0, run("send", tls(), file.toString(), "--tls").status());
        awaitLog("LABEL x1 ^XA^FDfile^FS^XZ");
        // With no data argument, send reads standard input.
        assertEquals(0, Cli.runWithInput("^XA^FDinput^FS^XZ".getBytes(), "send", tcp(), "--tcp").status());
        awaitLog("LABEL x1 ^XA^FDinput^FS^XZ");
    }

    @Test
    void writesInTheTransferEncoding() {
        // The ~DY parameters give the name E:ENC.TXT, format B and size 4, so the printer stores
        // exactly four raw bytes. "café" is four bytes in ISO-8859-1, with é as 0xE9, so the
        // stored bytes show that -e took effect.
        assertEquals(0, run("send", tcp(), "~DYE:ENC.TXT,B,T,4,,caf\u00e9", "-e", "ISO-8859-1").status());
        await("store E:ENC.TXT", () -> printer.files().containsKey("E:ENC.TXT"));
        assertArrayEquals(new byte[] {'c', 'a', 'f', (byte) 0xE9}, printer.files().get("E:ENC.TXT"));
    }

    @Test
    void getsAndSetsSettingsAsJsonFromTheArgumentAFileOrStandardInput() throws Exception {
        // Setting a value also answers with that value, so the output confirms the change.
        assertEquals("{\"media.type\":\"label\"}\n", run("sendJSON", tcp(), "{}{\"media.type\":\"label\"}").out());
        Path file = Files.writeString(dir.resolve("get.json"), "{}{\"media.type\":null,\"ip.port\":null}");
        // ip.port is expected to equal the raw port the printer listens on.
        assertEquals("{\"media.type\":\"label\",\"ip.port\":\"" + printer.rawPort() + "\"}\n", run("sendJSON", tls(), file.toString(), "--tls").out());
        // -s leaves the output empty. The setting is read without await, so the test expects it to
        // be applied by the time the command returns.
        Cli.Result silent = Cli.runWithInput("{}{\"print.tone\":\"7\"}".getBytes(), "sendJSON", tcp(), "-s");
        assertEquals(0, silent.status());
        assertEquals("", silent.out());
        assertEquals("7", printer.setting("print.tone"));
    }
}
