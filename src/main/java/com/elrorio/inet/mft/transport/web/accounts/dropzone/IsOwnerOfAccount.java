package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

public class IsOwnerOfAccount extends UnaryPredicate<Account> {

    private final Account owner;

    public IsOwnerOfAccount(Account owner) {
        this.owner = owner;
    }

    @Override
    public boolean evaluate(Account value) {
        return value != null && owner.isOwnerOf(value);
    }
}
