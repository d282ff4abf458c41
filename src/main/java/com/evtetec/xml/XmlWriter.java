package com.evtetec.xml;

/**
 * Writes Xml an element at a time; text and attribute values are escaped.
 */
public class XmlWriter {

    /**
     * Each instance has its own buffer, and getInstance always returns a new writer.
     */
    private StringBuffer xml = new StringBuffer();

    /**
     * True while the last start tag is still open for attributes.
     */
    private boolean tagOpen = false;

    private XmlWriter() {
    }

    public static XmlWriter getInstance() {
        return new XmlWriter();
    }

    /**
     * Closes the parent's start tag first, so attributes can only be added to the element just
     * started.
     */
    public void start(String name) {
        closeTag();
        xml.append('<').append(name);
        tagOpen = true;
    }

    /**
     * A null value writes no attribute.
     */
    public void attribute(String name, String value) {
        if (value != null) {
            // Names are written as given, without escaping.
            xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    /**
     * A whole element holding the text; null text gives an empty element.
     */
    public void leaf(String name, String text) {
        closeTag();
        if (text == null) {
            xml.append('<').append(name).append("/>");
        } else {
            xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
    }

    /**
     * An element with no children ends as <name/>. Otherwise a closing tag is written with the
     * name passed in, which is not checked against the start.
     */
    public void end(String name) {
        if (tagOpen) {
            xml.append("/>");
            tagOpen = false;
        } else {
            xml.append("</").append(name).append('>');
        }
    }

    public String toXml() {
        return xml.toString();
    }

    private void closeTag() {
        if (tagOpen) {
            xml.append('>');
            tagOpen = false;
        }
    }

    /**
     * Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes stay as they are, since
     * attribute values are always in double quotes.
     */
    private static String escape(String text) {
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
