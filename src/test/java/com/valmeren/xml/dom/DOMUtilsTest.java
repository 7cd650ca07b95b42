/*
 * Checks DOMUtils.getChildElement, which returns the first child element matching a tag name and
 * an attribute, or null when nothing matches or the parent is null. A null tag matches any
 * element, and a null attribute name ignores the value. A null value matches only an attribute
 * that is present and empty.
 */
package com.valmeren.xml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class DOMUtilsTest {

    @Test
    public void findsTheFirstChildByTagAndAttribute() throws Exception {
        // The leading text node is not an element and must be skipped. The b element has an empty
        // id, and the last a element has no id at all.
        String xml = "<r>text<a id='1'/><b id=''/><a id='2'/><a/></r>";
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
        assertEquals("2", DOMUtils.getChildElement(root, "a", "id", "2").getAttribute("id"));
        // With a null value the first a element is skipped because its id is "1", and b matches
        // because its id is present but empty.
        assertEquals("b", DOMUtils.getChildElement(root, null, "id", null).getTagName());
        assertEquals("1", DOMUtils.getChildElement(root, "a", null, "x").getAttribute("id"));
        assertNull(DOMUtils.getChildElement(root, "a", "id", "3"));
        // The last a element has no id, so a null value does not match a missing attribute.
        assertNull(DOMUtils.getChildElement(root, "a", "id", null));
        assertNull(DOMUtils.getChildElement(null, "a", null, null));
    }
}
