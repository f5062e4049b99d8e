package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public interface PartnerAddListener {

	void onEventForPartner(TestPartnerTask task, TradingPartner partner);
	void onEvent(TestPartnerTask task);
}
