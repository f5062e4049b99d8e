/*
 * A view that is shown with a change handler and can display errors.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface ViewHost<L extends ChangeHandler> {

  void show(L listener);
  void displayError(Throwable e);

}
