/*
 * Holds a WebDAV resource as a normalized URI, a collection flag, and a property map keyed by
 * property name. The factories ensure collection paths end in a slash. Every resource starts with
 * a resource type property matching its flag.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav;

import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.DavProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.ResourceTypeProperty;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DavResource {
    public final URI path;
    public final boolean collection;

    private final Map<String, DavProperty<?>> properties;

    public static DavResource collection(URI path) {
        String pathAsString = path.toString();
        // For example, /docs becomes /docs/ so that the collection keeps a trailing slash.
        if (!pathAsString.endsWith("/")) {
            path = URI.create(pathAsString + "/");
        }

        return new DavResource(path, true);
    }

    public static DavResource nonCollection(URI path) {
        return new DavResource(path, false);
    }

    private DavResource(URI path, boolean collection) {
        // normalize runs after the slash is added and removes dot segments, so /a/./b/../c/
        // becomes /a/c/.
        this.path = path.normalize();
        this.collection = collection;
        properties = new HashMap<String, DavProperty<?>>();

        // A later setProperty with the same name replaces this entry.
        setProperty(new ResourceTypeProperty(collection));
    }

    public DavProperty<?> getProperty(String name) {
        return properties.get(name);
    }

    /**
     * An existing property with the same name is overwritten.
     */
    public void setProperty(DavProperty property) {
        properties.put(property.getName(), property);
    }

    /**
     * Iteration follows HashMap order, which is unspecified.
     */
    public Iterator<DavProperty<?>> properties() {
        return properties.values().iterator();
    }

}
