/*
 * A predicate that accepts a drop-zone descriptor only when its owner equals the login captured
 * from the constructor's account. Null descriptors are rejected.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

public class IsOwnedBy extends UnaryPredicate<DropZoneDescriptor> {

    private final String owner;

    public IsOwnedBy(Account account) {
        this.owner = account.getLogin();
    }

    @Override
    public boolean evaluate(DropZoneDescriptor value) {
        // Calling equals on the stored login means a descriptor with a null owner evaluates to
        // false.
        return value != null && owner.equals(value.getOwner());
    }

}
