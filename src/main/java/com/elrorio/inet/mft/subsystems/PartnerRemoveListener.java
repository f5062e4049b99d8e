/*
 * Receives the outcome of a PartnerStoreTask: the added trading partner, or notice that adding it
 * was cancelled.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public interface PartnerRemoveListener {

	void onPartnerAdded(PartnerStoreTask task, TradingPartner partner);
	void onAddCancelled(PartnerStoreTask task);
}
