/*
 * Two administrators match when their usernames are equal; no other field is compared.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.functor.BinaryPredicate;

public class AdministratorUsernamePredicate extends BinaryPredicate<Administrator, Administrator> {
    @Override
    public boolean evaluate(Administrator o1, Administrator o2) {
        // The comparison is case-sensitive, and a null username on the first argument throws a
        // NullPointerException.
        return o1.getUsername().equals(o2.getUsername());
    }
}
