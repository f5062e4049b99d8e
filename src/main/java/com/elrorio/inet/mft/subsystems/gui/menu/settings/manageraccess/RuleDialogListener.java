/*
 * Receives an IPAccessRuleDialog's outcome, confirmed or cancelled, with that dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

public interface RuleDialogListener {

    void onEditConfirmed(IPAccessRuleDialog dialog);

    void onEditCancelled(IPAccessRuleDialog dialog);
}
