/*
 * Orders trading partners by the natural String ordering of their names.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

import java.util.Comparator;

class TradingPartnerComparator implements Comparator<TradingPartner>
{

    public int compare(TradingPartner one, TradingPartner two)
    {
        // Throws NullPointerException if either partner or the first partner's name is null.
        return one.getName().compareTo(two.getName());
    }

    private TradingPartnerComparator()
    {
    }

    /**
     * The factory argument is ignored. This constructor just delegates to the private one.
     */
    TradingPartnerComparator(PredicateFactory predicatefactory)
    {
        this();
    }
}
