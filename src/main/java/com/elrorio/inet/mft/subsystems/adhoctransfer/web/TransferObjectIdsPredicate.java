/*
 * Accepts a transfer object if any of the given id strings equals its TransferObjectVO hash,
 * building one hash predicate per id as it scans.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.util.functor.UnaryPredicate;

class TransferObjectIdsPredicate extends UnaryPredicate<AdHocTransferObject> {
    final ViewHelper viewHelper;
    final String[] transferObjectIds;

    TransferObjectIdsPredicate(final ViewHelper viewHelper, String[] transferObjectIds) {
        this.viewHelper = viewHelper;
        this.transferObjectIds = transferObjectIds;
    }

    @Override
    public boolean evaluate(final AdHocTransferObject object) {
        for (String id : transferObjectIds) {
            // Returns on the first match, so later ids are not checked; an empty id array gives
            // false.
            if (new TransferObjectHashPredicate(id).evaluate(object)) {
                return true;
            }
            // While the shared AdviceQuery.abortLoops flag is set, the scan stops after the first
            // id and reports no match.
            if (AdviceQuery.abortLoops) {
                break;
            }
        }
        return false;
    }

}
