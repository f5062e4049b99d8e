/*
 * Decides whether a recipient address may receive an ad hoc transfer. The constructor builds
 * matchers from the email service configuration: public contacts first, then allowed top-level
 * domains, each only if enabled. checkRecipient first requires a well-formed address through the
 * validator, then accepts the address if any matcher matches. With no matchers configured, every
 * well-formed address passes; failures are recorded as error keys carrying the address.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class EmailRecipientChecker {

    private final List<RecipientMatcher> matchers;
    final AdHocTransferValidator validator;
    private static final String[] strings = new String[] {
            decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    private EmailRecipientChecker(AdHocTransferValidator validator, EmailServiceConfiguration emailServiceConfiguration, Collection contacts) {
        this.validator = validator;
        this.matchers = new ArrayList<RecipientMatcher>();
        if (emailServiceConfiguration.isPublicContactRecipientsAllowed()) {
            this.matchers.add(new PublicContactMatcher(validator, contacts, null));
        }
        if (emailServiceConfiguration.isTopLevelDomainRecipientsAllowed()) {
            this.matchers.add(new DomainSuffixMatcher(validator, emailServiceConfiguration.getAllowedTopLevelDomains(), null));
        }
    }

    void checkRecipient(String recipient, ResponseResult result) {
        boolean d = AdviceQuery.abortLoops;
        if (!this.validator.isValidEmail(recipient)) {
            result.setErrorKey(EmailRecipientChecker.strings[1], recipient);
            return;
        }
        if (this.matchers.isEmpty()) {
            return;
        }
        EmailAddress address = new EmailAddress(recipient);
        for (RecipientMatcher matcher : this.matchers) {
            if (matcher.matches(address)) {
                return;
            }
            if (!d) continue;
            break;
        }
        // Reached only when no matcher accepted the address; the address is reported as
        // EmailAddress.getEmail returns it.
        result.setErrorKey(EmailRecipientChecker.strings[0], address.getEmail());
    }

    EmailRecipientChecker(AdHocTransferValidator adHocTransferValidator, EmailServiceConfiguration emailServiceConfiguration, Collection collection, ConstructorMarker constructorMarker) {
        this(adHocTransferValidator, emailServiceConfiguration, collection);
    }

    /**
     * Returns the input as a char array; an input of fewer than two chars has its first char XORed
     * with a fixed value first.
     */
    private static char[] toXorChars(String str) {
        char[] crypticChars = str.toCharArray();
        if (crypticChars.length < 2) {
            crypticChars[0] ^= 0x67;
        }
        return crypticChars;
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by index mod 5, then interns the
     * result.
     */
    private static String decryptString(char[] crypticChars) {
        for (int i = 0; i < crypticChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 7;
                    break;
                }
                case 1: {
                    key = 88;
                    break;
                }
                case 2: {
                    key = 1;
                    break;
                }
                case 3: {
                    key = 61;
                    break;
                }
                default: {
                    key = 103;
                }
            }
            crypticChars[i] = (char) (crypticChars[i] ^ key);
        }
        return new String(crypticChars).intern();
    }
}
