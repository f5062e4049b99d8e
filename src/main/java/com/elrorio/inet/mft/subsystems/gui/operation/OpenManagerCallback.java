package com.elrorio.inet.mft.subsystems.gui.operation;

public interface OpenManagerCallback {
   void onStart(OpenManagerTask task);

   void onEnd(OpenManagerTask task);
}
