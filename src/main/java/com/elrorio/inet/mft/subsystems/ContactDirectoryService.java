/*
 * Keeps an in-memory set of contacts and answers ContactsRequest events on its event context with
 * a read-only view of that set. The set is filled from the constructor, then changed through
 * updateContact and removeContact, and each change is logged at FINE. Lifecycle hooks from
 * AbstractService drive the wiring: actualStart logs and then registers this object as the
 * ContactsRequest handler, and actualStop unregisters before logging. All log text and the logger
 * name come from the static messages table, built once when the class loads.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.ContactsRequest;
import com.elrorio.inet.mft.CreateRequestHandler;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContactDirectoryService extends AbstractService<EventContext> implements CreateRequestHandler {

    /**
     * Hash-based set, so contacts that are equal collapse to a single entry and equality decides
     * which stored entry a lookup or remove hits.
     */
    private final Collection<Contact> contacts;
    private final Logger logger;
    /**
     * Index 4 is the logger name, indexes 0 and 8 are format patterns that take the context name,
     * index 3 starts the toString text, and the rest are prefixes or lines for the log messages.
     */
    private static final String[] messages = new String[] {
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars(""))
    };

    public ContactDirectoryService(Contact... contacts) {
        // Copying the varargs into a HashSet means passing the same contact twice leaves one
        // entry; the logger must exist before logCreated runs on the next lines.
        this.contacts = new HashSet<Contact>(Arrays.asList(contacts));
        this.logger = Logger.getLogger(messages[4]);
        logCreated();
    }

    
    // ==================================================================
    //  RequestHandler implementation
    // ==================================================================
    /**
     * Hands a read-only view of the current contacts to the given request.
     *
     * @param contactsRequest   the request that receives the contacts
     * @param eventContext  the related event context
     * @throws com.elrorio.util.event.Request.RequestException if the request could not be handled properly
     */
    public void handle(ContactsRequest contactsRequest, EventContext eventContext) throws Request.RequestException {
        // The unmodifiable collection is a view backed by the live set, so a request holding it
        // sees later additions and removals but cannot change the set itself.
        Collection<Contact> result = Collections.unmodifiableCollection(contacts);
        contactsRequest.setContacts(result);
    }


    // ==================================================================
    //  Public methods
    // ==================================================================

    
    public Contact[] getContacts() {
        // Builds a Contact array from the current set through Algorithms.toArray, so callers get
        // an array rather than the set itself.
        return Algorithms.toArray(contacts, Contact.class);
    }

    
    public void updateContact(Contact contact) {
        if (contacts.contains(contact)) {
            // Remove-then-add is needed because HashSet.add keeps an existing equal element, so
            // without the removal the old instance would stay stored and the new field values
            // would be lost.
            synchronized(contacts) {
                contacts.remove(contact);
                contacts.add(contact);
            }
            logUpdated(contact);
            if (!AddressBookService.loggingEnabled) {
                return;
            }
        }
        contacts.add(contact);
        logAdded(contact);
    }


    public boolean removeContact(Contact contact) {
        // Set.remove returns true only when an equal contact was present, so a missing contact
        // returns false and writes no log line.
        boolean guard = contacts.remove(contact);
        if (guard) {
            logRemoved(contact.getName());
        }
        return guard;
    }


    // ==================================================================
    //  Inherited methods
    // ==================================================================

    @Override
    public String toString() {
        // Appends the set's own toString to the prefix from messages[3] and closes with a brace;
        // logStarted logs this at CONFIG.
        return messages[3] + contacts + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The handler is registered only after the start message, so requests arriving from then
        // on are answered by this service.
        logStarted();
        attachListener();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new ContactsRequest handling before the stop is logged.
        detachListener();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    // ==================================================================
    //  Protected methods
    // ==================================================================


    protected void attachListener() {
        // Uses the context field inherited from AbstractService; attach and detach must use the
        // same request class to pair up.
        context.attach(this, ContactsRequest.class);
    }


    protected void detachListener() {
        context.detach(this, ContactsRequest.class);
    }


    private void logCreated() {
        log(Level.INFO, messages[5]);
    }


    private void logStarted() {
        log(Level.INFO, String.format(messages[0], context.getName()));
        log(Level.CONFIG, toString());
    }


    private void logStopped() {
        log(Level.INFO, String.format(messages[8], context.getName()));
    }


    private void logDisposed() {
        log(Level.INFO, messages[2]);
    }


    private void logAdded(Contact contact) {
        log(Level.FINE, messages[6] + contact);
    }


    private void logUpdated(Contact contact) {
        log(Level.FINE, messages[1] + contact);
    }


    private void logRemoved(String name) {
        log(Level.FINE, messages[7] + name);
    }


    /**
     * The isLoggable check skips the logger call when the level is disabled, though the message
     * string has already been built by the caller.
     */
    private void log(Level level, String message) {
        if (logger.isLoggable(level)) {
            logger.log(level, message);
        }
    }

    private static char[] toObfuscatedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 67);
        }
        return chars;
    }

    private static String decodeString(final char[] encryptedChars) {
        final int l = encryptedChars.length;

        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: encryptedChars[i] = (char)(encryptedChars[i] ^ 92); break;
                case 1: encryptedChars[i] = (char)(encryptedChars[i] ^ 13); break;
                case 2: encryptedChars[i] = (char)(encryptedChars[i] ^ 49); break;
                case 3: encryptedChars[i] = (char)(encryptedChars[i] ^ 17); break;
                default: encryptedChars[i] = (char)(encryptedChars[i] ^ 67);
            }
        }
        return new String(encryptedChars).intern();
    }

}
