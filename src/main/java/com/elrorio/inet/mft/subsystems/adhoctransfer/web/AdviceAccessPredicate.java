/*
 * Accepts an advice exactly when AdviceAccountPredicate for the given helper and account accepts
 * it, because the other branch of the Or is a constant false.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

class AdviceAccessPredicate
extends UnaryPredicate.Or<AdHocTransferAdvice> {

    final ViewHelper viewHelper;

    AdviceAccessPredicate(ViewHelper viewHelper, Account account) {
        super(new AdviceAccountPredicate(viewHelper, account), new UnaryPredicate.False<AdHocTransferAdvice>());
        this.viewHelper = viewHelper;
    }

}
