/*
 * Parses WebDAV request bodies into DOM documents and finds elements in them by local name,
 * optionally checking the namespace URI. findSuccessor searches all descendants depth-first, while
 * hasChild and getChildren see only direct element children.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** DOM helpers for the XML bodies of WebDAV requests. */
public final class DomTools {

    private DomTools() {
    }

    public static Document parseDocument(InputStream input) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives nodes the local name and namespace URI that matches()
        // compares.
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        // With this Xerces feature a DOCTYPE declaration makes parsing fail, so no entities are
        // declared or read; a parser without the feature makes setFeature throw
        // ParserConfigurationException.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(input);
    }

    /** The first descendant element of the given local name (and namespace, when given), or null. */
    public static Element findSuccessor(Node node, String namespace, String localName) {
        if (node == null) {
            return null;
        }
        // Pre-order: each child is tested before its own descendants, and its subtree is searched
        // before its next sibling; the starting node itself is never tested.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                if (matches(child, namespace, localName)) {
                    return (Element) child;
                }
                Element found = findSuccessor(child, namespace, localName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Element findSuccessor(Node node, String localName) {
        return findSuccessor(node, null, localName);
    }

    public static boolean hasChild(Element element, String localName) {
        for (Element child : getChildren(element)) {
            // The namespace is not checked here, so an element with that local name in any
            // namespace counts.
            if (matches(child, null, localName)) {
                return true;
            }
        }
        return false;
    }

    public static List<Element> getChildren(Element element) {
        List<Element> children = new ArrayList<Element>();
        // A null element gives an empty list rather than an exception.
        if (element != null) {
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    children.add((Element) child);
                }
            }
        }
        return children;
    }

    private static boolean matches(Node node, String namespace, String localName) {
        // Nodes from a parser that is not namespace aware have no local name, so the full node
        // name, prefix included, is compared instead.
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return localName.equals(name) && (namespace == null || namespace.equals(node.getNamespaceURI()));
    }
}
