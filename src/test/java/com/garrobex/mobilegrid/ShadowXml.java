/*
 * Replaces android.util.Xml's SAX parsing on the host with the JDK's SAXParserFactory. The string
 * and stream overloads each wrap their input in an InputSource and share one private parse, which
 * builds a namespace-aware reader, sets the handler and parses.
 */
package com.garrobex.mobilegrid;

import android.util.Xml;
import java.io.InputStream;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The host's SAX parsing: Android parses with its native Expat, which the host lacks; the JDK's parser stands in. */
@Implements(Xml.class)
public class ShadowXml {
    private static void parse(InputSource source, ContentHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(source);
    }

    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws Exception {
        parse(new InputSource(new StringReader(xml)), contentHandler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
        InputSource source = new InputSource(in);
        // An enum name such as UTF_8 becomes UTF-8 by swapping underscores for hyphens, the form
        // SAX expects for encoding names.
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, contentHandler);
    }
}
