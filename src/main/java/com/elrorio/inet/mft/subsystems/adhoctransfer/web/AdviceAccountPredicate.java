/*
 * Predicate that accepts an advice whose account equals the login read from the Account passed to
 * the constructor.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

class AdviceAccountPredicate extends UnaryPredicate<AdHocTransferAdvice> {
    private final String login;
    final ViewHelper viewHelper;

    AdviceAccountPredicate(final ViewHelper viewHelper, final Account account) {
        this.viewHelper = viewHelper;
        // The login is read once here, so matching does not see any later change to the Account.
        this.login = account.getLogin();
    }

    @Override
    public boolean evaluate(AdHocTransferAdvice advice) {
        // Equals is called on the stored login, so a null account on the advice gives false
        // instead of throwing.
        return login.equals(advice.getAccount());
    }

}
