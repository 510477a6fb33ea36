/*
 * Sends bytes to a named printer through native spooler calls loaded with JNA. open gets a printer
 * handle and starts one RAW document, write streams data into it, and close ends the document and
 * releases the handle. Because the spooler cannot report pending input, bytesAvailable pulls
 * whatever ReadPrinter returns into a local queue, and read and readChar drain that queue. This
 * lets ConnectionA's sendAndWaitForResponse work unchanged.
 */
package com.zebra.sdk.comm;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A connection to a printer by its name, through the operating system's print spooler ("winspool.drv" on
 * Windows, "winspool" elsewhere, found through jna.library.path), sending RAW documents.
 */
public class DriverPrinterConnection extends ConnectionA {

    interface Spooler extends Library {
        /**
         * The library is loaded once, when the interface is first initialised.
         */
        Spooler INSTANCE = Native.load(Platform.isWindows() ? "winspool.drv" : "winspool", Spooler.class);

        boolean OpenPrinterA(String printerName, PointerByReference printer, Pointer defaults);

        int StartDocPrinterA(Pointer printer, int level, DocInfo1 docInfo);

        boolean WritePrinter(Pointer printer, byte[] buffer, int count, IntByReference written);

        boolean ReadPrinter(Pointer printer, byte[] buffer, int count, IntByReference read);

        boolean EndDocPrinter(Pointer printer);

        boolean ClosePrinter(Pointer printer);
    }

    /**
     * JNA lays out the struct fields in this order to match the native DOC_INFO_1 structure.
     */
    @Structure.FieldOrder({"pDocName", "pOutputFile", "pDatatype"})
    public static class DocInfo1 extends Structure {
        public String pDocName;
        public String pOutputFile;
        public String pDatatype;
    }

    protected final String printerName;
    /**
     * The native handle; it is valid only between a successful open and close.
     */
    private Pointer printer;
    /**
     * Holds bytes read from the spooler but not yet returned by read.
     */
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();

    public DriverPrinterConnection(String printerName) {
        this.printerName = printerName;
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected) {
            return;
        }
        PointerByReference handle = new PointerByReference();
        if (!Spooler.INSTANCE.OpenPrinterA(printerName, handle, null)) {
            throw new ConnectionException("Could not open the printer " + printerName);
        }
        printer = handle.getValue();
        DocInfo1 docInfo = new DocInfo1();
        docInfo.pDocName = "Printer connection";
        // With the RAW datatype the spooler passes bytes to the printer without rendering them
        // through the driver.
        docInfo.pDatatype = "RAW";
        if (Spooler.INSTANCE.StartDocPrinterA(printer, 1, docInfo) == 0) {
            // Releases the handle when the document cannot be started, so a failed open leaves
            // nothing open.
            Spooler.INSTANCE.ClosePrinter(printer);
            throw new ConnectionException("Could not start a document on the printer " + printerName);
        }
        // Drops any replies left over from an earlier session.
        queue.reset();
        isConnected = true;
    }

    @Override
    public void close() throws ConnectionException {
        if (!isConnected) {
            return;
        }
        // Cleared first so a failing close is not retried by a second call, which returns early.
        isConnected = false;
        // Both native calls always run; a failure in either one is reported after the handle has
        // been closed.
        boolean ended = Spooler.INSTANCE.EndDocPrinter(printer);
        if (!Spooler.INSTANCE.ClosePrinter(printer) || !ended) {
            throw new ConnectionException("Could not close the printer " + printerName);
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        write(data, 0, data.length);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        IntByReference written = new IntByReference();
        // Copies the requested slice, because WritePrinter reads from the start of the buffer it
        // is given.
        if (!Spooler.INSTANCE.WritePrinter(printer, Arrays.copyOfRange(data, offset, offset + length), length, written)) {
            throw new ConnectionException("Could not write to the printer " + printerName);
        }
        writeToLogStream(data, offset, length);
    }

    @Override
    public byte[] read() throws ConnectionException {
        return read(Integer.MAX_VALUE);
    }

    @Override
    public byte[] read(int maxBytes) throws ConnectionException {
        // bytesAvailable first tops up the queue. For example, with 10 queued bytes and maxBytes
        // 4, the first 4 are returned and the last 6 are written back to the queue.
        int count = Math.min(bytesAvailable(), maxBytes);
        byte[] queued = queue.toByteArray();
        queue.reset();
        queue.write(queued, count, queued.length - count);
        return Arrays.copyOf(queued, count);
    }

    @Override
    public int readChar() throws ConnectionException {
        byte[] one = read(1);
        // Masking with 0xff returns a data byte 0xFF as 255, keeping -1 free to mean that no byte
        // is available.
        return one.length > 0 ? one[0] & 0xff : -1;
    }

    /**
     * The spooler cannot tell what is waiting, so this reads what has arrived into a queue and counts that.
     */
    @Override
    public int bytesAvailable() throws ConnectionException {
        // Each call pulls at most 1024 new bytes and appends them, so the count can grow over
        // successive calls.
        byte[] buffer = new byte[1024];
        IntByReference read = new IntByReference();
        if (!Spooler.INSTANCE.ReadPrinter(printer, buffer, buffer.length, read)) {
            throw new ConnectionException("Could not read from the printer " + printerName);
        }
        queue.write(buffer, 0, read.getValue());
        return queue.size();
    }

    @Override
    public String getSimpleConnectionName() {
        return printerName;
    }

    @Override
    public String toString() {
        return "USB:" + printerName;
    }
}
