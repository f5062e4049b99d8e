/*
 * Predicate that accepts a transfer object when the hash TransferObjectVO computes for it equals
 * the expected hash given at construction.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

public final class TransferObjectHashPredicate extends UnaryPredicate<AdHocTransferObject> {
    private final String expectedHash;

    public TransferObjectHashPredicate(String expectedHash) {
        // Null is rejected here, so evaluate can call equals on the stored hash directly.
        Assert.notNull(expectedHash);
        this.expectedHash = expectedHash;
    }

    @Override
    public boolean evaluate(AdHocTransferObject recipient) {
        return expectedHash.equals(TransferObjectVO.generateHash(recipient));
    }
    
}
