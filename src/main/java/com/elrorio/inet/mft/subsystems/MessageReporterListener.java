/*
 * Callbacks a PartnerRemoveTask uses to report a removal by transfer name, or a cancelled removal.
 */
package com.elrorio.inet.mft.subsystems;

public interface MessageReporterListener {

  void onPartnerRemoved(PartnerRemoveTask partnerRemoveTask, String transferName);

  void onRemoveCancelled(PartnerRemoveTask partnerRemoveTask);
}
