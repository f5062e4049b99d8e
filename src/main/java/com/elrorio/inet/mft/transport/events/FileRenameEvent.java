/*
 * Carries a rename as an event: the source file goes to AbstractFileSystemEvent as the event's
 * file, while the destination is kept here and exposed by name, directory, VirtualFile and local
 * path. Listeners receive it through the nested Handler via accept.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

import java.io.File;

/**
 * Event generated when a file is renamed.
 *
 * @see AbstractFileSystemEvent
 */
public class FileRenameEvent extends AbstractFileSystemEvent {

    /**
     * Rename target, never reassigned; getNewName dereferences it directly, so a null destination
     * makes that getter throw NullPointerException.
     */
    private final VirtualFile destination;

    private final static String helpText = decode("");

    public static Resources getHelp() {

        return new Resources(helpText);
    }

    public FileRenameEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress,
                           String sessionId, Account account, VirtualFile source, VirtualFile destination,
                           boolean success) {

        super(context, localAddress, remoteAddress, sessionId, account, source, success);

        this.destination = destination;
    }

    public String getNewName() {

        return destination.getName();
    }

    public String getNewDir() {

        // Reuses the inherited parent helper, applied to the destination instead of the source
        // file.
        return parent(destination);
    }

    public VirtualFile getDestination() {

        return destination;
    }

    public String getNewLocalPath() {

        return localPath(destination);
    }

    public String getNewLocalDir() {

        String newLocalPath = getNewLocalPath();

        // An empty local path gives an empty string; otherwise File.getParent drops the last name
        // element, so "/data/in/b.txt" gives "/data/in", while a path with no separator, such as
        // "b.txt", gives null.
        return newLocalPath.length() > 0 ? new File(newLocalPath).getParent() : "";
    }

    /**
     * Dispatches to Handler.handle(FileRenameEvent); any other handler type fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {

        ((Handler) handler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length < 2) {

            chars[0] ^= 0x2d;
        }

        // Cycles five XOR keys by index modulo 5, so index 3 uses 48; the same pass applied twice
        // gives back the input.
        for (int i = 0, length = chars.length; i < length; i++) {

            switch (i % 5) {
                case 0:

                    chars[i] ^= 3;
                    break;
                case 1:

                    chars[i] ^= 89;
                    break;
                case 2:

                    chars[i] ^= 44;
                    break;
                case 3:

                    chars[i] ^= 48;
                    break;
                default:

                    chars[i] ^= 45;
                    break;
            }
        }

        return new String(chars).intern();
    }


    public interface Handler extends EventHandler {

        void handle(FileRenameEvent event);
    }
}
