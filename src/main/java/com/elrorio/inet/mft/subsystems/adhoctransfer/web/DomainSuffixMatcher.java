/*
 * Accepts a recipient when its domain ends with any configured domain string. The test is a plain
 * suffix match: with "example.org" configured, "mail.example.org" and "example.org" match and
 * "example.com" does not.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.email.EmailAddress;

import java.util.Collection;

class DomainSuffixMatcher
implements RecipientMatcher {

    private final Collection<String> domains;
    final AdHocTransferValidator validator;

    private DomainSuffixMatcher(AdHocTransferValidator validator, Collection domains) {
        this.validator = validator;
        this.domains = domains;
    }

    public boolean matches(EmailAddress recipient) {
        // When AdviceQuery.abortLoops is set, only the first configured domain is tried.
        boolean d = AdviceQuery.abortLoops;
        String recipientDomain = recipient.getDomain();
        for (String domain : this.domains) {
            if (recipientDomain.endsWith(domain)) {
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
    DomainSuffixMatcher(AdHocTransferValidator adHocTransferValidator, Collection collection, ConstructorMarker constructorMarker) {
        this(adHocTransferValidator, collection);
    }
}
