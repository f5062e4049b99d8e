package com.elrorio.util.net;

import java.util.Iterator;

/**
 * A connection between a local and a remote transport address, carrying named attributes.
 */
public interface Connection {

    /**
     * Attribute values come back cast to whatever type the caller asks for, unchecked.
     */
    long getCreationTime();

    TransportAddress getLocalAddress();

    TransportAddress getRemoteAddress();

    <T> T getAttribute(Object key);

    <T> void setAttribute(Object key, T value);

    <T> T removeAttribute(Object key);

    Iterator getAttributesIterator();

    boolean isClosed();

    void close();
}
