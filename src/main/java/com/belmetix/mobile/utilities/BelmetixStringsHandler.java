/*
 * A SAX handler that turns string elements into property entries. startElement records the
 * element's name attribute and empties the buffer, characters appends text only while a name is
 * held, and endElement stores the buffer under that name and drops the name. Text outside string
 * elements is ignored, and so is a string element without a name attribute, because name stays
 * null.
 */
package com.belmetix.mobile.utilities;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puts each <string name="KEY">VALUE</string> into the properties it was given, replacing a value
 * already there. The text is kept exactly as written, leading and trailing spaces included.
 */
public class BelmetixStringsHandler extends DefaultHandler {

    private Properties properties;
    private String name;
    private StringBuilder value = new StringBuilder();

    public BelmetixStringsHandler(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("string".equals(qName)) {
            name = attributes.getValue("name");
            // The one buffer is reused for every element, and characters may deliver a single
            // value in several chunks, so it is emptied here rather than at the end.
            value.setLength(0);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (name != null) {
            value.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("string".equals(qName) && name != null) {
            properties.setProperty(name, value.toString());
            // With name null again, whitespace between elements is not appended, and a stray
            // closing string tag stores nothing.
            name = null;
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
