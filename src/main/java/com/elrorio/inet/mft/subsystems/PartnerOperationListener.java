/*
 * Callbacks a TradingPartnersPanel raises when partners are edited, assigned, renamed or
 * unassigned, each with the originating view.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public interface PartnerOperationListener {

    void onEdit(TradingPartnersPanel view);

    void onAssign(TradingPartnersPanel view, TradingPartner partner);

    void onRename(TradingPartnersPanel view, String name);

    void onUnassign(TradingPartnersPanel view, TradingPartner partner);
}
