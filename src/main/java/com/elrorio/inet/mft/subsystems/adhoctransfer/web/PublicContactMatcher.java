/*
 * Accepts a recipient whose email equals that of a contact marked public; a matching contact that
 * is not public never counts. The comparison is String.equals on EmailAddress.getEmail(), so it is
 * exact and case-sensitive. When AdviceQuery.abortLoops is set, only the first contact is
 * examined.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.Contact;

import java.util.Collection;

class PublicContactMatcher
implements RecipientMatcher {

    private final Collection<Contact> contacts;
    final AdHocTransferValidator validator;

    private PublicContactMatcher(AdHocTransferValidator validator, Collection contacts) {
        this.validator = validator;
        this.contacts = contacts;
    }

    public boolean matches(EmailAddress recipient) {
        boolean d = AdviceQuery.abortLoops;
        for (Contact contact : this.contacts) {
            if (contact.isPublic() && recipient.getEmail().equals(contact.getEmail())) {
                return true;
            }
            if (!d) continue;
            break;
        }
        return false;
    }

    /**
     * Package-visible entry point; the marker argument is ignored.
     */
    PublicContactMatcher(AdHocTransferValidator adHocTransferValidator, Collection collection, ConstructorMarker constructorMarker) {
        this(adHocTransferValidator, collection);
    }
}
