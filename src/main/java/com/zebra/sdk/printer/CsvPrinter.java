/*
 * Turns CSV text into one field map per label and hands them to TemplatePrinter, which sends one
 * format recall per map over a single connection.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prints CSV data: one label a line, column n in field ^FNn of the template.
 */
public class CsvPrinter {

    public static void print(String connectionString, InputStream data, String template, String quantity, OutputStream out, boolean verbose)
            throws ConnectionException, IOException {
        List<Map<String, String>> labels = new ArrayList<>();
        // Reads the whole stream as UTF-8 and skips blank lines, so they yield no label.
        new String(data.readAllBytes(), StandardCharsets.UTF_8).lines().filter(line -> !line.isBlank()).forEach(line -> {
            Map<String, String> fields = new LinkedHashMap<>();
            // Limit -1 keeps trailing empty columns, so "a,," gives field 1=a and fields 2 and 3
            // empty; commas inside quotes are split as well.
            String[] values = line.split(",", -1);
            for (int i = 0; i < values.length; i++) {
                fields.put(String.valueOf(i + 1), values[i]);
            }
            labels.add(fields);
        });
        TemplatePrinter.print(connectionString, template, labels, quantity, out, verbose);
    }
}
