/*
 * A predicate that accepts a drop-zone descriptor only when its account name equals the login of
 * the account given at construction. Null descriptors are rejected.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

public class IsMappedTo extends UnaryPredicate<DropZoneDescriptor> {

    private final String account;

    public IsMappedTo(Account account) {
        this.account = account.getLogin();
    }

    @Override
    public boolean evaluate(DropZoneDescriptor value) {
        // Calling equals on the stored login means a null account name on the descriptor gives
        // false instead of an exception.
        return value != null && account.equals(value.getAccountName());
    }

}
