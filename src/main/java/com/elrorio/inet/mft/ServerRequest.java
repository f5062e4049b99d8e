/*
 * Immutable set of server settings (name, host, port, path and timeout) passed to a
 * ServerRequestHandler2's handleServer. The three text fields must be non-null, while the two
 * numbers are stored as given. toString joins five constant pieces with the values. An unhandled
 * request throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServerRequest implements Request<ServerRequestHandler2> {
    private final String name;
    private final String host;
    private final int port;
    private final String path;
    private final int timeout;
    /**
     * Five pieces for toString, used in the order 0, 4, 3, 1, 2.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    // -- Initialization --------------------------------------------
    public ServerRequest(String name, String host, int port, String path, int timeout) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(host);
        this.host = host;
        // The port is stored with no range check, so zero, negative values and values above 65535
        // pass through unchanged.
        this.port = port;
        Assert.notNull(path);
        this.path = path;
        // The timeout is also stored without a check, and this class does not fix its unit.
        this.timeout = timeout;
    }

    // -- Interface Request<ServerRequestHandler2> ----------------
    public boolean accept(ServerRequestHandler2 requestHandler, EventContext context) throws RequestException {
        // Returns true after handleServer returns normally.
        requestHandler.handleServer(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    // -- Properties ------------------------------------------------
    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public int getTimeout() {
        return timeout;
    }

    // -- Object overrides ------------------------------------------
    public String toString() {
        // Text values are followed by a quote, while port and timeout are printed as bare numbers.
        return strings[0] + name + '\'' +
                strings[4] + host + '\'' +
                strings[3] + port +
                strings[1] + path + '\'' +
                strings[2] + timeout +
                '}';
    }

    // -- String constants ------------------------------------------
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input has its first char flipped with 0x25. Longer strings pass
            // unchanged.
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // Example: indices 3 and 4 both end up XORed with 37, once through case 3 and once through
        // the default.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
