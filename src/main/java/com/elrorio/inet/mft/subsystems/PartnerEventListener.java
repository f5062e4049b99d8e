/*
 * Callback contract for partner add, remove, change and delete notifications, each given a
 * ConnectionDialog.
 */
package com.elrorio.inet.mft.subsystems;

public interface PartnerEventListener {

    void onAdded(ConnectionDialog partnerEvent);

    void onRemoved(ConnectionDialog partnerEvent);

    void onChanged(ConnectionDialog partnerEvent);

    void onDeleted(ConnectionDialog partnerEvent);
}
