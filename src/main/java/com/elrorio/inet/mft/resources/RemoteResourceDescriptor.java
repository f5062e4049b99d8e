package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Describes a resource on a remote server, reached with a user's credentials or the resource's own.
 */
public interface RemoteResourceDescriptor<H extends RemoteResourceDescriptor.HandlerBase> extends ResourceDescriptor {

    /**
     * Visitor dispatch: each descriptor type calls the method of its own handler.
     */
    void accept(H handler) throws Exception;

    /**
     * The WebDAV copy also copies its remote directory.
     */
    RemoteResourceDescriptor copy();

    RemoteDirectory getRemoteDirectory();

    boolean getUsingCredentials();

    void setUsername(String username);

    void setPassword(String password);

    interface HandlerBase {
    }
}
