package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DomainDescriptionChangedEvent implements Event<DomainDescriptionChangedEvent.Handler> {

    private final String domainName;
    private final String description;

    public DomainDescriptionChangedEvent(String domainName, String description) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(description);
        this.description = description;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String getDomainName() {
        return domainName;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return strings[0x0] + domainName + '\'' + strings[0x1] + description + '\'' + '}';
    }

    // XOR-decodes an obfuscated literal with a rotating five-character key
    private static String decodeString(char[] stringChars) {
        char[] cipher = {'%', '\u0005', ']', '{', 'X'};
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
            stringChars[0] = (char) ((int) stringChars[0] ^ 0x58);
        return stringChars;
    }

    public interface Handler extends Event.EventHandler {
        void handle(DomainDescriptionChangedEvent event, EventContext context);
    }

    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

}
