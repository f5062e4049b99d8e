/*
 * Turns a VirtualFileEntry's descriptor into a VirtualFile by acting as the visitor for both
 * descriptor kinds. Local descriptors become a VirtualLocalFile over a copy whose real path is
 * rewritten by a ReplacerFactory chain and whose directory may be created. Remote descriptors
 * become a ResourcePoolVirtualFile built from a pool and a copied resource descriptor, both
 * obtained by posting requests on the event context. Each call keeps its state in instance fields,
 * so one instance must not resolve two entries at the same time.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ResourcePoolRequest;
import com.elrorio.inet.mft.ResourceRequest;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.LocalFileDescriptorHandler;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourcePool;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualFileResolver implements LocalFileDescriptorHandler, VirtualRemoteFileDescriptor.Handler {
    private final EventContext context;
    private final String username;
    private final String password;
    private final String rootPath;
    private final Logger logger;
    /**
     * Per-call state: requestPath is set before the visit and read by resolveRealPath, and result
     * holds what the visit produced.
     */
    private VirtualFile result;
    private String requestPath;

    public VirtualFileResolver(EventContext context, String username, String password, String rootPath) {
        this.context = context;
        this.rootPath = rootPath;
        this.username = username;
        this.password = password;
        this.logger = Logger.getLogger(encodedStrings[1]);
    }

    /**
     * Returns whatever the callback run by accept stored in result; if no callback stores
     * anything, the value from the previous call, or null, is returned.
     */
    public VirtualFile resolve(VirtualFileEntry entry) throws Exception {
        this.requestPath = entry.rootPath;
        entry.descriptor.accept(this);
        return this.result;
    }

    public void visitLocalDescriptor(VirtualLocalFileDescriptor descriptor) throws Exception {
        // The rewritten path goes into this new descriptor, so the descriptor held by the entry
        // keeps its unrewritten real path for later resolutions.
        VirtualLocalFileDescriptor copy = new VirtualLocalFileDescriptor(descriptor);
        this.resolveRealPath(copy);
        this.result = new VirtualLocalFile(copy);
    }

    public void handle(VirtualRemoteFileDescriptor descriptor) throws Exception {
        ResourcePoolRequest poolRequest = new ResourcePoolRequest();
        // post returns the request object that carries the pool.
        poolRequest = this.context.post(poolRequest);
        ResourcePool pool = poolRequest.getPool();
        RemoteResourceDescriptor remoteDescriptor = this.createRemoteDescriptor(descriptor);
        this.result = new ResourcePoolVirtualFile(descriptor, remoteDescriptor, pool, "");
    }

    private void resolveRealPath(VirtualLocalFileDescriptor descriptor) {
        // The replacer chain takes the context name, the username, the entry's root path and this
        // resolver's root path, and is applied to the descriptor's current real path.
        descriptor.setRealPath((String)ReplacerFactory.replaceChainFour(this.context.getName(), this.username, this.requestPath, this.rootPath).evaluate(descriptor.getRealPath()));
        File directory = new File(descriptor.getRealPath());
        this.createDirectoryIfMissing(descriptor, directory);
    }

    /**
     * A directory is created only when the path is missing and the descriptor asks for creation; a
     * creation failure is logged with the real and virtual paths and not thrown, so the local file
     * is still built.
     */
    private void createDirectoryIfMissing(VirtualLocalFileDescriptor descriptor, File directory) {
        boolean exists = directory.exists();
        if (!exists && descriptor.getCreateIfNotExists()) {
            try {
                FileTools.createDirectory(directory);
            } catch (Exception e) {
                this.logPathError(descriptor, e);
            }

        }
    }

    /**
     * The resource is looked up by the descriptor's name and cast to RemoteResourceDescriptor,
     * which throws ClassCastException for any other resource type. The lookup result is copied, so
     * setting the virtual path and credentials does not touch the resource held by the context.
     * The resolver's username and password are applied only when the resource uses credentials.
     */
    private RemoteResourceDescriptor createRemoteDescriptor(VirtualRemoteFileDescriptor descriptor) throws Exception {
        ResourceRequest resourceRequest = new ResourceRequest(descriptor.getName());
        resourceRequest = this.context.post(resourceRequest);
        RemoteResourceDescriptor remoteDescriptor = (RemoteResourceDescriptor)resourceRequest.getResource();
        remoteDescriptor = remoteDescriptor.copy();
        remoteDescriptor.getRemoteDirectory().setVirtualPath(descriptor.getPath());
        if (remoteDescriptor.getUsingCredentials()) {
            remoteDescriptor.setUsername(this.username);
            remoteDescriptor.setPassword(this.password);
        }

        return remoteDescriptor;
    }

    private void logPathError(VirtualLocalFileDescriptor descriptor, Exception e) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, String.format(encodedStrings[0], descriptor.getRealPath(), descriptor.getPath()), e);
        }

    }

    // Decoding of the obfuscated string table.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x79);
        }

        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;
            char current = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 121;
            }

            target[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] encodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
