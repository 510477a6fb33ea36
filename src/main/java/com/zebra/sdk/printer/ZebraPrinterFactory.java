package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

    /**
     * Asks the printer on an open connection for its control language.
     */
    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        String languages = SGD.GET("device.languages", connection);
        if (languages.contains("zpl")) {
            return new ZebraPrinter(connection, PrinterLanguage.ZPL);
        } else if (languages.equals("line_print")) {
            return new ZebraPrinter(connection, PrinterLanguage.LINE_PRINT);
        }
        throw new ZebraPrinterLanguageUnknownException();
    }

    /**
     * @return the printer as a LinkOs printer, or null when it is not one.
     */
    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) throws ConnectionException {
        String version = SGD.GET("appl.link_os_version", printer.getConnection());
        if (version.isEmpty() || version.equals("?")) {
            return null;
        }
        return new ZebraPrinterLinkOs(printer.getConnection(), printer.getPrinterControlLanguage(), new LinkOsInformation(version));
    }

    /**
     * @throws ConnectionException also when the printer's language is unknown or it is not a LinkOs printer.
     */
    public static ZebraPrinterLinkOs getLinkOsPrinter(Connection connection) throws ConnectionException {
        try {
            ZebraPrinterLinkOs printer = createLinkOsPrinter(getInstance(connection));
            if (printer == null) {
                throw new NotALinkOsPrinterException();
            }
            return printer;
        } catch (ZebraPrinterLanguageUnknownException | NotALinkOsPrinterException e) {
            throw new ConnectionException(e);
        }
    }
}
