package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

public interface PartnerRemoveListener {

	void onEventForPartner(PartnerStoreTask task, TradingPartner partner);
	void onEvent(PartnerStoreTask task);
}
