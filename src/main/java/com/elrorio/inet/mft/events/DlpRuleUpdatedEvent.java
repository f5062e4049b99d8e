package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class DlpRuleUpdatedEvent extends DomainEventBase implements Event<DlpRuleUpdatedEvent.Handler> {

    private final DlpRule rule;

    public DlpRuleUpdatedEvent(String name, DlpRule rule) {
        super(name);
        Assert.notNull(rule);
        this.rule = rule;
    }

    public DlpRule getRule() {
        return rule;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String toString() {
        return strings[0x1] + rule + strings[0x0] + super.toString();
    }

    // XOR-decodes an obfuscated literal with a rotating five-character key
    private static String decodeString(char[] stringChars) {
        char[] cipher = {'U', '\u0002', '\u000b', '\u0013', 'R'};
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
        if (stringChars.length < 0x2)
            stringChars[0] = (char) ((int) stringChars[0] ^ 0x52);
        return stringChars;
    }

    public interface Handler extends Event.EventHandler {
        void handle(DlpRuleUpdatedEvent event, EventContext context);
    }

    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

}
