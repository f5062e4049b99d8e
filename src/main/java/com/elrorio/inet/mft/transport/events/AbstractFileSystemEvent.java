/*
 * Base for transport events that concern one virtual file. It adds a session id, an optional
 * account, the file and a success flag to the addresses kept by AbstractTransportEvent. The
 * account getters return an empty string when no account was given, so formatting code needs no
 * null check. The path getters all derive from the stored file, and isLocal and getLocalDir rely
 * on getLocalPath returning an empty string for non-local files.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.File;

public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {
    protected final String sessionid;
    protected final Account account;
    protected final VirtualFile file;
    protected final boolean success;

    protected AbstractFileSystemEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress, String sessionid, Account account, VirtualFile file, boolean success) {
        super(context, localAddress, remoteAddress);
        this.sessionid = sessionid;
        this.account = account;
        this.file = file;
        this.success = success;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    public String getUsername() {
        return this.account != null ? this.account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return this.account != null ? this.account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return this.account != null ? this.account.getUsername() : "";
    }

    /**
     * Unlike the account getters there is no null guard, so getName and getCurrentDir need a
     * non-null file.
     */
    public String getName() {
        return this.file.getName();
    }

    public String getCurrentDir() {
        return this.parent(this.file);
    }

    public String getLocalPath() {
        return this.localPath(this.file);
    }

    public String getLocalDir() {
        // When the file is local, the parent is taken by java.io.File from the slash-normalized
        // real path, for example /data/in/a.txt gives /data/in.
        return this.isLocal() ? (new File(this.getLocalPath())).getParent() : "";
    }

    public boolean isLocal() {
        return this.getLocalPath().length() > 0;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public VirtualFile getFile() {
        return this.file;
    }

    public Account getAccount() {
        return this.account;
    }

    protected String parent(VirtualFile virtualFile) {
        // The appended separator marks the result as a directory; what is returned for a root path
        // depends on PathTools.parentOf.
        return PathTools.parentOf(virtualFile.getPath()) + PathTools.separator();
    }

    protected String localPath(VirtualFile virtualFile) {
        // Backslashes become forward slashes, so C:\data\a.txt reads as C:/data/a.txt. Any other
        // VirtualFile type, or null, gives an empty string, which isLocal treats as not local.
        return virtualFile instanceof VirtualLocalFile ? ((VirtualLocalFile) virtualFile).getRealPath().replace('\\', '/') : "";
    }

    public static boolean debugEnabled = false;
}
