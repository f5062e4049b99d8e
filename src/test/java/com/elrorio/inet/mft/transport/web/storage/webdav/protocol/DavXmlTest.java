package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.util.DomTools;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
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

    private static DavProperty<String> property(final String name, final String value) {
        return new DavProperty<String>() {
            public String getName() { return name; }
            public String getValue() { return value; }
            public XmlElement toXml() { return new XmlElement(name, value); }
        };
    }

    @Test
    void propfindAnswerIsAMultistatusInTheDavNamespace() throws Exception {
        PropStatElement found = new PropStatElement(200, new DavProperty[] {property("displayname", "a<b&c")});
        PropStatElement missing = new PropStatElement(404, new DavProperty[] {property("getetag", null)});
        XMLWriter writer = new XMLWriter();
        writer.writeXMLHeader();
        // ResponseElement's HrefElement decodes a hidden tag name when loaded, so the response is built by hand
        MultiStatusElement multiStatus = new MultiStatusElement(new ResponseElement[0]);
        multiStatus.children.add(new XmlElement("response", new XmlElement("href", "http://host/dir/a%20b.txt"), found, missing));
        multiStatus.write(DAV, writer);

        Document document = parse(writer.toString());
        Element response = DomTools.findSuccessor(document, DAV, "response");
        assertEquals("http://host/dir/a%20b.txt", DomTools.findSuccessor(response, DAV, "href").getTextContent());
        assertEquals(3, DomTools.getChildren(response).size());
        assertEquals("a<b&c", DomTools.findSuccessor(response, DAV, "displayname").getTextContent());
        assertEquals("HTTP/1.1 404 Not Found", DomTools.getChildren(DomTools.getChildren(response).get(2)).get(1).getTextContent());
    }

    @Test
    void propfindRequestTellsAllpropFromNamedProperties() throws Exception {
        Document all = parse("<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>");
        assertTrue(DomTools.hasChild(DomTools.findSuccessor(all, DAV, "propfind"), "allprop"));

        Document named = parse("<propfind xmlns=\"DAV:\"><prop><getcontentlength/><displayname/></prop></propfind>");
        Element propfind = DomTools.findSuccessor(named, DAV, "propfind");
        assertFalse(DomTools.hasChild(propfind, "allprop"));
        assertEquals("displayname", DomTools.getChildren(DomTools.findSuccessor(propfind, "prop")).get(1).getLocalName());
        assertNull(DomTools.findSuccessor(named, "owner"));
    }
}
