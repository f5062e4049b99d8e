/*
 * Records a file download for a domain: server address and port, the file name, a local path
 * normalised to forward slashes, the byte count, and whether the file was an attachment. The
 * constructor checks that the strings are non-null before storing them, and every field is final.
 * When AbstractEvent.flipped is set, the constructor raises the shared
 * AbstractDomainEvent.instanceCount, and handlers receive the event through the nested Handler
 * interface.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * ExternalFileDownloadEvent is fired when a user downloads a file from server.
 */
public final class ExternalFileDownloadEvent extends AbstractDomainEvent {
    private final String serverIP;
    private final int serverPort;
    private final String name;
    private final String localPath;
    private final long bytes;
    private final boolean attachment;

    private static final String helpResourceName = decodeKey(toKeyChars(""));

    public static Resources getHelp() {
        return new Resources(helpResourceName);
    }

    public ExternalFileDownloadEvent(EventContext context, String serverIP,
                             int serverPort, String name, String localPath,
                             long bytes, boolean attachment) {
        super(context);
        // The counter is read before the fields are set, and the increment is based on that value.
        int count = AbstractDomainEvent.instanceCount;
        Assert.notNull(serverIP);
        this.serverIP = serverIP;

        this.serverPort = serverPort;

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(localPath);
        // Backslashes become slashes, so "C:\data\f.txt" is stored as "C:/data/f.txt". Only the
        // path is changed: serverIP and name are stored as given.
        this.localPath = localPath.replace('\\', '/');
        // Not range-checked, so a negative count is stored as given.
        this.bytes = bytes;
        this.attachment = attachment;
        // bumps the shared counter when the shared event flag is set
        if (AbstractEvent.flipped) {
            count++;
            AbstractDomainEvent.instanceCount = count;
        }
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x76;
        return chars;
    }

    private static String decodeKey(char[] key) {
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 93 :
                 (i % 5 == 1 ? 102 :
                  (i % 5 == 2 ? 93 : (i % 5 == 3 ? 80 : 118))));

        return new String(key).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ExternalFileDownloadEvent event);
    }
}
