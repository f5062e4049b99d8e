package com.elrorio.inet.mft.subsystems;

public interface PartnerEventListener {

    void onAdded(PartnerEvent partnerEvent);

    void onRemoved(PartnerEvent partnerEvent);

    void onChanged(PartnerEvent partnerEvent);

    void onDeleted(PartnerEvent partnerEvent);
}
