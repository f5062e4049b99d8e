/*
 * Carries a finished upload as an event: besides the common file-system data it records the byte
 * count and hands an attribute map to the inherited setAttributes. isFormDataFound reports the
 * inherited isCustomAttributePresent check, and listeners get the event through the nested Handler
 * via accept.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

import java.util.Map;

/**
 * Event generated when an upload finishes.
 *
 * @see AbstractFileSystemEvent
 */
public class FileUploadEvent extends AbstractFileSystemEvent {

    /**
     * Byte count exactly as passed by the caller; it is stored without any range check.
     */
    private final long bytes;

    private final static String helpText = decode("");

    public static Resources getHelp() {

        return new Resources(helpText);
    }

    public FileUploadEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress,
                           String sessionId, Account account, VirtualFile file, long bytes,
                           Map<String, Object> attributes, boolean success) {

        super(context, localAddress, remoteAddress, sessionId, account, file, success);

        this.bytes = bytes;
        // The map is handed to the inherited setter rather than held in a field of this class.
        setAttributes(attributes);
    }

    public long getBytes() {

        return bytes;
    }

    /**
     * Gives the same answer as the inherited isCustomAttributePresent, under the name handlers use
     * for form data.
     */
    public boolean isFormDataFound() {
        return isCustomAttributePresent();
    }

    /**
     * Dispatches to Handler.handle(FileUploadEvent); other handler types fail the cast with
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

            chars[0] ^= 0x20;
        }

        // The key depends on the index modulo 5, so index 4 uses 32 and index 5 wraps back to 104;
        // repeating the pass undoes it.
        for (int i = 0, length = chars.length; i < length; i++) {

            switch (i % 5) {
                case 0:

                    chars[i] ^= 104;
                    break;
                case 1:

                    chars[i] ^= 18;
                    break;
                case 2:

                    chars[i] ^= 92;
                    break;
                case 3:

                    chars[i] ^= 74;
                    break;
                default:

                    chars[i] ^= 32;
                    break;
            }
        }

        return new String(chars).intern();
    }


    public interface Handler extends EventHandler {

        void handle(FileUploadEvent event);
    }
}
