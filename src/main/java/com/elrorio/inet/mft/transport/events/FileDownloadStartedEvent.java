/*
 * Carries the start of a download as an event: the constructor passes addresses, session id,
 * account, file and success flag to AbstractFileSystemEvent unchanged, and accept hands the event
 * to a listener through the nested Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Event generated when a download begins.
 *
 * @see AbstractFileSystemEvent
 */
public class FileDownloadStartedEvent extends AbstractFileSystemEvent {

    private final static String helpText = decode("");

    /**
     * Each call wraps the same help string, computed once at class initialization, in a fresh
     * Resources.
     */
    public static Resources getHelp() {

        return new Resources(helpText);
    }

    public FileDownloadStartedEvent(EventContext context, TransportAddress localAddress,
                                    TransportAddress remoteAddress, String sessionId, Account account,
                                    VirtualFile file, boolean success) {

        super(context, localAddress, remoteAddress, sessionId, account, file, success);
    }

    /**
     * The cast selects Handler.handle(FileDownloadStartedEvent); a handler that does not implement
     * this Handler throws ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {

        ((Handler) handler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length < 2) {

            chars[0] ^= 0x10;
        }

        // Each character is XORed with one of five keys picked by its index modulo 5, so index 7
        // uses 93; XOR undoes itself, so a second identical pass restores the input.
        for (int i = 0, length = chars.length; i < length; i++) {

            switch (i % 5) {
                case 0:

                    chars[i] ^= 66;
                    break;
                case 1:

                    chars[i] ^= 63;
                    break;
                case 2:

                    chars[i] ^= 93;
                    break;
                case 3:

                    chars[i] ^= 125;
                    break;
                default:

                    chars[i] ^= 16;
                    break;
            }
        }

        return new String(chars).intern();
    }


    public interface Handler extends EventHandler {

        void handle(FileDownloadStartedEvent event);
    }
}
