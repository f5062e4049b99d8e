package com.elrorio.inet.mft.subsystems;

public interface GeneralFormListener {

  void onStarted(ControlPanel panel);

  void onStopped(ControlPanel panel);

  void onPaused(ControlPanel panel);

  void onResumed(ControlPanel panel);

}
