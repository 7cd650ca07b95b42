package com.valmeren.xml.nom;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loads XML files into trees of nodes that are addressed by int handles; see {@link Node}.
 */
public class Document {

    /**
     * Loads an XML file. Text that holds only white space is dropped, so that indented files
     * read the same as compact ones.
     *
     * @param fileName The file to load.
     * @return The handle of the root element.
     * @throws XMLException if the file is missing or is not well-formed XML.
     */
    public int load(String fileName) throws XMLException {
        // The factory is not namespace-aware by default, so names keep their prefix, such as
        // SOAP:Envelope, as Find compares them.
        try {
            org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(fileName));
            // White space is dropped before any handle is given out, so no handle points at a
            // removed node.
            dropWhiteSpace(document.getDocumentElement());
            return Node.handle(document.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XMLException("Cannot load " + fileName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Walks the whole tree depth first; CDATA sections and comments are kept, as is text with any
     * other character, padding included.
     */
    private void dropWhiteSpace(org.w3c.dom.Node node) {
        org.w3c.dom.Node child = node.getFirstChild();
        while (child != null) {
            // The next sibling is taken before removing, since removal clears the child's sibling
            // link.
            org.w3c.dom.Node next = child.getNextSibling();
            if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else {
                dropWhiteSpace(child);
            }
            child = next;
        }
    }

    /**
     * Appends a new element as the last child of the parent.
     *
     * @param tag The tag of the element.
     * @param parent The parent node.
     * @return The handle of the new element.
     */
    public int createElement(String tag, int parent) {
        return Node.createElement(tag, parent);
    }

    /**
     * Appends a new element holding the given text as the last child of the parent.
     *
     * @param tag The tag of the element.
     * @param text The text of the element.
     * @param parent The parent node.
     * @return The handle of the new element.
     */
    public int createTextElement(String tag, String text, int parent) {
        int element = Node.createElement(tag, parent);
        // If the parent is unknown the element is 0, setData does nothing, and 0 is returned.
        Node.setData(element, text);
        return element;
    }
}
