package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * The accounts that may own a drop zone: the enabled ones.
 */
class OwnerAccountPredicate extends UnaryPredicate<Account> {
    final DropZoneController controller;

    OwnerAccountPredicate(DropZoneController controller) {
        this.controller = controller;
    }

    /**
     * Only the account's enabled flag decides.
     */
    public boolean evaluate(Account account) {
        return account.isEnabled();
    }
}
