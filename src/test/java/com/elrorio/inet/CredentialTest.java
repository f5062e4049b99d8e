/*
 * Checks that two Credential objects built from the same user and secret count as a single HashSet
 * element.
 */
package com.elrorio.inet;

import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CredentialTest {

    @Test
    void equalCredentialsAreOneEntryInAHashSet() {
        Set<Credential> set = new HashSet<Credential>();
        set.add(new Credential("user", "secret"));
        set.add(new Credential("user", "secret"));
        // A size of 2 would mean equals or hashCode separates credentials with equal values.
        assertEquals(1, set.size());
    }
}
