/*
 * Carries a domain name and a search name to a Handler for deletion. A caller either passes both
 * names to the two-argument constructor or uses the no-argument constructor followed by the
 * setters. accept then gives the message and its connection to Handler.handle, which does the
 * actual work.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteLogSearchMessage implements Message<DeleteLogSearchMessage.Handler> {
    private String domainName;
    private String searchName;

    public DeleteLogSearchMessage(String domainName, String searchName) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(searchName);
        this.searchName = searchName;
    }

    /**
     * Leaves both names null, so a handler can receive nulls unless setDomainName and
     * setSearchName are called first; only the other constructor and the setters check for null.
     */
    public DeleteLogSearchMessage() {
    }

    /**
     * Double dispatch: calling the handler's handle overload for this exact type means the
     * dispatcher needs no type check or cast.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        Assert.notNull(searchName);
        this.searchName = searchName;
    }

    @Override
    public String toString() {
        // Uses the labels in reverse array order: strings[1], the domain name and a quote, then
        // strings[0], the search name, a quote and a closing brace.
        return new StringBuilder().append(strings[1]).append(domainName).append('\'').append(strings[0]).append(searchName).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x40;
        }

        return result;
    }

    /**
     * Rewrites the given array in place by XORing each char with one of five masks chosen by its
     * index mod 5, so index 7 uses the case-2 mask 0x16. The result is interned, so equal labels
     * share one String.
     */
    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x27;
                    break;
                case 1:
                    xorMask = 0x13;
                    break;
                case 2:
                    xorMask = 0x16;
                    break;
                case 3:
                    xorMask = 0x24;
                    break;
                default:
                    xorMask = 0x40;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(DeleteLogSearchMessage message, ManagementConnection connection);
    }
}
