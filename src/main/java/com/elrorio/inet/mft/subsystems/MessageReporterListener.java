package com.elrorio.inet.mft.subsystems;

public interface MessageReporterListener {

  void onTransferNamed(PartnerRemoveTask partnerRemoveTask, String transferName);

  void onTransferDone(PartnerRemoveTask partnerRemoveTask);
}
