/*
 * A single yes-or-no test on a parsed recipient; EmailRecipientChecker accepts an address when any
 * of its matchers returns true.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.email.EmailAddress;

interface RecipientMatcher {

    public boolean matches(EmailAddress address);
}
