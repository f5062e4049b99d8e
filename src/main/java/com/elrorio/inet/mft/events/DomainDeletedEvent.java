package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DomainDeletedEvent implements Event<DomainDeletedEvent.Handler> {

    private final Domain domain;

    public DomainDeletedEvent(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }


    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public Domain getDomain() {
        return domain;
    }

    public String toString() {
        return text + domain + '}';
    }

    // XOR-decodes an obfuscated literal with a rotating five-character key
    private static String decodeString(char[] stringChars) {
        char[] cipher = {'O', '\u007f', '\u0014', 's', '\u0007'};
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
            stringChars[0] = (char) ((int) stringChars[0] ^ 0x7);
        return stringChars;
    }

    public interface Handler extends Event.EventHandler {
        void handle(DomainDeletedEvent event, EventContext context);
    }

    private static final String text = decodeString(stringToChars(""));

}
