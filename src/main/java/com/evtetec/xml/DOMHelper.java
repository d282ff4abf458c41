/*
 * Wraps JAXP parsing and printing and Xalan XPath queries in static methods that turn any failure
 * into a WrappedException carrying the original cause. Parsing failures carry XML_PARSE_EXCEPTION,
 * while printing and selection failures keep the default APPLICATION_EXCEPTION. Each call builds a
 * fresh factory, builder or transformer, so no parser state is shared between callers.
 */
package com.evtetec.xml;

import com.evtetec.exception.WrappedException;
import com.evtetec.logging.audit.ErrorCode;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses, prints and queries DOM documents; failures are thrown as WrappedException.
 */
public class DOMHelper {

    private DOMHelper() {
    }

    public static Document createDomFromString(String xml) throws WrappedException {
        try {
            // The factory's defaults apply, without namespace awareness or validation, so any
            // well-formed document is accepted.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new WrappedException("Error parsing Xml.", e, ErrorCode.XML_PARSE_EXCEPTION);
        }
    }

    public static Document createDomFromFile(File file) throws WrappedException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new WrappedException("Error parsing Xml file: " + file, e, ErrorCode.XML_PARSE_EXCEPTION);
        }
    }

    /**
     * The document's Xml, without an Xml declaration.
     */
    public static String toXml(Document doc) throws WrappedException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The default transformer is an identity copy that adds no indentation, so the output
            // is the document's nodes unchanged apart from the dropped declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(xml));
            return xml.toString();
        } catch (Exception e) {
            throw new WrappedException("Error printing Xml.", e);
        }
    }

    public static Node selectSingleNode(Document doc, String xpath) throws WrappedException {
        try {
            // XPathAPI evaluates the path against the document node and gives null when nothing
            // matches.
            return XPathAPI.selectSingleNode(doc, xpath);
        } catch (Exception e) {
            throw new WrappedException("Error selecting node: " + xpath, e);
        }
    }

    public static NodeList selectNodeList(Document doc, String xpath) throws WrappedException {
        try {
            return XPathAPI.selectNodeList(doc, xpath);
        } catch (Exception e) {
            throw new WrappedException("Error selecting nodes: " + xpath, e);
        }
    }
}
