/*
 * Decides whether two administrator records describe the same account with edited details: the
 * usernames must match, and at least one of the name, the password hash or the enabled flag must
 * differ.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.functor.BinaryPredicate;

public class AdministratorChangePredicate extends BinaryPredicate<Administrator, Administrator> {
    @Override
    public boolean evaluate(Administrator first, Administrator second) {
        // The username check comes first, so "bob" compared with "alice" yields false even when
        // every other field differs; identical records also yield false.
        return (first.getUsername().equals(second.getUsername())) && (
                !first.getName().equals(second.getName()) ||
                !first.getPasswordHash().equals(second.getPasswordHash()) ||
                first.isEnabled() != second.isEnabled());
    }
}
