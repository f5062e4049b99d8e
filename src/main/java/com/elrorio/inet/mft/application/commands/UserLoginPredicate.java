/*
 * Keeps one login and tests each account against it by exact, case-sensitive string equality.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Selects the account with the given login.
 */
class UserLoginPredicate extends UnaryPredicate<Account> {
    private final String login;

    UserLoginPredicate(String login) {
        this.login = login;
    }

    @Override
    public boolean evaluate(Account account) {
        // A null getLogin throws NullPointerException here, while a null stored login makes every
        // test false.
        return account.getLogin().equals(login);
    }
}
