package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints labels from a format stored on the printer, each label's values in the format's fields (^FN).
 */
class TemplatePrinter {

    private static final Pattern STORED_FORMAT = Pattern.compile("\\^DF([^\\^~]+)");

    /**
     * @param template the stored format's name, or a local file that stores one (^DF), which is sent first.
     * @param labels   each label's field values by field number.
     * @param quantity copies of each label, or null for the printer's default.
     */
    static void print(String connectionString, String template, List<Map<String, String>> labels, String quantity, OutputStream out, boolean verbose)
            throws ConnectionException, IOException {
        if (template == null) {
            throw new IllegalArgumentException("No template: give one with --template or the XML's _FORMAT");
        }
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            String format = template;
            if (new File(template).exists()) {
                String zpl = Files.readString(new File(template).toPath());
                Matcher stored = STORED_FORMAT.matcher(zpl);
                if (!stored.find()) {
                    throw new IllegalArgumentException("The template " + template + " stores no format (^DF)");
                }
                format = stored.group(1);
                if (verbose) {
                    System.out.format("Storing template %s as %s%n", template, format);
                }
                connection.write(zpl.getBytes(StandardCharsets.UTF_8));
            }
            for (Map<String, String> label : labels) {
                StringBuilder zpl = new StringBuilder("^XA^XF").append(format).append("^FS");
                label.forEach((field, value) -> zpl.append("^FN").append(field).append("^FD").append(value).append("^FS"));
                zpl.append(quantity == null ? "" : "^PQ" + quantity).append("^XZ\r\n");
                byte[] data = zpl.toString().getBytes(StandardCharsets.UTF_8);
                connection.write(data);
                out.write(data);
            }
            out.flush();
        } finally {
            connection.close();
        }
    }
}
