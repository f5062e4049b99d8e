package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

/** True for any account when the administrator may manage accounts that it does not own. */
public class IsManageNonOwned extends UnaryPredicate<Account> {

    private final boolean manageNonOwned;

    public IsManageNonOwned(Account administrator) {
        this.manageNonOwned = administrator.getAdministration() != null && administrator.getAdministration().isManageNonOwned();
    }

    @Override
    public boolean evaluate(Account value) {
        return manageNonOwned;
    }
}
