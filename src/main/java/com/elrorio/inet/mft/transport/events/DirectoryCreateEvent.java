/*
 * Event for creating a directory that adds nothing to the base file-system event: the session id,
 * optional account, VirtualFile and success flag all come from AbstractFileSystemEvent. accept
 * routes the event to the nested Handler by casting, so registered handlers must implement it.
 * getHelp returns a new Resources built from a text that is computed once at class load through
 * toXorKey and xorDecode.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class DirectoryCreateEvent extends AbstractFileSystemEvent {
    public DirectoryCreateEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress, String sessionid, Account account, VirtualFile file, boolean success) {
        super(context, localAddress, remoteAddress, sessionid, account, file, success);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryCreateEvent.Handler) handler).handle(this);
    }

    /**
     * Evaluated during class initialization; every getHelp call reuses this interned String.
     */
    private static final String helpText = xorDecode(toXorKey(""));

    private static char[] toXorKey(String str) {
        char[] out = str.toCharArray();
        // For a one-character input, the first char is flipped with 0x63, the same value xorDecode
        // uses at positions where i % 5 is 4.
        if (out.length < 2) {
            out[0] ^= 0x63;
        }
        return out;
    }

    // XOR-decodes an obfuscated string constant with a five-byte repeating key
    private static String xorDecode(char[] str) {
        // Writes back into the given array rather than a copy.
        char[] out = str;
        for (int i = 0, n = out.length; i < n; i++) {
            char c = out[i];
            // Example: index 5 gives 5 % 5 = 0 and is flipped with 0x5d.
            switch (i % 5) {
                case 0:
                    c ^= 0x5d;
                    break;
                case 1:
                    c ^= 0x29;
                    break;
                case 2:
                    c ^= 0x2e;
                    break;
                case 3:
                    c ^= 0x4f;
                    break;
                default:
                    c ^= 0x63;
                    break;
            }
            out[i] = c;
        }
        return new String(out).intern();
    }

    /**
     * Each call wraps the shared text in a new Resources instance.
     */
    public static Resources getHelp() {
        return new Resources(helpText);
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryCreateEvent event);
    }
}
