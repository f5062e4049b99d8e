/*
 * Parses single addresses in quoted, comment and bare form and checks validation. Also splits
 * address lists into EmailAddress objects returned through an enumeration.
 */
package com.elrorio.inet.email;

import org.junit.jupiter.api.Test;

import java.util.Enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmailAddressTest {

    @Test
    void readsNameAndAddressOfEachForm() {
        // The comma inside the quoted name does not split the address. getDomain lower-cases the
        // domain while getEmail keeps its case.
        EmailAddress quoted = new EmailAddress("\"Doe, Jane\" <jane@Example.org>");
        assertEquals("Doe, Jane", quoted.getName());
        assertEquals("jane@Example.org", quoted.getEmail());
        assertEquals("example.org", quoted.getDomain());

        EmailAddress comment = new EmailAddress("bob@example.org (Bob)");
        assertEquals("Bob", comment.getName());
        assertEquals("bob@example.org", comment.getEmail());

        EmailAddress bare = new EmailAddress("  carl@example.org ");
        // Surrounding blanks are trimmed, and a bare address has no name.
        assertNull(bare.getName());
        assertEquals("carl@example.org", bare.getEmail());
    }

    @Test
    void validatesAddresses() {
        assertTrue(new EmailAddress("Jane <jane.doe+tag@mail.example.org>").isValid());
        // A domain without a dot fails, as does a missing '@'. A null input counts as invalid
        // rather than throwing.
        assertFalse(new EmailAddress("jane@localhost").isValid());
        assertFalse(new EmailAddress("no-at-sign.example.org").isValid());
        assertFalse(new EmailAddress(null).isValid());
        // Without an '@' the domain is an empty string, not null.
        assertEquals("", new EmailAddress("nobody").getDomain());
    }

    @Test
    void splitsListsOutsideQuotesAndBrackets() {
        // Both ';' and ',' separate entries, and the empty entry between two commas is skipped. A
        // comma inside angle brackets stays part of the address, so the list gives three
        // addresses.
        Enumeration addresses = new EmailAddressList("\"Doe, Jane\" <jane@example.org>; bob@example.org, , <c,d@example.org>")
                .getEmailAddresses();
        assertEquals("jane@example.org", ((EmailAddress) addresses.nextElement()).getEmail());
        assertEquals("bob@example.org", ((EmailAddress) addresses.nextElement()).getEmail());
        assertEquals("c,d@example.org", ((EmailAddress) addresses.nextElement()).getEmail());
        assertFalse(addresses.hasMoreElements());
        // A null list yields an empty enumeration.
        assertFalse(new EmailAddressList(null).getEmailAddresses().hasMoreElements());
    }
}
