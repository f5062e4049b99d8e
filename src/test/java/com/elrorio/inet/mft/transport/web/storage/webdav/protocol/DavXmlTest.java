/*
 * Parses small WebDAV PROPFIND bodies with DomTools and checks its lookups. These tell an allprop
 * request from one naming its properties, and return null for an element that is absent.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.util.DomTools;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class DavXmlTest {

    private static final String DAV = "DAV:";

    private static Document parse(String xml) throws Exception {
        return DomTools.parseDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void propfindRequestTellsAllpropFromNamedProperties() throws Exception {
        // The prefixed form here and the default-namespace form below both resolve to the "DAV:"
        // namespace. findSuccessor therefore matches on namespace and local name, not on the
        // prefix.
        Document all = parse("<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>");
        assertTrue(DomTools.hasChild(DomTools.findSuccessor(all, DAV, "propfind"), "allprop"));

        Document named = parse("<propfind xmlns=\"DAV:\"><prop><getcontentlength/><displayname/></prop></propfind>");
        Element propfind = DomTools.findSuccessor(named, DAV, "propfind");
        assertFalse(DomTools.hasChild(propfind, "allprop"));
        // getChildren lists the children of prop in document order, so index 1 is displayname.
        // findSuccessor gives null when no element of that name exists.
        assertEquals("displayname", DomTools.getChildren(DomTools.findSuccessor(propfind, "prop")).get(1).getLocalName());
        assertNull(DomTools.findSuccessor(named, "owner"));
    }
}
