/*
 * Serialises a DOM element to indented XML text without the XML declaration, using the default
 * transformer from TransformerFactory, which copies its input unchanged.
 */
package com.zebra.sdk.util.internal;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class XmlUtil {

    public static String xmlToString(Element element) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Leaves out the <?xml ...?> line, so the result starts at the element's own tag.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter writer = new StringWriter();
        // Only the element and its descendants are written, not the whole document that owns it.
        transformer.transform(new DOMSource(element), new StreamResult(writer));
        return writer.toString();
    }
}
