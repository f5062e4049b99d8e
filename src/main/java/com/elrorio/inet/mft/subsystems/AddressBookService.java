/*
 * Keeps one contact directory per name and applies contact changes sent as requests on the event
 * context. While attached it handles ContactRequest to add or update a contact and ContactRequest2
 * to remove one. Each handler looks up the ContactDirectoryService for the request's name and
 * changes it. It then rebuilds an AddressBookServiceDescriptor from the resulting contacts,
 * updates and saves that descriptor, and posts a ContactUpdatedEvent or ContactDeletedEvent to the
 * matching domain. Both handlers are synchronized on the instance, so one request's change, save
 * and post finish before the next request starts.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.ConfigurationRequestHandler;
import com.elrorio.inet.mft.ContactRequest;
import com.elrorio.inet.mft.ContactRequest2;
import com.elrorio.inet.mft.ContactRequestHandler;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.events.ContactDeletedEvent;
import com.elrorio.inet.mft.events.ContactUpdatedEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class AddressBookService extends BaseService implements ContactRequestHandler, ConfigurationRequestHandler {

    /**
     * Finds a domain by name so that change events can be posted to it; the constructor requires
     * it to be non-null.
     */
    private final DomainService domainService;

    /**
     * Entry 0 is the name passed to the base service. Entry 1 is a format string, filled with the
     * domain name, that is logged when posting an event fails.
     */
    private static final String[] encodedStrings = {
            decryptString(xorChars("")),
            decryptString(xorChars(""))
    };

    public AddressBookService(String namespace, DataFileProvider dfp, DomainService domainService) {
        super(encodedStrings[0], namespace, dfp);
        Parameters.assertNotNull(domainService);
        this.domainService = domainService;
    }

    /**
     * The service found for request.getName() is cast to ContactDirectoryService, so the name must
     * belong to a service built by createService. Any exception, including a failed cast or a
     * failed save, is wrapped in a RequestException carrying the request. A failed event post is
     * only logged, so it does not fail the request.
     */
    public synchronized void handleContact(ContactRequest request, EventContext ec) throws Request.RequestException {
        final boolean enabled = loggingEnabled;

        try {
            final String name = request.getName();
            final ContactDirectoryService service = (ContactDirectoryService) getService(name);

            service.updateContact(request.getContact());

            // The descriptor is rebuilt from the whole contact list after the change, so what is
            // saved matches the directory as it now stands.
            final AddressBookServiceDescriptor descriptor = new AddressBookServiceDescriptor(service.getContacts());

            // The descriptor is updated in memory before it is saved, so if saving throws, the
            // in-memory descriptor has already changed and no event is posted.
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);

            postContactUpdated(name, request.getContact());


            if (AbstractEvent.flipped) {
                AddressBookService.loggingEnabled = !enabled;
            }


        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Works like handleContact but removes the contact and posts a ContactDeletedEvent; failures
     * are wrapped the same way, in a RequestException carrying cr.
     */
    public synchronized void handle(ContactRequest2 cr, EventContext ec) throws Request.RequestException {
        final boolean enabled = loggingEnabled;


        try {
            final String name = cr.getName();
            final ContactDirectoryService service = (ContactDirectoryService) getService(name);

            service.removeContact(cr.getContact());

            final AddressBookServiceDescriptor descriptor = new AddressBookServiceDescriptor(service.getContacts());

            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);

            postContactDeleted(name, cr.getContact());
        } catch (Exception e) {
            throw new Request.RequestException(cr, e);


        }

        if (enabled) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Requires the exact class, so a subclass of AddressBookServiceDescriptor is not accepted.
     */
    protected boolean supports(ServiceDescriptor descriptor) {
        return AddressBookServiceDescriptor.class == descriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        return new AddressBookServiceDescriptor();
    }

    /**
     * The cast holds for any descriptor that supports() accepts; the new directory starts with the
     * contacts stored in the descriptor.
     */
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext ec) throws Exception {
        final AddressBookServiceDescriptor addressBookDescriptor = (AddressBookServiceDescriptor) descriptor;

        return new ContactDirectoryService(addressBookDescriptor.getContacts());
    }

    /**
     * Registers for both request types after the base attach; detach removes them in the same
     * order and calls the base detach last.
     */
    protected void attach() {
        super.attach();
        ((EventContext) context).attach(this, ContactRequest.class);
        ((EventContext) context).attach(this, ContactRequest2.class);
    }

    protected void detach() {
        ((EventContext) context).detach(this, ContactRequest.class);
        ((EventContext) context).detach(this, ContactRequest2.class);
        super.detach();
    }

    /**
     * Any exception from looking up the domain or posting to it is turned into a warning, so an
     * update that has already been saved is not reported as a failed request.
     */
    private void postContactUpdated(String domain, Contact c) {
        try {
            domainService.getDomain(domain).post(new ContactUpdatedEvent(domain, c));
        } catch (Exception e) {
            logWarning(String.format(encodedStrings[1], domain));
        }
    }

    private void postContactDeleted(String domain, Contact contact) {
        try {
            domainService.getDomain(domain).post(new ContactDeletedEvent(domain, contact));
        } catch (Exception e) {
            logWarning(String.format(encodedStrings[1], domain));
        }
    }

    /**
     * Checks the level first, so the message is passed to the logger only when WARNING is enabled.
     */
    private void logWarning(String message) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message);
        }
    }


    /**
     * When the array is shorter than two characters, the first character is XORed with 109 before
     * decoding.
     */
    private static char[] xorChars(String str) {
        final char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 109);
        }

        return chars;
    }


    // XOR-decodes the characters with a five-value key
    private static String decryptString(char[] value) {
        // Each character is XORed in place with a key picked by its index modulo 5: 43, 31, 105,
        // 63, then 109. The result is interned.
        final char[] chars = value;
        int index = 0;

        while (index < chars.length) {
            char key;

            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 109;
            }


            chars[index] = (char) (chars[index] ^ key);
            index += 1;

        }

        return new String(chars).intern();
    }

    /**
     * Static, so every instance shares it; each handler reads it once, at the start.
     */
    public static boolean loggingEnabled;
}
