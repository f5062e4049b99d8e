/*
 * Immutable event that carries a deleted Contact under a name the caller supplies, which is passed
 * on to DomainEventBase. The constructor checks the contact with Assert.notNull before storing it.
 * accept hands the event and its EventContext to Handler.handle. toString places two labels from
 * the static table around the contact and the base class text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Contact;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class ContactDeletedEvent extends DomainEventBase implements Event<ContactDeletedEvent.Handler> {

    private final Contact contact;

    public ContactDeletedEvent(String name, Contact contact) {
        super(name);
        Assert.notNull(contact);
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String toString() {
        // Label 0 comes before the contact and label 1 before the base class text; both are built
        // once, when the class is initialized.
        return strings[0x0] + contact + strings[0x1] + super.toString();
    }

    // XOR-decodes an obfuscated literal with a rotating five-character key
    private static String decodeString(char[] stringChars) {
        char[] cipher = {'M', 'J', '\u0018', '\u0010', 'L'};
        int length = stringChars.length;
        // Keys repeat every five characters, so the character at position 6 uses key index 1, and
        // the input array holds the decoded text afterward.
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
            stringChars[0] = (char) ((int) stringChars[0] ^ 0x4c);
        return stringChars;
    }

    public interface Handler extends Event.EventHandler {
        void handle(ContactDeletedEvent event, EventContext context);
    }

    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

}
