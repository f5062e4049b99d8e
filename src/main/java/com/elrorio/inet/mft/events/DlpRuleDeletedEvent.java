/*
 * Immutable event that names a deleted data-loss rule only by its rule name string, not by a rule
 * object. The caller's event name goes to DomainEventBase, and the rule name is checked with
 * Assert.notNull. accept sends the event to Handler.handle along with the EventContext. toString
 * joins two static labels with the rule name and the base class text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class DlpRuleDeletedEvent extends DomainEventBase implements Event<DlpRuleDeletedEvent.Handler> {

    private final String ruleName;

    public DlpRuleDeletedEvent(String name, String ruleName) {
        super(name);
        Assert.notNull(ruleName);
        this.ruleName = ruleName;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String toString() {
        // A single quote follows the rule name, then label 0 and the base text; label 1 leads the
        // string.
        return strings[0x1] + ruleName + '\'' + strings[0x0] + super.toString();
    }

    // XOR-decodes an obfuscated literal with a rotating five-character key
    private static String decodeString(char[] stringChars) {
        char[] cipher = {'i', 's', '6', 'v', '#'};
        int length = stringChars.length;
        for (int i = 0x0; length > i; i++) {
            int index = i % 0x5;
            char[] cipherText = cipher;
            char[] plainText = stringChars;
            int key = cipherText[index];
            int textChar = plainText[i];
            textChar ^= key;
            plainText[i] = (char) textChar;
        }
        return new String(stringChars).intern();
    }

    private static char[] stringToChars(String stringValue) {
        char[] stringChars = stringValue.toCharArray();
        // Only arrays shorter than two characters have their first character XORed with 0x23
        // before decodeString applies the five-key rotation.
        if (stringChars.length < 0x2)
            stringChars[0] = (char) ((int) stringChars[0] ^ 0x23);
        return stringChars;
    }

    public interface Handler extends Event.EventHandler {
        void handle(DlpRuleDeletedEvent event, EventContext context);
    }

    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

}
