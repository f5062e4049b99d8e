package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public abstract interface KeyManagerListener4 {

  public abstract void onError(String message);

  public abstract void onStatus(String message);

  public abstract void onComplete();
}
