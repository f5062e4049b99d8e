package com.elrorio.inet.mft.subsystems.gui.operation;

public interface NewLogSearchCallback {
   void onStart(NewLogSearchTask task);
   void onEnd(NewLogSearchTask task);
}
