/*
 * Parses the XML and builds one field map per label element from its variable elements' name
 * attribute and text, then passes the maps to TemplatePrinter with the chosen template and
 * quantity.
 */
package com.zebra.sdk.printer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Prints XML data: &lt;labels _FORMAT="E:NAME.ZPL" _QUANTITY="2"&gt;&lt;label&gt;&lt;variable name="1"&gt;value&lt;/variable&gt;...
 * The template and quantity given override the XML's.
 */
public class XmlPrinter {

    public static void print(String connectionString, InputStream data, String template, String quantity, OutputStream out, boolean verbose) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        List<Map<String, String>> labels = new ArrayList<>();
        // getElementsByTagName searches all descendants, so label elements at any depth count, in
        // document order.
        NodeList labelElements = root.getElementsByTagName("label");
        for (int i = 0; i < labelElements.getLength(); i++) {
            Map<String, String> fields = new LinkedHashMap<>();
            NodeList variables = ((Element) labelElements.item(i)).getElementsByTagName("variable");
            for (int j = 0; j < variables.getLength(); j++) {
                // A repeated variable name keeps its first position but takes the last value.
                fields.put(((Element) variables.item(j)).getAttribute("name"), variables.item(j).getTextContent());
            }
            labels.add(fields);
        }
        // getAttribute gives an empty string for a missing attribute, which is mapped to null
        // below, so TemplatePrinter rejects a missing template and leaves out ^PQ when there is no
        // quantity.
        String xmlTemplate = root.getAttribute("_FORMAT");
        String xmlQuantity = root.getAttribute("_QUANTITY");
        TemplatePrinter.print(connectionString, template != null ? template : xmlTemplate.isEmpty() ? null : xmlTemplate, labels,
                quantity != null ? quantity : xmlQuantity.isEmpty() ? null : xmlQuantity, out, verbose);
    }
}
