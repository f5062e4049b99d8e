package com.elrorio.inet.mft.workflow;

import org.junit.jupiter.api.Test;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class ActionContextTest {

    @Test
    void copiedContextKeepsParametersInOrderAndStaysApart() {
        ActionContext context = new ActionContext();
        context.setActionClass(String.class);
        context.setParameter("RemoteFile", "%FilePath%");
        context.setParameter("Host", "localhost");

        ActionContext copy = new ActionContext(context);
        copy.setParameter("Host", "127.0.0.1");
        copy.getParametersMap().put("Port", "21");

        assertSame(String.class, copy.getActionClass());
        assertArrayEquals(new String[] {"RemoteFile", "Host"}, copy.getParameters());
        assertEquals("localhost", context.getParameter("Host"));
        assertEquals("127.0.0.1", copy.getParameter("Host"));
        assertNull(copy.getParameter("Port"));
    }

    @Test
    void storedContextComesBackWithItsActionAndParameters() {
        ActionContext context = new ActionContext();
        context.setActionClass(String.class);
        context.setParameter("LocalFile", "%FilePath%");
        context.setParameter("Host", "localhost");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(new ActionContext[] {context});
        encoder.close();

        ActionContext read = ((ActionContext[]) new XMLDecoder(new ByteArrayInputStream(out.toByteArray())).readObject())[0];
        assertSame(String.class, read.getActionClass());
        assertArrayEquals(new String[] {"LocalFile", "Host"}, read.getParameters());
        assertEquals("%FilePath%", read.getParameter("LocalFile"));
    }
}
