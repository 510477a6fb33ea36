/*
 * Runs the print command against the PrinterStandIn printer that the class shares, and checks both
 * the ZPL the command writes and the labels the printer logs. Data is merged into a stored format
 * (^DF) whose ^FN slots the printer fills with ^FD values. The data can be CSV from a file, an
 * argument or standard input, or XML whose attributes name the format and quantity. Data without
 * --csv or --xml must be refused.
 */
package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.commandline.internal.Cli;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintCommandTest extends PrinterStandInTest {

    /**
     * Expected printed form of either stored format once merged: the first %s is field 1 at 10,10
     * and the second is field 2 at 10,80. For example, "a" and "b" give ^FDa^FS and ^FDb^FS.
     */
    private static final String LABEL = "^XA^FO10,10^A0N,50,50^FD%s^FS^FO10,80^A0N,50,50^FD%s^FS^XZ";

    @TempDir
    Path dir;

    @Test
    void printsCsvFromAFileTheArgumentOrStandardInputIntoATemplate() throws Exception {
        // The later runs that pass -t E:TPL.ZPL depend on the format this first run leaves on the
        // printer. No other test in this class stores that name.
        Path template = Files.writeString(dir.resolve("template.zpl"), "^XA^DFE:TPL.ZPL^FS^FO10,10^A0N,50,50^FN1^FS^FO10,80^A0N,50,50^FN2^FS^XZ");
        Path csv = Files.writeString(dir.resolve("data.csv"), "a,b\nc,d\n");
        // Each CSV row becomes one ^XA^XF...^XZ block with ^FN1 and ^FN2 taken from its columns,
        // written to the output with CRLF endings. The two rows give two blocks and two logged
        // labels.
        Cli.Result result = run("print", tcp(), csv.toString(), "--template", template.toString(), "--csv");
        assertEquals("^XA^XFE:TPL.ZPL^FS^FN1^FDa^FS^FN2^FDb^FS^XZ\r\n^XA^XFE:TPL.ZPL^FS^FN1^FDc^FS^FN2^FDd^FS^XZ\r\n", result.out());
        awaitLog("LABEL x1 " + String.format(LABEL, "a", "b"));
        awaitLog("LABEL x1 " + String.format(LABEL, "c", "d"));
        Path saved = dir.resolve("out.zpl");
        // -t and -c are the short forms of --template and --csv. -q 2 adds ^PQ2, which the printer
        // logs as x2. The saved file is checked here rather than the output.
        run("print", tls(), "hello,world", "-t", "E:TPL.ZPL", "-c", "-q", "2", "--save", saved.toString(), "--tls");
        assertEquals("^XA^XFE:TPL.ZPL^FS^FN1^FDhello^FS^FN2^FDworld^FS^PQ2^XZ\r\n", Files.readString(saved));
        awaitLog("LABEL x2 " + String.format(LABEL, "hello", "world"));
        // With no data argument, the CSV row comes from standard input.
        Cli.runWithInput("from,input".getBytes(), "print", tcp(), "-t", "E:TPL.ZPL", "-c");
        awaitLog("LABEL x1 " + String.format(LABEL, "from", "input"));
    }

    /**
     * The await is needed so the print run does not start before the printer has stored the ^DF
     * block sent just before. The XML root's _FORMAT and _QUANTITY pick the format and three
     * copies, and each variable name is a field number.
     */
    @Test
    void printsXmlIntoItsFormatTheQuantityGivenOverridingItsOwn() throws Exception {
        run("send", tcp(), "^XA^DFE:XML.ZPL^FS^FO10,10^A0N,50,50^FN1^FS^FO10,80^A0N,50,50^FN2^FS^XZ");
        await("store the format", () -> printer.files().containsKey("E:XML.ZPL"));
        Path xml = Files.writeString(dir.resolve("data.xml"), "<labels _FORMAT=\"E:XML.ZPL\" _QUANTITY=\"3\"><label>"
                + "<variable name=\"1\">one</variable><variable name=\"2\">two</variable></label></labels>");
        run("print", tcp(), xml.toString(), "--xml");
        awaitLog("LABEL x3 " + String.format(LABEL, "one", "two"));
        // --quantity 5 must win over the file's _QUANTITY of 3.
        run("print", tcp(), xml.toString(), "--xml", "--quantity", "5");
        awaitLog("LABEL x5 " + String.format(LABEL, "one", "two"));
    }

    @Test
    void refusesDataWithoutCsvOrXml() {
        // Template data given without --csv or --xml must give exit status 1 and this message.
        Cli.Result result = run("print", tcp(), "a,b", "-t", "E:TPL.ZPL");
        assertEquals(1, result.status());
        assertTrue(result.out().contains("Either --xml or --csv option must be specified"));
    }
}
