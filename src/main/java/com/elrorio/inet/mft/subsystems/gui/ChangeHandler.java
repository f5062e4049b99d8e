/*
 * Callback a view invokes when its edits are applied or discarded.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface ChangeHandler<V extends ViewHost> {

  void onApplyChanges(V source);

  void onDiscardChanges(V source);

}
