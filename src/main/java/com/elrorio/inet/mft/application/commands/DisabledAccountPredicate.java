/*
 * A UnaryPredicate over accounts that is true exactly when the account's isEnabled flag is false.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Selects the disabled accounts.
 */
class DisabledAccountPredicate extends UnaryPredicate<Account> {
    @Override
    public boolean evaluate(Account account) {
        return !account.isEnabled();
    }
}
