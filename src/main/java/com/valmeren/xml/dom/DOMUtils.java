package com.valmeren.xml.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A library for XML helper functions.
 * 
 */
public class DOMUtils {

	/**
	 * This method returns the first child of the specified element, which has the specified tag name
	 * and an attribute with the required name, the value of which is equal to the specified "value". If
	 * this attribute is not found, null is returned.
	 * 
	 * @param element the element where the check will be applied
	 * @param tagName the element of the child
	 * @param attributeName the name of the attribute of the child
	 * @param attributeValue the attribute's value
	 */
	public static Element getChildElement(Element element, String tagName, String attributeName,
			String attributeValue) {

		// A null value is treated as empty, so it matches only an attribute that is present with
		// an empty value.
		if (attributeValue == null)
			attributeValue = "";

		if (element == null)
			return null;

		Node node;

		// Only direct children are scanned, in document order. Text, comment and other non-element
		// nodes are skipped.
		for (node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element elementChild = (Element) node;

				// A null tagName matches any tag. A null attributeName returns the first child
				// whose tag matches, without checking any attribute.
				if (tagName == null || elementChild.getTagName().equals(tagName)) {
					if (attributeName == null)
						return (Element) node;
					else if (elementChild.hasAttribute(attributeName)) {
						// The hasAttribute check above is needed because getAttribute returns ""
						// for a missing attribute, which would otherwise match an empty value.
						if (elementChild.getAttribute(attributeName).equals(attributeValue))
							return (Element) node;
					}
				}
			}
		}
		return null;
	}
}
