/*
 * Carries a list of LogSearch entries as a management message and routes it to a typed handler via
 * accept. The list reference is kept as passed and not copied, so adding to or removing from it
 * afterward changes what the message holds. The constructor and the setter refuse null, though the
 * no-argument constructor leaves the list null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.List;

public class LogSearchesMessage implements Message<LogSearchesMessage.Handler> {

    private List<LogSearch> searches;
    private static final String TEXT = decode(toChars(""));

    public LogSearchesMessage(List<LogSearch> searches) {
        Assert.notNull(searches);
        this.searches = searches;
    }

    public LogSearchesMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the held list itself, so callers can change the message's contents through it.
     */
    public List<LogSearch> getSearches() {
        return searches;
    }

    public void setSearches(List<LogSearch> searches) {
        Assert.notNull(searches);
        this.searches = searches;
    }

    @Override
    public String toString() {
        // Uses the list's own toString between the label and the closing brace.
        return TEXT + searches + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // Index modulo 5 picks the key; index 2 and index 12 both get 25.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(LogSearchesMessage message, ManagementConnection connection);

    }
}
