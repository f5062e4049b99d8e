/*
 * Callbacks by which a ControlPanel's general form asks for its edit dialog, save, cancel or
 * import.
 */
package com.elrorio.inet.mft.subsystems;

public interface GeneralFormListener {

  void showGeneralEditDialog(ControlPanel panel);

  void saveGeneralForm(ControlPanel panel);

  void cancelGeneralForm(ControlPanel panel);

  void importFromGeneralForm(ControlPanel panel);

}
