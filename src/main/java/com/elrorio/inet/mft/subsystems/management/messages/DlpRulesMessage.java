/*
 * Carries a list of DLP rules between management peers. accept hands the message and its
 * connection to Handler.handle, so the receiver gets a method typed for this message. The list
 * must be non-null when set through the constructor or setRules, and the no-argument constructor
 * leaves it null. toString prefixes the list's own string form with one text decoded once at class
 * load and closes it with a brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.List;

public class DlpRulesMessage implements Message<DlpRulesMessage.Handler> {
    private List<DlpRule> rules;

    /**
     * Decoded once during class initialisation through toKeyChars and then decodeLiteral.
     */
    private static final String literal = decodeLiteral(toKeyChars(""));

    public DlpRulesMessage(final List<DlpRule> rules) {
        Assert.notNull(rules);
        // Keeps the caller's list itself, so later changes to that list are visible through
        // getRules.
        this.rules = rules;
    }

    public DlpRulesMessage() {
    }

    public void accept(final DlpRulesMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public List<DlpRule> getRules() {
        return this.rules;
    }

    public void setRules(final List<DlpRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    @Override
    public String toString() {
        return literal + this.rules + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x74);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiteral(char chars[])
    {
        // Overwrites the array it is given, because buffer refers to it. Position j uses key j %
        // 5, so index 3 gives k = 3. The interned result lets equal texts share one String
        // instance.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? 't' : '*' : '\037' : 'J' : 'v'));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Reached through accept; one typed method per message class.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DlpRulesMessage dlprulesmessage, ManagementConnection managementConnection);
    }

}
