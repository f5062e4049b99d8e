/*
 * Names the server key to use by alias and passes itself to a Handler through accept, so the
 * handler chooses the action for this kind of key. The alias constructor and setKeyAlias reject
 * null. The no-argument constructor leaves the alias null until setKeyAlias is called.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.FileSystemMarker;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class ServerKeyProvider implements KeyProvider<ServerKeyProvider.Handler> {
    private static final String prefix = decodeXorString(toXorChars(""));
    private String keyAlias;

    public ServerKeyProvider(String keyAlias) {
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    public ServerKeyProvider() {
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    /**
     * Any exception thrown by the handler propagates unchanged.
     */
    public void accept(Handler handler) throws Exception {
        handler.handle(this);
    }

    public String toString() {
        // A provider built with the no-argument constructor and never given an alias shows the
        // text null here.
        return prefix + keyAlias + '\'' + '}';
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length < 2) {
            // Only a one-character value is changed, by XOR with 0x18. Longer values are returned
            // as is.
            chars[0] ^= '\u0018';
        }

        return chars;
    }

    // Reverses the rotating XOR mask applied to stored string constants.
    private static String decodeXorString(char[] data) {
        char[] chars = data;
        int i = 0;

        for (int length = chars.length; i < length; ++i) {
            char x;
            // The key position is i % 5, so index 5 wraps back to 'X'.
            switch (i % 5) {
                case 0:
                    x = 'X';
                    break;
                case 1:
                    x = 'V';
                    break;
                case 2:
                    x = '\n';
                    break;
                case 3:
                    x = '>';
                    break;
                default:
                    x = '\u0018';
            }

            chars[i] = (char) (chars[i] ^ x);
        }

        return (new String(chars)).intern();
    }

    public interface Handler extends FileSystemMarker {
        void handle(ServerKeyProvider provider) throws Exception;
    }
}
