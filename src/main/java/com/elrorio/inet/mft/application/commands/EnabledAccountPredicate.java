/*
 * A UnaryPredicate over accounts that is true exactly when isEnabled returns true, the inverse of
 * the disabled-account test.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Selects the enabled accounts.
 */
class EnabledAccountPredicate extends UnaryPredicate<Account> {
    @Override
    public boolean evaluate(Account account) {
        return account.isEnabled();
    }
}
