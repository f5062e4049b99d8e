/*
 * Matches trading partners whose name equals the given name, ignoring case; a partner with a null
 * name never matches.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.util.functor.UnaryPredicate;

class TradingPartnerNamePredicate extends UnaryPredicate<TradingPartner> {

    private final String partnerName;

    TradingPartnerNamePredicate(String partnerName) {
        this.partnerName = partnerName;
    }

    @Override
    public boolean evaluate(TradingPartner partner) {
        return partnerName.equalsIgnoreCase(partner.getName());
    }

}
