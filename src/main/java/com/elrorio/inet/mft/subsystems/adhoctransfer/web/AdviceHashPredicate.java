/*
 * Predicate that accepts an advice when the hash AdviceVO computes for it equals the expected hash
 * given at construction.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

public final class AdviceHashPredicate extends UnaryPredicate<AdHocTransferAdvice> {
    private final String expectedHash;

    public AdviceHashPredicate(String expectedHash) {
        // Null is rejected up front, so evaluate can call equals on expectedHash without a null
        // check.
        Assert.notNull(expectedHash);
        this.expectedHash = expectedHash;
    }

    @Override
    public boolean evaluate(AdHocTransferAdvice advice) {
        return expectedHash.equals(AdviceVO.generateHash(advice));
    }
    
}
