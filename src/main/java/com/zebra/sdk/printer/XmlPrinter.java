package com.zebra.sdk.printer;

import java.io.InputStream;
import java.io.OutputStream;

public class XmlPrinter {

    public static void print(String connectionString, InputStream data, String template, String quantity, OutputStream out, boolean verbose) throws Exception {
        throw new UnsupportedOperationException("print");
    }
}
