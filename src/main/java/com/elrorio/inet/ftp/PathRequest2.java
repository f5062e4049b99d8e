/*
 * An FTP command that holds one path. Its parameter text is a fixed prefix followed by the path,
 * and handlers receive it as a StatusHandler. PathRequestCodec reads and writes this command.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathRequest2 extends FtpCommand {

    private final String path;
    /**
     * The indices are reversed from the sibling request: index 1 is the command name and index 0
     * is the text before the path.
     */
    private static final String[] messages = {unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};

    public PathRequest2(ConnectionContext2 context, String path) {
        super(context);
        // The path is only checked for null, so an empty path is accepted.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return messages[1];
    }

    @Override
    public String getParametersString() {
        return messages[0] + path;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusHandler)handler).onEvent(this);
    }

    /**
     * A one-character input has its character XORed with 56 before unmaskString; longer input
     * passes through unchanged.
     */
    private static char[] toMaskedChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ 56);
        }
        return result;
    }

    // Decodes a string stored XOR-masked with a five-value key
    private static String unmaskString(char[] masked) {
        String raw = new String(masked).intern();
        char[] chars = raw.toCharArray();
        // The key value is chosen by i % 5 and repeats every five characters, so characters 0, 5
        // and 10 all use 87.
        for (int i = 0, I = chars.length; i < I; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 87;
                    break;

                case 1:
                    mask = 38;
                    break;

                case 2:
                    mask = 15;
                    break;

                case 3:
                    mask = 72;
                    break;

                default:
                    mask = 56;
            }
            int val = chars[i] ^ mask;
            chars[i] = (char)val;
        }
        return new String(chars).intern();
    }
}
