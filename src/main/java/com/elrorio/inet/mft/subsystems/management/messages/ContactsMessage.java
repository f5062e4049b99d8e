/*
 * Carries an array of contacts as a management message. The array constructor delegates to
 * setContacts, so both paths apply the same Assert.notNull check in one place. accept forwards the
 * message and its connection to the Handler. The array is stored by reference, and it stays null
 * after the no-argument constructor until setContacts is called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class ContactsMessage  implements Message<ContactsMessage.Handler> {
    private Contact[] contacts;    
    private static final String contactsLabel = xorDecode(toXorChars(""));

    public ContactsMessage(Contact[] contacts) {
        // Delegating to the setter keeps the null check identical for construction and later
        // updates.
        setContacts(contacts);
    }

    public ContactsMessage() {
    }

    public Contact[] getContacts()
    {
        return contacts;
    }

    public void setContacts(Contact[] contacts)
    {
        Assert.notNull(contacts);
        this.contacts = contacts;
    }

    /**
     * Calls the handle overload specific to ContactsMessage, with the connection the message
     * arrived on.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String toString()
    {
        // ArrayTools.toString renders the contacts array between the label and the closing brace.
        return contactsLabel + ArrayTools.toString(contacts) + '}';
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ 'y');
        return chars;
    }
    
    /**
     * Overwrites the input array, XORing index i with key i % 5 of five, and returns the interned
     * string.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? '0' : i % 5 == 1 ? 'J' : i % 5 == 2 ? ':' : i % 5 == 3 ? 'n' : 'y');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(ContactsMessage message, ManagementConnection connection);
    }
}
