package com.valmeren.xml.nom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Access to the nodes of the XML trees that {@link Document} loads. A node is addressed by an int
 * handle; 0 stands for no node.
 */
public class Node {

    /** The type of a text node. */
    public static final int TEXT = 16;

    /**
     * The handle is kept as user data on the DOM node, so the same node gets the same handle each
     * time.
     */
    private static final String HANDLE = "com.valmeren.xml.nom.handle";

    /** The nodes by handle; handle 0 is no node. */
    private static final List<org.w3c.dom.Node> NODES = new ArrayList<org.w3c.dom.Node>();

    static {
        // A placeholder at index 0, so handle 0 is never a real node.
        NODES.add(null);
    }

    /**
     * Returns the handle of a node, giving it one on first use.
     */
    static synchronized int handle(org.w3c.dom.Node node) {
        // Null maps to 0, which lets getFirstChild and getNextSibling end a loop with 0.
        if (node == null) {
            return 0;
        }
        // Handles are only ever added: a deleted node keeps its handle and its place in NODES.
        Integer handle = (Integer) node.getUserData(HANDLE);
        if (handle == null) {
            handle = NODES.size();
            NODES.add(node);
            node.setUserData(HANDLE, handle, null);
        }
        return handle;
    }

    private static synchronized org.w3c.dom.Node node(int handle) {
        // Zero, negative or unknown handles give null, which the public methods turn into 0 or
        // null.
        return (handle > 0 && handle < NODES.size()) ? NODES.get(handle) : null;
    }

    /**
     * Appends a new element as the last child of the parent.
     *
     * @return The handle of the new element, or 0 if there is no such parent.
     */
    public static int createElement(String tag, int parent) {
        org.w3c.dom.Node parentNode = node(parent);
        if (parentNode == null) {
            return 0;
        }
        // The element is created in the parent's own document and appended after the last child.
        return handle(parentNode.appendChild(parentNode.getOwnerDocument().createElement(tag)));
    }

    /**
     * The handle must be of an element: a text node fails the cast, and 0 gives a
     * NullPointerException.
     */
    public static void setAttribute(int node, String name, String value) {
        ((Element) node(node)).setAttribute(name, value);
    }

    public static int getFirstChild(int node) {
        org.w3c.dom.Node domNode = node(node);
        return domNode == null ? 0 : handle(domNode.getFirstChild());
    }

    public static int getLastChild(int node) {
        org.w3c.dom.Node domNode = node(node);
        return domNode == null ? 0 : handle(domNode.getLastChild());
    }

    public static int getNextSibling(int node) {
        org.w3c.dom.Node domNode = node(node);
        return domNode == null ? 0 : handle(domNode.getNextSibling());
    }

    /**
     * @return The parent element, or 0 for a root element.
     */
    public static int getParent(int node) {
        org.w3c.dom.Node domNode = node(node);
        // A root element's parent is the Document, not an Element, so it reports 0.
        if (domNode == null || !(domNode.getParentNode() instanceof Element)) {
            return 0;
        }
        return handle(domNode.getParentNode());
    }

    public static int getNumChildren(int node) {
        org.w3c.dom.Node domNode = node(node);
        // Counts every child node, text nodes included.
        return domNode == null ? 0 : domNode.getChildNodes().getLength();
    }

    /**
     * @return The number of the other children of this node's parent.
     */
    public static int getNumSiblings(int node) {
        int parent = getParent(node);
        // A root element reports 0 siblings.
        return parent == 0 ? 0 : getNumChildren(parent) - 1;
    }

    public static String getName(int node) {
        org.w3c.dom.Node domNode = node(node);
        return domNode == null ? null : domNode.getNodeName();
    }

    /**
     * @return 16 for a text node, else the DOM type of the node; 0 for no node.
     */
    public static int getType(int node) {
        org.w3c.dom.Node domNode = node(node);
        if (domNode == null) {
            return 0;
        }
        // The DOM text type is mapped to 16; other types, CDATA sections among them, keep their
        // DOM numbers, so callers compare with TEXT.
        return domNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE ? TEXT : domNode.getNodeType();
    }

    /**
     * @return The text of a text node, or all the text of an element.
     */
    public static String getData(int node) {
        org.w3c.dom.Node domNode = node(node);
        // For an element this joins the text of all descendants.
        return domNode == null ? null : domNode.getTextContent();
    }

    /**
     * Sets the text of a text node, or replaces the children of an element by the text.
     */
    public static void setData(int node, String data) {
        org.w3c.dom.Node domNode = node(node);
        if (domNode != null) {
            // For an element this replaces all children; an empty or null text leaves none.
            domNode.setTextContent(data);
        }
    }

    /**
     * Removes the node from its parent.
     */
    public static void delete(int node) {
        org.w3c.dom.Node domNode = node(node);
        // A node with no parent is left as it is.
        if (domNode != null && domNode.getParentNode() != null) {
            domNode.getParentNode().removeChild(domNode);
        }
    }

    /**
     * Removes the siblings from first to last.
     */
    public static void delete(int first, int last) {
        int node = first;
        while (node != 0) {
            // The next sibling is read before deleting; if last does not follow first, deletion
            // runs to the end of the siblings.
            int next = (node == last) ? 0 : getNextSibling(node);
            delete(node);
            node = next;
        }
    }

    /**
     * Writes the siblings from first to last to the file.
     *
     * @param pretty 1 to indent the output
     * @throws XMLException if the file cannot be written.
     */
    public static void writeToFile(int first, int last, String fileName, int pretty) throws XMLException {
        // The file is created or truncated before the loop, so a first of 0 leaves an empty file.
        try (OutputStream out = new FileOutputStream(new File(fileName))) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Only exactly 1 indents; any other value writes compactly.
            transformer.setOutputProperty(OutputKeys.INDENT, pretty == 1 ? "yes" : "no");
            for (int node = first; node != 0; node = (node == last) ? 0 : getNextSibling(node)) {
                transformer.transform(new DOMSource(node(node)), new StreamResult(out));
                // Only the first node written gets the XML declaration; the later ones follow
                // without one.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
        } catch (IOException | TransformerException e) {
            throw new XMLException("Cannot write " + fileName + ": " + e.getMessage(), e);
        }
    }
}
