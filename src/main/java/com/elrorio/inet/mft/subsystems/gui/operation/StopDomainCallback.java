package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StopDomainCallback {
   void onStart(StopDomainTask task);

   void onEnd(StopDomainTask task);
}
