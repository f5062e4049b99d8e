/*
 * Holds one WebDAV lock: path, token and depth are fixed at creation, while scope, type, owner and
 * timeout are public fields set afterwards.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav;

import com.elrorio.util.Timeout;

/** A WebDAV lock held on a resource path. */
public class Lock {

    public enum Scope { Exclusive, Shared }

    public enum Type { Write }

    public final String path;
    public final String token;
    public final Depth depth;
    public Scope scope;
    public Type type;
    public String owner;
    public Timeout timeout;

    public Lock(String path, String token, Depth depth) {
        this.path = path;
        this.token = token;
        this.depth = depth;
    }
}
