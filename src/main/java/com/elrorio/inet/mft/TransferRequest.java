/*
 * Bundles a transport address, timeout, username, remote path, IP substitutor and enabled flag in
 * public final fields, fixed at construction, for a DirectoryRequestHandler2. accept calls
 * handleTransferRequest and always returns true, and onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;

public class TransferRequest implements Request<DirectoryRequestHandler2> {

    public final TransportAddress address;
    public final long timeout;
    public final String username;
    public final String remotePath;
    public final IPSubstitutor substitutor;
    public final boolean enabled;

    /**
     * Only address and substitutor go through Assert.notNull. username and remotePath may be null,
     * and timeout is taken as any long, including zero or a negative value.
     */
    public TransferRequest(TransportAddress address, long timeout, String username, String remotePath,
                           IPSubstitutor substitutor, boolean enabled) {
        Assert.notNull(address);
        this.address = address;
        this.timeout = timeout;
        this.username = username;
        this.remotePath = remotePath;
        Assert.notNull(substitutor);
        this.substitutor = substitutor;
        this.enabled = enabled;
    }

    public boolean accept(DirectoryRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handleTransferRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    @Override
    public String toString() {
        // Reads the texts array out of index order, as 2, 0, 3, 5, 1 and then 4, so an entry's
        // position in the array differs from its place in the output.
        return texts[2] + address + texts[0] + timeout + texts[3] + username + '\'' + texts[5] + texts[1]
            + substitutor + texts[4] + enabled + '}';
    }

    private static final String[] texts = {
        unmask(toChars("")),
        unmask(toChars("")),
        unmask(toChars("")),
        unmask(toChars("")),
        unmask(toChars("")),
        unmask(toChars(""))
    };

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            int i = 0;
            c[i] = (char) (c[i] ^ 0x40);
        }
        return c;
    }

    /**
     * In place, index i is XORed with 127, 27, 3, 122 or 64 as i modulo 5 runs from 0 to 4.
     */
    private static String unmask(final char[] text) {
        for (int i=0, n = text.length; i<n; i++) {
            text[i] = (char) (text[i] ^ (i % 5 == 0 ? 127
                : i % 5 == 1 ? 27
                : i % 5 == 2 ? 3
                : i % 5 == 3 ? 122
                : 64));
        }
        return new String(text).intern();
    }
}
