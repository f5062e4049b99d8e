/*
 * Models a WebDAV response body as a tree of named elements, each with optional escaped text and
 * ordered children, and writes it through XMLWriter. write() walks the tree depth-first and passes
 * each element's namespace to its children, so a default xmlns is declared only where it changes.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An XML element of a WebDAV response body: a name, an optional text content and child elements. */
public class XmlElement {

    public final String name;
    public final String content;
    public final List<XmlElement> children = new ArrayList<XmlElement>();
    /** Namespace declared on this element; when null the one handed to write() is used. */
    public String namespace;

    public XmlElement(String name) {
        this(name, (String) null);
    }

    public XmlElement(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public XmlElement(String name, XmlElement... children) {
        this(name, (String) null);
        this.children.addAll(Arrays.asList(children));
    }

    public void write(String namespace, XMLWriter writer) {
        write(null, namespace, writer);
    }

    private void write(String parentNamespace, String namespace, XMLWriter writer) {
        String ns = this.namespace != null ? this.namespace : namespace;
        // E.g. a multistatus root with namespace DAV: writes <multistatus xmlns="DAV:">, and its
        // children, inheriting DAV:, write plain tags; a null or empty namespace declares nothing.
        String tag = ns != null && ns.length() != 0 && !ns.equals(parentNamespace) ? name + " xmlns=\"" + ns + "\"" : name;
        if (content == null && children.isEmpty()) {
            writer.writeElement(null, tag, XMLWriter.NO_CONTENT);
            return;
        }
        writer.writeElement(null, tag, XMLWriter.OPENING);
        if (content != null) {
            writeContent(content, writer);
        }
        for (XmlElement child : children) {
            child.write(ns, ns, writer);
        }
        // The closing tag uses the bare name, since tag may carry the xmlns attribute.
        writer.writeElement(null, name, XMLWriter.CLOSING);
    }

    protected void writeContent(String content, XMLWriter writer) {
        writer.writeText(content);
    }
}
