/*
 * Receives a ManagerAccessDialog's add outcome, confirmed or cancelled, with that dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

public interface RuleListListener {

    void onAddConfirmed(ManagerAccessDialog dialog);

    void onAddCancelled(ManagerAccessDialog dialog);
}
