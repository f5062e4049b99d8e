/*
 * Contract for filling a view, saving its edits and refreshing it.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface ViewController<T extends ViewHost> {

  void load(T view);

  void save(T view);

  void refresh(T view);

}
