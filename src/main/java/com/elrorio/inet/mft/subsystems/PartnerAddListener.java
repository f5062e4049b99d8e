/*
 * Receives the outcome of a TestPartnerTask: the imported trading partner on completion, or notice
 * of cancellation.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public interface PartnerAddListener {

	void onImportCompleted(TestPartnerTask task, TradingPartner partner);
	void onImportCancelled(TestPartnerTask task);
}
