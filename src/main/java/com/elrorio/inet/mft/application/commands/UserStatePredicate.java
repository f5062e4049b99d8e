package com.elrorio.inet.mft.application.commands;

/**
 * Selects the account whose state is asked for: the one with the given login.
 */
class UserStatePredicate extends UserLoginPredicate {
    /**
     * Same test as UserLoginPredicate; only the type differs.
     */
    UserStatePredicate(String login) {
        super(login);
    }
}
