package com.elrorio.inet.mft.subsystems.gui.operation;

public interface PauseDomainCallback {
   void onStart(PauseDomainTask task);
   void onEnd(PauseDomainTask task);
}
